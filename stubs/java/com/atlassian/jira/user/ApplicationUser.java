// Stand-in for Jira's ApplicationUser.
package com.atlassian.jira.user;

public class ApplicationUser {
    private final String displayName;

    public ApplicationUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
}
