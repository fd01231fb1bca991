// Stand-in for Jira's SearchProviderFactoryImpl: fetched by the search view and never used.
package com.atlassian.jira.issue.search;

public class SearchProviderFactoryImpl {
}
