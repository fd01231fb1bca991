// Stand-in for Jira's JiraVelocityUtils.
package com.atlassian.jira.util;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.HashMap;
import java.util.Map;

public class JiraVelocityUtils {
    /**
     * Only authcontext is set here, whereas Jira adds many more default entries.
     */
    public static Map<String, Object> getDefaultVelocityParams(JiraAuthenticationContext authenticationContext) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("authcontext", authenticationContext);
        return params;
    }
}
