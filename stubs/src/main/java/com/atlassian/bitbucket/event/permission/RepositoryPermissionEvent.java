// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.event.permission;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.user.ApplicationUser;

/** A change of one user's or one group's permission on a repository; the other one is null. */
public abstract class RepositoryPermissionEvent {
    private final Repository repository;
    private final Permission permission;
    private final String affectedGroup;
    private final ApplicationUser affectedUser;

    protected RepositoryPermissionEvent(Repository repository, Permission permission, String affectedGroup, ApplicationUser affectedUser) {
        this.repository = repository;
        this.permission = permission;
        this.affectedGroup = affectedGroup;
        this.affectedUser = affectedUser;
    }

    public Repository getRepository() {
        return repository;
    }

    public Permission getPermission() {
        return permission;
    }

    public String getAffectedGroup() {
        return affectedGroup;
    }

    public ApplicationUser getAffectedUser() {
        return affectedUser;
    }
}
