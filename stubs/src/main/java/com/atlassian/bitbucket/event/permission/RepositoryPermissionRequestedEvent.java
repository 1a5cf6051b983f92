// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.event.permission;

import com.atlassian.bitbucket.i18n.KeyedMessage;
import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.repository.Repository;
import com.atlassian.bitbucket.user.ApplicationUser;

/** Sent before a change is applied; the host applies it only while no listener has cancelled it. */
public abstract class RepositoryPermissionRequestedEvent extends RepositoryPermissionEvent {
    private KeyedMessage cancelMessage;

    protected RepositoryPermissionRequestedEvent(Repository repository, Permission permission, String affectedGroup, ApplicationUser affectedUser) {
        super(repository, permission, affectedGroup, affectedUser);
    }

    /**
     * A later cancel overwrites the message; Bitbucket keeps every cancel message.
     */
    public void cancel(KeyedMessage message) {
        cancelMessage = message;
    }

    /** Why the change was refused, or null while it may go ahead. */
    public KeyedMessage getCancelMessage() {
        return cancelMessage;
    }
}
