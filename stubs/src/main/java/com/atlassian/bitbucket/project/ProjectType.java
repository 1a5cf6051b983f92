// Stand-in for the host's API (Bitbucket Server): a plain in-memory version, not the real one.
package com.atlassian.bitbucket.project;

public enum ProjectType {
    NORMAL, PERSONAL
}
