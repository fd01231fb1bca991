// Stand-in for Jira's IssueManager: the issues, held in memory in order of creation.
package com.atlassian.jira.issue;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class IssueManager {
    private final Map<String, Issue> issues = new LinkedHashMap<String, Issue>();

    public Issue createIssue(String key, Issue parent) {
        Issue issue = new Issue(10000L + issues.size(), key, parent);
        issues.put(key, issue);
        return issue;
    }

    public Issue getIssueObject(Long id) {
        for (Issue issue : issues.values()) {
            if (issue.getId().equals(id)) {
                return issue;
            }
        }
        return null;
    }

    public Issue getIssueByCurrentKey(String key) { return issues.get(key); }

    public Collection<Issue> getIssueObjects() { return issues.values(); }
}
