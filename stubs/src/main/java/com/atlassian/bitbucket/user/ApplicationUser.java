// Stand-in for the host's API (Bitbucket Server): a plain in-memory version, not the real one.
package com.atlassian.bitbucket.user;

public class ApplicationUser {
    private final String name;

    public ApplicationUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
