// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.permission;

import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.user.ApplicationUser;
import com.atlassian.bitbucket.util.Page;
import com.atlassian.bitbucket.util.PageRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Keeps each repository's user and group permissions; granting again replaces the level. */
public class PermissionAdminService {
    private final Map<Repository, Map<ApplicationUser, Permission>> users = new HashMap<>();
    private final Map<Repository, Map<String, Permission>> groups = new HashMap<>();
    private final int maxPageSize;

    /** No page holds more than maxPageSize entries, whatever limit is asked for. */
    public PermissionAdminService(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public Map<ApplicationUser, Permission> getUserPermissions(Repository repository) {
        return users.computeIfAbsent(repository, r -> new LinkedHashMap<>());
    }

    public Map<String, Permission> getGroupPermissions(Repository repository) {
        return groups.computeIfAbsent(repository, r -> new LinkedHashMap<>());
    }

    /**
     * Bitbucket's PermissionAdminService has no grant method like this; it sets levels through
     * setPermission with a SetPermissionRequest.
     */
    public void grant(Repository repository, ApplicationUser user, Permission permission) {
        getUserPermissions(repository).put(user, permission);
    }

    public void grant(Repository repository, String group, Permission permission) {
        getGroupPermissions(repository).put(group, permission);
    }

    public void revokeAllRepositoryPermissions(Repository repository, ApplicationUser user) {
        getUserPermissions(repository).remove(user);
    }

    public void revokeAllRepositoryPermissions(Repository repository, String group) {
        getGroupPermissions(repository).remove(group);
    }

    /** A null filter takes every user; else only those whose name contains it. */
    public Page<PermittedUser> findUsersWithRepositoryPermission(Repository repository, String filter, PageRequest request) {
        List<PermittedUser> found = getUserPermissions(repository).keySet().stream()
                .filter(user -> filter == null || user.getName().contains(filter))
                .map(PermittedUser::new).collect(Collectors.toList());
        return new Page<>(found, request, maxPageSize);
    }

    public Page<PermittedGroup> findGroupsWithRepositoryPermission(Repository repository, String filter, PageRequest request) {
        List<PermittedGroup> found = getGroupPermissions(repository).keySet().stream()
                .filter(group -> filter == null || group.contains(filter))
                .map(PermittedGroup::new).collect(Collectors.toList());
        return new Page<>(found, request, maxPageSize);
    }
}
