/*
 * Enforces repository permission rules by listening for Bitbucket repository permission events.
 * Each handler raises the current context to ADMIN and builds a fresh RepositoryType for the
 * event's repository. The three "requested" handlers ask that type whether the change may go
 * ahead, and they cancel the event with a keyed message when the answer is false. The three
 * completed-change handlers tell the type to run its follow-up actions. Apart from the injected
 * services, nothing is shared between events, because each call builds its own strategy object.
 */
package com.peldero.stash.plugin.stashlistenerpermissions.listeners;

import com.atlassian.bitbucket.event.annotation.TransactionAware;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionGrantRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionGrantedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionModificationRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionModifiedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionRevocationRequestedEvent;
import com.atlassian.bitbucket.event.permission.RepositoryPermissionRevokedEvent;
import com.atlassian.bitbucket.i18n.KeyedMessage;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.permission.PermissionAdminService;
import com.atlassian.bitbucket.project.ProjectType;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.repository.RepositoryService;
import com.atlassian.bitbucket.server.ApplicationPropertiesService;
import com.atlassian.bitbucket.user.SecurityService;
import com.atlassian.bitbucket.util.UncheckedOperation;
import com.atlassian.event.api.EventListener;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type.ForkRepositoryType;
import com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type.PersonalRepositoryType;
import com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type.ReleaseRepositoryType;
import com.peldero.stash.plugin.stashlistenerpermissions.listeners.repo.type.RepositoryType;


@TransactionAware
public class CcadStashListenerPermissions {
    /**
     * Only the security service is used here directly. The release type receives the permission
     * admin, repository and transaction services, while the fork and personal types receive only
     * the permission admin service.
     */
    private final PermissionAdminService permissionAdminService;
    private final ApplicationPropertiesService propertiesService;
    private final RepositoryService repositoryService;
    private final SecurityService securityService;
    private final TransactionTemplate transactionTemplate;

    public CcadStashListenerPermissions(
            ApplicationPropertiesService propertiesService,
            RepositoryService repositoryService,
            SecurityService securityService,
            PermissionAdminService permissionAdminService,
            TransactionTemplate transactionTemplate
    ) {
        this.propertiesService = propertiesService;
        this.securityService = securityService;
        this.permissionAdminService = permissionAdminService;
        this.repositoryService = repositoryService;
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * Checks the fork flag before the project type, so a fork counts as a fork whatever project
     * holds it. For example, a non-fork repository in a personal project fails both tests and
     * becomes a PersonalRepositoryType, while a non-fork repository in any other project type
     * becomes a ReleaseRepositoryType. A new instance is built on every call, so no state carries
     * over from one event to the next.
     */
    private RepositoryType getRepositoryType(Repository repository) {
        RepositoryType repositoryType;
        if(repository.isFork())
            repositoryType = new ForkRepositoryType(permissionAdminService);
        else if(repository.getProject().getType() != ProjectType.PERSONAL)
            repositoryType = new ReleaseRepositoryType(propertiesService,repository,permissionAdminService, repositoryService, transactionTemplate);
        else
            repositoryType = new PersonalRepositoryType(permissionAdminService);
        return repositoryType;
    }

    /**
     * Runs after a grant has been applied, which is too late to veto it. The only thing it
     * triggers is the type's follow-up actions, which for release repositories means trimming fork
     * permissions.
     */
    @EventListener
    public void onRepositoryPermissionGrantedEvent(final RepositoryPermissionGrantedEvent event) {
        // withPermission runs perform() with ADMIN added to the current security context. This
        // lets the fork lookups and revocations done by the release type go ahead regardless of
        // what the acting user may do. The string argument is the reason attached to the
        // escalation.
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                repoType.runGrantedActions();
                // UncheckedOperation must return a value, but the result is ignored, so null is
                // returned.
                return null;
            }
        });
    }

    /**
     * Runs before a grant is applied, so cancelling the event here stops the grant from taking
     * effect.
     */
    @EventListener
    public void onRepositoryPermissionGrantRequestedEvent(final RepositoryPermissionGrantRequestedEvent event) {
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                // A false answer cancels the request with a keyed message, so the grant is never
                // applied and the message is shown to the requester. No repository type refuses a
                // grant, so this check always passes.
                if( ! repoType.allowGrantedActions(event.getAffectedGroup(),event.getAffectedUser(),event.getPermission()) ) {
                    // KeyedMessage takes the i18n key, the localised text and the root text; here
                    // the last two are the same English sentence.
                    KeyedMessage message = new KeyedMessage(
                            "ccad.unauthorized.users",
                            "The attempted permission changes include unauthorized users.",
                            "The attempted permission changes include unauthorized users.");
                    event.cancel(message);
                }
                return null;
            }
        });
    }

    /**
     * Uses the same veto pattern and message key as grant requests, but asks allowModifiedActions.
     * All three concrete types return true from it.
     */
    @EventListener
    public void onRepositoryPermissionModificationRequestedEvent(final RepositoryPermissionModificationRequestedEvent event) {
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                if( ! repoType.allowModifiedActions(event.getAffectedGroup(),event.getAffectedUser(),event.getPermission()) ) {
                    KeyedMessage message = new KeyedMessage(
                            "ccad.unauthorized.users",
                            "The attempted permission changes include unauthorized users.",
                            "The attempted permission changes include unauthorized users.");
                    event.cancel(message);
                }
                return null;
            }
        });
    }

    /**
     * Runs after a permission level has changed. For a release repository this re-checks every
     * fork against the origin's permitted names.
     */
    @EventListener
    public void onRepositoryPermissionModifiedEvent(final RepositoryPermissionModifiedEvent event) {
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                repoType.runModifiedActions();
                return null;
            }
        });
    }

    /**
     * Runs before a revocation, so a false answer from allowRevokedActions would stop the
     * permission from being removed.
     */
    @EventListener
    public void onRepositoryPermissionRevocationRequestedEvent(final RepositoryPermissionRevocationRequestedEvent event) {
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                // Revocations use a separate message key from grants and modifications.
                // AbstractRepositoryType always allows them, and no subclass overrides that.
                if ( ! repoType.allowRevokedActions(event.getAffectedGroup(),event.getAffectedUser(),event.getPermission()) ) {
                    KeyedMessage message = new KeyedMessage(
                            "ccad.unauthorized.changes",
                            "The attempted permission changes include are unauthorized.",
                            "The attempted permission changes include are unauthorized.");
                    event.cancel(message);
                }
                return null;
            }
        });
    }

    /**
     * Runs after a revocation. For a release repository this strips from its forks any user or
     * group that no longer appears on the origin.
     */
    @EventListener
    public void onRepositoryPermissionRevokedEvent(final RepositoryPermissionRevokedEvent event) {
        securityService.withPermission(Permission.ADMIN, "Sam says so.").call(new UncheckedOperation<String>() {
            @Override
            public String perform() {
                RepositoryType repoType = getRepositoryType(event.getRepository());
                repoType.runRevokedActions();
                return null;
            }
        });
    }

}
