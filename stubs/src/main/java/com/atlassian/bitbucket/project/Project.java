// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.project;

public class Project {
    private final ProjectType type;

    public Project(ProjectType type) {
        this.type = type;
    }

    public ProjectType getType() {
        return type;
    }
}
