// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.event.permission;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.user.ApplicationUser;

public class RepositoryPermissionModificationRequestedEvent extends RepositoryPermissionRequestedEvent {
    public RepositoryPermissionModificationRequestedEvent(Repository repository, Permission permission, String affectedGroup, ApplicationUser affectedUser) {
        super(repository, permission, affectedGroup, affectedUser);
    }
}
