// Stand-in for Jira's IssueFactory: fetched by the search view and never used.
package com.atlassian.jira.issue;

public class IssueFactory {
}
