/*
 * Runs a scripted scenario against the listener: main builds a release repository, two forks of it
 * and a repository in a personal project, grants levels on each, then walks five permission
 * changes through change, printing maps after each. The static services are the instances handed
 * to the listener, so show prints the maps its handlers are given. Per change, the requested event
 * goes out first, the mutation runs only if no cancel message was set, then the completed event is
 * published.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.example;

import com.atlassian.bitbucket.event.permission.*;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.project.Project;
import com.atlassian.bitbucket.project.ProjectType;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.repository.RepositoryService;
import com.atlassian.bitbucket.server.ApplicationPropertiesService;
import com.atlassian.bitbucket.user.ApplicationUser;
import com.atlassian.bitbucket.user.SecurityService;
import com.atlassian.event.api.EventListener;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.peldero.stash.plugin.stashlistenerpermissions.listeners.CcadStashListenerPermissions;

import java.lang.reflect.Method;

import static com.atlassian.bitbucket.permission.Permission.*;

/**
 * Does the host's part to start the listener: sets up the stand-in services with repositories and
 * permissions, then makes permission changes and hands each event to the listener's @EventListener
 * methods.
 */
public class HostExample {
    /**
     * Both caps are 25, above the at most 4 entries any map or repository list here holds, so a
     * result splits into pages only if a smaller limit is asked for.
     */
    private static final PermissionAdminService permissions = new PermissionAdminService(25);
    private static final RepositoryService repositories = new RepositoryService(25);
    /**
     * Typed as Object because publish reaches its handlers only by reflection.
     */
    private static final Object listener = new CcadStashListenerPermissions(new ApplicationPropertiesService(),
            repositories, new SecurityService(), permissions, new TransactionTemplate());

    public static void main(String[] args) throws Exception {
        Project project = new Project(ProjectType.NORMAL);
        Repository release = repositories.create("release", project, null);
        // Forks name release as origin, so findByOrigin(release) yields fork-a and fork-b; own has
        // no origin.
        Repository forkA = repositories.create("fork-a", project, release);
        Repository forkB = repositories.create("fork-b", project, release);
        Repository own = repositories.create("own", new Project(ProjectType.PERSONAL), null);
        ApplicationUser ann = new ApplicationUser("ann");
        ApplicationUser bob = new ApplicationUser("bob");
        ApplicationUser cy = new ApplicationUser("cy");
        ApplicationUser dan = new ApplicationUser("dan");
        // Each grant replaces any earlier level for that principal; the forks start with
        // principals release lacks, cy and guests on fork-a and dan on fork-b.
        permissions.grant(release, ann, REPO_WRITE);
        permissions.grant(release, bob, REPO_READ);
        permissions.grant(release, "devs", REPO_READ);
        permissions.grant(release, "ops", REPO_READ);
        permissions.grant(forkA, ann, REPO_ADMIN);
        permissions.grant(forkA, cy, REPO_WRITE);
        permissions.grant(forkA, "devs", REPO_WRITE);
        permissions.grant(forkA, "guests", REPO_READ);
        permissions.grant(forkB, bob, REPO_READ);
        permissions.grant(forkB, dan, REPO_READ);
        permissions.grant(forkB, "ops", REPO_WRITE);
        permissions.grant(own, cy, REPO_ADMIN);
        System.out.println("Before any change:");
        show(release, forkA, forkB, own);

        change("grant dan REPO_READ on release",
                new RepositoryPermissionGrantRequestedEvent(release, REPO_READ, null, dan),
                () -> permissions.grant(release, dan, REPO_READ),
                new RepositoryPermissionGrantedEvent(release, REPO_READ, null, dan), release, forkA, forkB);
        // Applied with grant, which overwrites bob's REPO_READ in place and keeps his position in
        // the printed map.
        change("modify bob to REPO_WRITE on release",
                new RepositoryPermissionModificationRequestedEvent(release, REPO_WRITE, null, bob),
                () -> permissions.grant(release, bob, REPO_WRITE),
                new RepositoryPermissionModifiedEvent(release, REPO_WRITE, null, bob), release, forkA, forkB);
        // Revoking removes ops at any level; the events carry REPO_READ, the level ops held on
        // release.
        change("revoke group ops on release",
                new RepositoryPermissionRevocationRequestedEvent(release, REPO_READ, "ops", null),
                () -> permissions.revokeAllRepositoryPermissions(release, "ops"),
                new RepositoryPermissionRevokedEvent(release, REPO_READ, "ops", null), release, forkA, forkB);
        change("grant cy REPO_READ on fork-b",
                new RepositoryPermissionGrantRequestedEvent(forkB, REPO_READ, null, cy),
                () -> permissions.grant(forkB, cy, REPO_READ),
                new RepositoryPermissionGrantedEvent(forkB, REPO_READ, null, cy), release, forkA, forkB);
        change("grant bob REPO_READ on own (personal project)",
                new RepositoryPermissionGrantRequestedEvent(own, REPO_READ, null, bob),
                () -> permissions.grant(own, bob, REPO_READ),
                new RepositoryPermissionGrantedEvent(own, REPO_READ, null, bob), own);
    }

    /** Asks the listener, applies the change only if it was not cancelled, then tells the listener it was made. */
    private static void change(String what, RepositoryPermissionRequestedEvent requested, Runnable apply,
                               RepositoryPermissionEvent done, Repository... shown) throws Exception {
        System.out.println("\n" + what + ":");
        publish(requested);
        // A non-null message means a handler refused, and the return skips both the mutation and
        // the completed event.
        if (requested.getCancelMessage() != null) {
            System.out.println("  cancelled: " + requested.getCancelMessage());
            return;
        }
        // The mutation runs before done is published, so handlers reading the services see the
        // state after the change.
        apply.run();
        publish(done);
        show(shown);
    }

    /** Calls each @EventListener method of the listener that takes this event, as the host does. */
    private static void publish(Object event) throws Exception {
        // getMethods yields public methods, inherited ones too, in no fixed order; a method is
        // called whenever its first parameter type accepts the event, so one declared for
        // RepositoryPermissionEvent would get both the requested and the completed event.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes()[0].isInstance(event))
                method.invoke(listener, event);
    }

    private static void show(Repository... repositories) {
        // Maps print in insertion order, as the service keeps LinkedHashMaps; a repository with no
        // grants gets an empty map created and printed as {}.
        for (Repository repository : repositories)
            System.out.println("  " + repository.getName() + ": users " + permissions.getUserPermissions(repository)
                    + ", groups " + permissions.getGroupPermissions(repository));
    }
}
