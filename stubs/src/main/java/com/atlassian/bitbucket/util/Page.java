// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.util;

import java.util.ArrayList;
import java.util.List;

public class Page<T> {
    private final List<T> values;
    private final PageRequest nextPageRequest;

    /** The part of all that the request asks for, at most maxLimit values long. */
    public Page(List<T> all, PageRequest request, int maxLimit) {
        int limit = Math.min(request.getLimit(), maxLimit);
        int start = Math.min(request.getStart(), all.size());
        int end = Math.min(all.size(), start + limit);
        values = new ArrayList<>(all.subList(start, end));
        nextPageRequest = end < all.size() ? new PageRequestImpl(end, limit) : null;
    }

    public List<T> getValues() {
        return values;
    }

    public boolean getIsLastPage() {
        return nextPageRequest == null;
    }

    public PageRequest getNextPageRequest() {
        return nextPageRequest;
    }
}
