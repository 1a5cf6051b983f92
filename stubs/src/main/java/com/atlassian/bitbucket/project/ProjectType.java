// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.project;

public enum ProjectType {
    NORMAL, PERSONAL
}
