/*
 * Repository type for non-fork repositories outside personal projects. After any permission grant,
 * change or revocation, it lists the repository's forks. On each fork it revokes every user and
 * group whose name has no permission on this origin repository. Matching is by name only and
 * permission levels are not compared. For example, a user with READ on the origin keeps ADMIN on a
 * fork, while a user absent from the origin loses all direct fork permissions. Every grant and
 * modification request is allowed.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type;

import com.atlassian.bitbucket.event.annotation.TransactionAware;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.repository.RepositoryService;
import com.atlassian.bitbucket.server.ApplicationPropertiesService;
import com.atlassian.bitbucket.user.ApplicationUser;
import com.atlassian.bitbucket.util.Page;
import com.atlassian.bitbucket.util.PageRequestImpl;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TransactionAware
public class ReleaseRepositoryType extends AbstractRepositoryType {
    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The base class keeps its own copy of this service in a private field, so this class stores a
     * second reference to make the revocation calls.
     */
    private final PermissionAdminService permissionAdminService;
    /**
     * The repository whose permission event produced this instance. It is the origin whose forks
     * propagateToForks trims.
     */
    private final Repository repository;
    private final RepositoryService repositoryService;
    private final TransactionTemplate transactionTemplate;

    public ReleaseRepositoryType(ApplicationPropertiesService propertiesService, Repository repository, PermissionAdminService permissionAdminService, RepositoryService repositoryService, TransactionTemplate transactionTemplate) {
        super(permissionAdminService);
        this.permissionAdminService = permissionAdminService;
        this.repository = repository;
        this.repositoryService = repositoryService;
        this.transactionTemplate = transactionTemplate;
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
     * Uses the same paging scheme as the base-class helpers, but calls findByOrigin. Each page's
     * values pass through a HashSet before being appended to the list. This drops repeats within a
     * page, but a fork returned on two different pages would appear twice.
     */
    private List<Repository> getForks(Repository repository) {
        List<Repository> forks = new ArrayList<Repository>();
        Page<Repository> page = repositoryService.findByOrigin(
                repository,
                new PageRequestImpl(0, 1048576)
        );
        forks.addAll(Sets.newHashSet(page.getValues()));
        boolean allForks = page.getIsLastPage();
        while(!allForks) {
            page = repositoryService.findByOrigin(
                    repository,
                    new PageRequestImpl( page.getNextPageRequest().getStart(), 1048576)
            );
            forks.addAll(Sets.newHashSet(page.getValues()));
            allForks = page.getIsLastPage();
        }
        return forks;
    }

    /**
     * The single entry point shared by all three run methods, so grants, modifications and
     * revocations all trigger the same full re-check of the forks.
     */
    public void propagate() {
        propagateToForks();
    }

    private void propagateToForks() {
        // Revoke fork permissions of users and groups that are not permitted on this repository
        for(final Repository fork : getForks(repository)) {
            // The origin's permitted names are fetched again for each fork in the loop. If the
            // repository has no forks, they are never fetched.
            final List<String> userNames = getPermittedUserNames(this.repository);
            final List<String> groupNames = getPermittedGroupNames(this.repository);

            getPermittedUsers(fork).forEach( user-> {
                // Compares user names only. A fork user whose name is in the origin's list is
                // kept, whatever permission level either repository gives them.
                if(!(userNames.contains(user.getUser().getName())) ) {
                    // Each revocation runs in its own transaction, so revocations already made
                    // stay in place if a later one fails.
                    transactionTemplate.execute(new TransactionCallback<Void>() {
                        @Override
                        public Void doInTransaction() {
                            permissionAdminService.revokeAllRepositoryPermissions(fork, user.getUser());
                            return null;
                        }
                    });
                }
            });

            // Group names from the fork are tested against the origin's group-name list by string
            // equality.
            getPermittedGroupNames(fork).forEach( group -> {
                if(!(groupNames.contains(group)) ) {
                    transactionTemplate.execute(new TransactionCallback<Void>() {
                        @Override
                        public Void doInTransaction() {
                            permissionAdminService.revokeAllRepositoryPermissions(fork, group);
                            return null;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void runGrantedActions() {
        // Runs after a grant. A grant on the origin only adds names, so this pass revokes fork
        // entries only if they were already missing from the origin.
        propagate();
    }

    @Override
    public void runModifiedActions() {
        propagate();
    }

    @Override
    public void runRevokedActions() {
        // After a revocation on the origin, the removed user or group is no longer in the origin's
        // lists, so this pass strips any direct permissions it held on each fork.
        propagate();
    }

}
