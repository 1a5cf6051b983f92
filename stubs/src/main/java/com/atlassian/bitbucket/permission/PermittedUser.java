// Stand-in for the host's API (Bitbucket Server).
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
