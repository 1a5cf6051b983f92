// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.event.annotation;

public @interface TransactionAware {
}
