// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.util;

public interface PageRequest {
    int getStart();

    int getLimit();
}
