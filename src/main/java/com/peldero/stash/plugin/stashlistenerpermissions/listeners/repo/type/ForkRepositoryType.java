/*
 * Repository type used for forks. It allows every grant and modification, and it does nothing
 * after any change. A fork's permissions are therefore changed here only when the release type of
 * its origin repository revokes entries that the origin lacks.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type;

import com.atlassian.bitbucket.event.annotation.TransactionAware;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.user.ApplicationUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TransactionAware
public class ForkRepositoryType extends AbstractRepositoryType {
    private final Logger log = LoggerFactory.getLogger(getClass());

    public ForkRepositoryType(PermissionAdminService permissionAdminService) {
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

    /**
     * Left empty on purpose: a change made directly on a fork triggers no follow-up, so the fork
     * is not re-checked against its origin at that point.
     */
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
