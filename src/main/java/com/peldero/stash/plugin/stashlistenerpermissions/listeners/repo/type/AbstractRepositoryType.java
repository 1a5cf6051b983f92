/*
 * Supplies the permission-gathering helpers and the default revocation check shared by the
 * concrete repository types. Each helper collects every user or group holding permission on a
 * repository. It does this by asking the permission admin service for one page, then following
 * each page's next-page start until a page reports it is the last one. The results are collected
 * into a set, so any entry returned on more than one page appears only once. Subclasses decide the
 * grant and modification checks and what runs after each change.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.permission.PermittedGroup;
import com.atlassian.bitbucket.permission.PermittedUser;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.user.ApplicationUser;
import com.atlassian.bitbucket.util.Page;
import com.atlassian.bitbucket.util.PageRequestImpl;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractRepositoryType implements RepositoryType {
    private final PermissionAdminService permissionAdminService;

    public AbstractRepositoryType(PermissionAdminService permissionAdminService) {
        this.permissionAdminService = permissionAdminService;
    }

    @Override
    public boolean allowRevokedActions(String groupName, ApplicationUser user, Permission permission) {
        return true;
    }

    /**
     * Names come out in HashSet iteration order, so callers should treat the list as unordered and
     * use it only for membership tests.
     */
    protected List<String> getPermittedGroupNames(Repository repo) {
        List<String> groupNames = new ArrayList<String>();
        for(PermittedGroup permittedGroup : getPermittedGroups(repo))
            groupNames.add(permittedGroup.getGroup());
        return groupNames;
    }

    /**
     * Every request asks for 1048576 entries per page and passes null as the filter argument.
     */
    protected Set<PermittedGroup> getPermittedGroups(Repository repo) {
        Set<PermittedGroup> groups = new HashSet<>();
        Page<PermittedGroup> page = permissionAdminService.findGroupsWithRepositoryPermission(
                repo,
                null,
                new PageRequestImpl(0, 1048576)
        );
        groups.addAll(Sets.newHashSet(page.getValues()));
        // When the first page is not the last one, each further request starts where the previous
        // page says the next page begins and keeps the same page size. The loop ends on the first
        // page that reports itself as the last.
        boolean allGathered = page.getIsLastPage();
        while(!allGathered) {
            page = permissionAdminService.findGroupsWithRepositoryPermission(
                    repo,
                    null,
                    new PageRequestImpl( page.getNextPageRequest().getStart(), 1048576)
            );
            groups.addAll(Sets.newHashSet(page.getValues()));
            allGathered = page.getIsLastPage();
        }
        return groups;
    }

    /**
     * The name is read from the ApplicationUser inside each PermittedUser. These are the names
     * ReleaseRepositoryType compares against a fork's users.
     */
    protected List<String> getPermittedUserNames(Repository repo) {
        List<String> userNames = new ArrayList<String>();
        for(PermittedUser permittedUser : getPermittedUsers(repo))
            userNames.add(permittedUser.getUser().getName());
        return userNames;
    }

    /**
     * Uses the same paging loop as getPermittedGroups, but asks for users with permission instead
     * of groups.
     */
    protected Set<PermittedUser> getPermittedUsers(Repository repo) {
        Set<PermittedUser> users = new HashSet<>();
        Page<PermittedUser> page = permissionAdminService.findUsersWithRepositoryPermission(
                repo,
                null,
                new PageRequestImpl(0, 1048576)
        );
        users.addAll(Sets.newHashSet(page.getValues()));
        boolean allGathered = page.getIsLastPage();
        while(!allGathered) {
            page = permissionAdminService.findUsersWithRepositoryPermission(
                    repo,
                    null,
                    new PageRequestImpl( page.getNextPageRequest().getStart(), 1048576 )
            );
            users.addAll(Sets.newHashSet(page.getValues()));
            allGathered = page.getIsLastPage();
        }
        return users;
    }
}
