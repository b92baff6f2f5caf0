/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.message;

/** A message that an upgrade task reports to the host. */
public interface Message {
}
