// Stand-in for Jira's Issue.
package com.atlassian.jira.issue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Issue {
    private final Long id;
    private final String key;
    private final Issue parent;
    private final List<Issue> subTasks = new ArrayList<Issue>();

    public Issue(Long id, String key, Issue parent) {
        this.id = id;
        this.key = key;
        this.parent = parent;
        if (parent != null) {
            parent.subTasks.add(this);
        }
    }

    public Long getId() { return id; }

    public String getKey() { return key; }

    public boolean isSubTask() { return parent != null; }

    public Collection<Issue> getSubTaskObjects() { return subTasks; }
}
