/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.user;

/** The key that identifies a user. */
public record UserKey(String stringValue) {
}
