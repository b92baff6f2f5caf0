/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.user;

/** A signed-in user. */
public interface UserProfile {

    UserKey getUserKey();
}
