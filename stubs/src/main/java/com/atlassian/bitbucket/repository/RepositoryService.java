// Stand-in for the host's API (Bitbucket Server).
package com.atlassian.bitbucket.repository;

import com.atlassian.bitbucket.project.Project;
import com.atlassian.bitbucket.util.Page;
import com.atlassian.bitbucket.util.PageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RepositoryService {
    private final List<Repository> repositories = new ArrayList<>();
    private final int maxPageSize;

    /** No page holds more than maxPageSize repositories, whatever limit is asked for. */
    public RepositoryService(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    /** Adds a repository, or a fork of origin when origin is not null. */
    public Repository create(String name, Project project, Repository origin) {
        Repository repository = new Repository(name, project, origin);
        repositories.add(repository);
        return repository;
    }

    public Page<Repository> findByOrigin(Repository origin, PageRequest request) {
        List<Repository> forks = repositories.stream().filter(r -> r.getOrigin() == origin).collect(Collectors.toList());
        return new Page<>(forks, request, maxPageSize);
    }
}
