// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.user;

public class ApplicationUser {
    private final String name;

    public ApplicationUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
