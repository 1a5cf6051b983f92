// Stand-in for the host's API (Bitbucket Server): a plain in-memory version, not the real one.
package com.atlassian.bitbucket.permission;

public enum Permission {
    REPO_READ, REPO_WRITE, REPO_ADMIN, ADMIN
}
