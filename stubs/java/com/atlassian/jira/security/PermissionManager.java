// Stand-in for Jira's PermissionManager: a restricted project is browsed by its listed users alone.
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionManager {
    private final Map<String, String> browsers = new HashMap<String, String>();

    public void restrict(String projectKey, String users) {
        browsers.put(projectKey, users);
    }

    /**
     * The permission argument is ignored, unlike in Jira: users are matched by display name
     * against the project's comma list, and an unrestricted project admits everyone.
     */
    public boolean hasPermission(Object permission, Issue issue, ApplicationUser user) {
        String users = browsers.get(issue.getKey().split("-")[0]);
        return users == null || Arrays.asList(users.split(",")).contains(user.getDisplayName());
    }
}
