// Stand-in for Jira's Query: the JQL text.
package com.atlassian.query;

public class Query {
    private final String queryString;

    public Query(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() { return queryString; }
}
