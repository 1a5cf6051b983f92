// Stand-in for the host's API (Bitbucket Server): a plain in-memory version, not the real one.
package com.atlassian.bitbucket.util;

public interface UncheckedOperation<T> {
    T perform();
}
