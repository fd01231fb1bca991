/*
 * Supplies values to an issue view template. It takes the issue from the helper's context
 * parameters and puts its id, whether it is a subtask, whether it has subtasks and the configured
 * base URL into a string map. The two flags are the text "true" or "false", because the map holds
 * only strings.
 */
package ee.solvolin.IssuePlus;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import java.util.HashMap;
import java.util.Map;

public class IssuePlus extends AbstractJiraContextProvider {

    public Map<String, String> getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        Map<String, String> contextMap = new HashMap<String, String>();
        Issue currentIssue = (Issue) jiraHelper.getContextParams().get("issue");
        Long issueID = currentIssue.getId();

        // Boolean to display something if the issue IS a subtask
        if (currentIssue.isSubTask()) {
           contextMap.put("isSubtask", "true");
        } else {
            contextMap.put("isSubtask", "false");
        }

        // Boolean to display something if the issue HAS a subtask
        if (currentIssue.getSubTaskObjects().size() > 0) {
            contextMap.put("hasSubtasks","true");
        } else {
            contextMap.put("hasSubtasks","false");
        }

        contextMap.put("issueID", issueID.toString());
        // The value is read from the jira.baseurl application property on each call, so a changed
        // setting shows on the next render.
        contextMap.put("baseUrl", ComponentAccessor.getApplicationProperties().getString("jira.baseurl"));

        return contextMap;
    }
}
