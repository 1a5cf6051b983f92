// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {
    T doInTransaction();
}
