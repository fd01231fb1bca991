// Stand-in for Jira's ChangeHistoryManager: each issue's change groups, held in memory.
package com.atlassian.jira.issue.changehistory;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeHistoryManager {
    private final Map<Issue, List<ChangeHistory>> histories = new HashMap<Issue, List<ChangeHistory>>();

    /**
     * Returns the stored list itself, created empty on first request, so adding to it records
     * history; Jira's manager builds a list that writes nothing back.
     */
    public List<ChangeHistory> getChangeHistories(Issue issue) {
        List<ChangeHistory> changes = histories.get(issue);
        if (changes == null) {
            changes = new ArrayList<ChangeHistory>();
            histories.put(issue, changes);
        }
        return changes;
    }
}
