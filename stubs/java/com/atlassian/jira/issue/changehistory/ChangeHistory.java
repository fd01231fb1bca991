// Stand-in for Jira's ChangeHistory: one change group, the items one author changed at one time.
package com.atlassian.jira.issue.changehistory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class ChangeHistory {
    private final String author;
    private final Timestamp timePerformed;
    private final List<GenericValue> changeItems = new ArrayList<GenericValue>();

    public ChangeHistory(String author, Timestamp timePerformed) {
        this.author = author;
        this.timePerformed = timePerformed;
    }

    public String getAuthorDisplayName() { return author; }

    public Timestamp getTimePerformed() { return timePerformed; }

    public List<GenericValue> getChangeItems() { return changeItems; }
}
