/*
 * Repository type for non-fork repositories in personal projects. It approves every grant,
 * modification and revocation and runs no follow-up actions. Permission changes on these
 * repositories therefore pass through with no further effect.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.user.ApplicationUser;

public class PersonalRepositoryType extends AbstractRepositoryType {

    public PersonalRepositoryType(PermissionAdminService permissionAdminService) {
        super(permissionAdminService);
    }

    @Override
    public boolean allowGrantedActions(String groupName, ApplicationUser user, Permission permission) {
        return true;
    }

    @Override
    public boolean allowModifiedActions(String groupName, ApplicationUser user, Permission permission) {
        return true;
    }

    @Override
    public void runGrantedActions() {
        return;
    }


    @Override
    public void runModifiedActions() {
        return;
    }

    @Override
    public void runRevokedActions()
    {
        return;
    }

}
