/*
 * Tests call the listener's handler methods directly and assert on the permission maps of
 * in-memory services. Each test first calls startWithRelease, which replaces the shared fields
 * permissions, repositories and listener and returns a new release repository; grant and
 * permissionsOf then act on those fields. The tests expect requested events never to be cancelled,
 * completed changes on release to strip its forks of users and groups release lacks while keeping
 * their levels and adding no one, changes on a fork or personal repository to touch nothing, and
 * every page of a result to be read.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners;

import com.atlassian.bitbucket.event.permission.RepositoryPermissionGrantRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionGrantedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionModificationRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionModifiedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionRevocationRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionRevokedEvent;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.project.Project;
import com.atlassian.bitbucket.project.ProjectType;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.repository.RepositoryService;
import com.atlassian.bitbucket.server.ApplicationPropertiesService;
import com.atlassian.bitbucket.user.ApplicationUser;
import com.atlassian.bitbucket.user.SecurityService;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import org.junit.Test;

import java.util.Arrays;

import static com.atlassian.bitbucket.permission.Permission.*;
import static org.junit.Assert.*;

public class CcadStashListenerPermissionsTest {
    private final Project normal = new Project(ProjectType.NORMAL);
    private final Project personal = new Project(ProjectType.PERSONAL);
    private final ApplicationUser ann = new ApplicationUser("ann");
    private final ApplicationUser bob = new ApplicationUser("bob");
    private final ApplicationUser cy = new ApplicationUser("cy");
    private PermissionAdminService permissions;
    private RepositoryService repositories;
    private CcadStashListenerPermissions listener;

    /** Sets up the host's services with the given page cap and the listener on them, as the host does. */
    private Repository startWithRelease(int maxPageSize) {
        // Both services get the same cap, so fork lists and permission lists come back in pages of
        // at most maxPageSize entries.
        permissions = new PermissionAdminService(maxPageSize);
        repositories = new RepositoryService(maxPageSize);
        listener = new CcadStashListenerPermissions(new ApplicationPropertiesService(), repositories,
                new SecurityService(), permissions, new TransactionTemplate());
        // release has a NORMAL project and no origin; the tests create forks by naming it as their
        // origin.
        return repositories.create("release", normal, null);
    }

    /** Grants the permission to each user (ApplicationUser) and group (String). */
    private void grant(Repository repository, Permission permission, Object... usersAndGroups) {
        // Anything not an ApplicationUser is cast to String, so another type throws
        // ClassCastException.
        for (Object o : usersAndGroups) {
            if (o instanceof ApplicationUser)
                permissions.grant(repository, (ApplicationUser) o, permission);
            else
                permissions.grant(repository, (String) o, permission);
        }
    }

    private String permissionsOf(Repository... repositories) {
        String all = "";
        // Repositories' strings are joined with no separator; expected values rely on the
        // insertion order the service's LinkedHashMaps keep.
        for (Repository repository : repositories)
            all += permissions.getUserPermissions(repository) + " " + permissions.getGroupPermissions(repository);
        return all;
    }

    @Test
    public void requestedChangesGoAheadOnEveryRepositoryType() {
        Repository release = startWithRelease(100);
        Repository fork = repositories.create("fork", normal, release);
        Repository own = repositories.create("own", personal, null);
        // Each repository kind, origin, fork and personal, gets a user grant, a group modification
        // and a user revocation, and none may come back cancelled.
        for (Repository repository : Arrays.asList(release, fork, own)) {
            RepositoryPermissionGrantRequestedEvent grant = new RepositoryPermissionGrantRequestedEvent(repository, REPO_READ, null, ann);
            RepositoryPermissionModificationRequestedEvent modification = new RepositoryPermissionModificationRequestedEvent(repository, REPO_WRITE, "devs", null);
            RepositoryPermissionRevocationRequestedEvent revocation = new RepositoryPermissionRevocationRequestedEvent(repository, REPO_READ, null, ann);
            listener.onRepositoryPermissionGrantRequestedEvent(grant);
            listener.onRepositoryPermissionModificationRequestedEvent(modification);
            listener.onRepositoryPermissionRevocationRequestedEvent(revocation);
            assertNull(grant.getCancelMessage());
            assertNull(modification.getCancelMessage());
            assertNull(revocation.getCancelMessage());
        }
    }

    @Test
    public void changesOnReleaseTrimItsForksToWhomItPermits() {
        Repository release = startWithRelease(100);
        Repository fork = repositories.create("fork", normal, release);
        Repository other = repositories.create("other", personal, release);
        grant(release, REPO_READ, ann, bob, "devs", "ops");
        grant(fork, REPO_ADMIN, ann, bob, cy, "devs", "ops", "guests");
        // other is a fork in a personal project and is still expected to be trimmed.
        grant(other, REPO_WRITE, bob, cy, "ops");

        // The map changes before the completed event is delivered, so the handler sees release
        // without bob.
        permissions.revokeAllRepositoryPermissions(release, bob);
        listener.onRepositoryPermissionRevokedEvent(new RepositoryPermissionRevokedEvent(release, REPO_READ, null, bob));
        // fork held ann, bob, cy, devs, ops, guests; bob is gone from release and cy and guests
        // were never on it, so ann, devs and ops stay, still REPO_ADMIN, and other gains no ann.
        assertEquals("{ann=REPO_ADMIN} {devs=REPO_ADMIN, ops=REPO_ADMIN}", permissionsOf(fork));
        assertEquals("{} {ops=REPO_WRITE}", permissionsOf(other));
        assertEquals("{ann=REPO_READ} {devs=REPO_READ, ops=REPO_READ}", permissionsOf(release));

        // A grant event for bob, who is not on the fork, must strip cy and guests again and not
        // add bob.
        grant(fork, REPO_READ, cy, "guests");
        grant(release, REPO_READ, bob);
        listener.onRepositoryPermissionGrantedEvent(new RepositoryPermissionGrantedEvent(release, REPO_READ, null, bob));
        assertEquals("{ann=REPO_ADMIN} {devs=REPO_ADMIN, ops=REPO_ADMIN}", permissionsOf(fork));

        // bob is on both, so he stays while cy goes, and ops keeps REPO_ADMIN though release now
        // has it at REPO_WRITE; cy was inserted before bob, so removing it leaves ann, bob.
        grant(fork, REPO_READ, cy, bob);
        grant(release, REPO_WRITE, "ops");
        listener.onRepositoryPermissionModifiedEvent(new RepositoryPermissionModifiedEvent(release, REPO_WRITE, "ops", null));
        assertEquals("{ann=REPO_ADMIN, bob=REPO_READ} {devs=REPO_ADMIN, ops=REPO_ADMIN}", permissionsOf(fork));
    }

    @Test
    public void changesOnForkOrPersonalRepositoryChangeNothing() {
        Repository release = startWithRelease(100);
        Repository fork = repositories.create("fork", normal, release);
        Repository forkOfFork = repositories.create("forkOfFork", normal, fork);
        Repository own = repositories.create("own", personal, null);
        Repository forkOfOwn = repositories.create("forkOfOwn", normal, own);
        grant(release, REPO_READ, ann, "devs");
        grant(fork, REPO_WRITE, ann, bob, "devs", "ops");
        // forkOfFork holds cy and guests, absent from fork, and forkOfOwn holds bob and guests,
        // absent from own, so any propagation would change the final string.
        grant(forkOfFork, REPO_WRITE, cy, "guests");
        grant(own, REPO_ADMIN, ann);
        grant(forkOfOwn, REPO_READ, bob, "guests");
        String before = permissionsOf(release, fork, forkOfFork, own, forkOfOwn);

        // No map is changed before these events, so any difference afterwards can only come from
        // the handlers.
        for (Repository repository : Arrays.asList(fork, own)) {
            listener.onRepositoryPermissionGrantedEvent(new RepositoryPermissionGrantedEvent(repository, REPO_READ, null, ann));
            listener.onRepositoryPermissionModifiedEvent(new RepositoryPermissionModifiedEvent(repository, REPO_WRITE, "devs", null));
            listener.onRepositoryPermissionRevokedEvent(new RepositoryPermissionRevokedEvent(repository, REPO_READ, null, cy));
        }
        assertEquals(before, permissionsOf(release, fork, forkOfFork, own, forkOfOwn));
    }

    @Test
    public void propagationReadsEveryPage() {
        // A cap of 2 splits the three forks into pages of 2 and 1, release's users into ann, bob
        // then cy, and each fork's five users into 2, 2 and 1.
        Repository release = startWithRelease(2);
        grant(release, REPO_READ, ann, bob, cy, "devs", "ops", "qa");
        Repository[] forks = new Repository[3];
        for (int i = 0; i < forks.length; i++) {
            forks[i] = repositories.create("fork" + i, normal, release);
            grant(forks[i], REPO_WRITE, ann, bob, cy, new ApplicationUser("dan"), new ApplicationUser("eve"),
                    "devs", "ops", "qa", "guests", "temps");
        }
        // The event names a group, all, that release never had, yet each fork must end with
        // exactly release's principals; reading only first pages would leave fork2 untouched or
        // strip cy and qa, which sit on release's second pages.
        listener.onRepositoryPermissionRevokedEvent(new RepositoryPermissionRevokedEvent(release, REPO_READ, "all", null));
        for (Repository fork : forks)
            assertEquals("{ann=REPO_WRITE, bob=REPO_WRITE, cy=REPO_WRITE} {devs=REPO_WRITE, ops=REPO_WRITE, qa=REPO_WRITE}", permissionsOf(fork));
    }
}
