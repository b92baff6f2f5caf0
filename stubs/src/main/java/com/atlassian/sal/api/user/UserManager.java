/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.user;

import jakarta.servlet.http.HttpServletRequest;

/** Tells who sent a request and whether that user is a system administrator. */
public interface UserManager {

    /** Returns the signed-in user of the request, or null when nobody is signed in. */
    UserProfile getRemoteUser(HttpServletRequest request);

    boolean isSystemAdmin(UserKey userKey);
}
