// Stand-in for Jira's JiraAuthenticationContext: the one user who started the host is logged in.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public class JiraAuthenticationContext {
    private final ApplicationUser loggedInUser;

    public JiraAuthenticationContext(ApplicationUser loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public ApplicationUser getLoggedInUser() { return loggedInUser; }
}
