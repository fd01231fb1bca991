// Stand-in for Jira's SearchService: reads no JQL but `project = KEY`, and an empty query for every issue.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchService {
    private static final Pattern PROJECT = Pattern.compile("(?i)project\\s*=\\s*(\\w+)");

    public SearchResults<Issue> search(ApplicationUser user, Query query, PagerFilter pagerFilter) throws SearchException {
        String jql = query.getQueryString().trim();
        Matcher project = PROJECT.matcher(jql);
        if (!jql.isEmpty() && !project.matches()) {
            throw new SearchException("The stand-in reads no JQL but 'project = KEY': " + jql);
        }
        List<Issue> found = new ArrayList<Issue>();
        for (Issue issue : ComponentAccessor.getIssueManager().getIssueObjects()) {
            String key = issue.getKey();
            // The project is matched by the text before the first hyphen of each issue key,
            // ignoring case, and not by the issue's project as in Jira.
            if ((jql.isEmpty() || key.substring(0, key.indexOf('-')).equalsIgnoreCase(project.group(1)))
                    && ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user)) {
                found.add(issue);
            }
        }
        return new SearchResults<Issue>(found);
    }
}
