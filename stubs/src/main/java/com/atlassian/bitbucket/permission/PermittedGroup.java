// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.permission;

public class PermittedGroup {
    private final String group;

    public PermittedGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
