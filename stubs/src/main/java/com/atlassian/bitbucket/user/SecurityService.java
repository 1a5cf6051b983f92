// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.user;

import com.atlassian.bitbucket.permission.Permission;
import com.atlassian.bitbucket.util.UncheckedOperation;

/** Checks no one: every operation runs as asked. */
public class SecurityService {
    /**
     * permission and reason are ignored; Bitbucket runs the operation with that permission added.
     */
    public Context withPermission(Permission permission, String reason) {
        return new Context();
    }

    public static class Context {
        public <T> T call(UncheckedOperation<T> operation) {
            return operation.perform();
        }
    }
}
