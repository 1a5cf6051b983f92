/*
 * Contract between the listener and the repository kinds. The allow methods are called before a
 * grant, modification or revocation, with the event's affected group, user and permission, and a
 * false result cancels the change. The run methods are called after the change has been applied.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.user.ApplicationUser;

public interface RepositoryType {
    abstract boolean allowGrantedActions(String groupName, ApplicationUser user, Permission permission);
    abstract boolean allowModifiedActions(String groupName, ApplicationUser user, Permission permission);
    abstract boolean allowRevokedActions(String groupName, ApplicationUser user, Permission permission);
    abstract void runGrantedActions();
    abstract void runModifiedActions();
    abstract void runRevokedActions();
}
