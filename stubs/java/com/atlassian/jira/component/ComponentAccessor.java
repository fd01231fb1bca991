// Stand-in for Jira's ComponentAccessor: the components that the host puts here; null for any other.
package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;

import java.util.HashMap;
import java.util.Map;

public class ComponentAccessor {
    private static final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    /**
     * Jira's ComponentAccessor has no registration method like this one; here a second call for
     * the same type replaces the first component.
     */
    public static <T> void putComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public static IssueManager getIssueManager() { return getComponent(IssueManager.class); }

    public static ChangeHistoryManager getChangeHistoryManager() { return getComponent(ChangeHistoryManager.class); }

    public static ApplicationProperties getApplicationProperties() { return getComponent(ApplicationProperties.class); }

    public static JiraAuthenticationContext getJiraAuthenticationContext() { return getComponent(JiraAuthenticationContext.class); }

    public static PermissionManager getPermissionManager() { return getComponent(PermissionManager.class); }
}
