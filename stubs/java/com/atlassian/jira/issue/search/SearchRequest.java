// Stand-in for Jira's SearchRequest: a named query.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest {
    private final Query query;
    private final String name;

    public SearchRequest(Query query, String name) {
        this.query = query;
        this.name = name;
    }

    public String getName() { return name; }

    public Query getQuery() { return query; }
}
