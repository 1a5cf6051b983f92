// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.sal.api.transaction;

/** Runs each callback at once; there is no database to roll back. */
public class TransactionTemplate {
    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
