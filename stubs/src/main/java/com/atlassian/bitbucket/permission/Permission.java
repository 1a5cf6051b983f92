// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.permission;

/**
 * Bitbucket's Permission has many more values than these four.
 */
public enum Permission {
    REPO_READ, REPO_WRITE, REPO_ADMIN, ADMIN
}
