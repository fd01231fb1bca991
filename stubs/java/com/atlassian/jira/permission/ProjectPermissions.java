// Stand-in for Jira's ProjectPermissions: the one permission that the add-on asks for.
package com.atlassian.jira.permission;

public class ProjectPermissions {
    /**
     * A string here, whereas Jira's BROWSE_PROJECTS is a ProjectPermissionKey.
     */
    public static final Object BROWSE_PROJECTS = "BROWSE_PROJECTS";
}
