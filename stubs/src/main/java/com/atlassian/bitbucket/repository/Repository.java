// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.repository;

import com.atlassian.bitbucket.project.Project;

public class Repository {
    private final String name;
    private final Project project;
    private final Repository origin;

    /** origin is the repository this one is a fork of, or null. */
    public Repository(String name, Project project, Repository origin) {
        this.name = name;
        this.project = project;
        this.origin = origin;
    }

    public String getName() {
        return name;
    }

    public Project getProject() {
        return project;
    }

    public Repository getOrigin() {
        return origin;
    }

    public boolean isFork() {
        return origin != null;
    }
}
