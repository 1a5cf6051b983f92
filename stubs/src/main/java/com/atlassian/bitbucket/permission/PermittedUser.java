// Stand-in for the host's API (Bitbucket Server): a plain in-memory version, not the real one.
package com.atlassian.bitbucket.permission;

import com.atlassian.bitbucket.user.ApplicationUser;

public class PermittedUser {
    private final ApplicationUser user;

    public PermittedUser(ApplicationUser user) {
        this.user = user;
    }

    public ApplicationUser getUser() {
        return user;
    }
}
