/*
 * Renders a search result as semicolon-separated change history. writeSearchResults first writes
 * the descriptor's header template. It then runs the request's query for the logged-in user and
 * renders the singleissue template once per returned issue, each time with a history string from
 * getIssueHistories. It ends with the footer template. getIssueHistories emits one line per
 * changed field and quotes values through the history servlet's shared csv helper.
 */
package ee.solvolin.IssuePlus.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.plugin.searchrequestview.AbstractSearchRequestView;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.jira.util.collect.MapBuilder;

import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

import static ee.solvolin.IssuePlus.servlet.IssueHistoryExport.csv;

public class JQLHistoryExport2CSV extends AbstractSearchRequestView {

    @Override
    public void writeSearchResults(SearchRequest searchRequest, SearchRequestParams searchRequestParams, Writer writer) throws SearchException {
        JiraAuthenticationContext authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        SearchService searchService = ComponentAccessor.getComponent(SearchService.class);

        // These defaults are copied into issueParams below, so adding history never changes this
        // map.
        Map defaultParams = JiraVelocityUtils.getDefaultVelocityParams(authenticationContext);
        Map<String,String> headerParams = new HashMap<String, String>();

        ApplicationUser user = authenticationContext.getLoggedInUser();

        headerParams.put("filtername",searchRequest.getName());
        headerParams.put("user",user.getDisplayName());

        try {
            // The header is written before the search runs, so it reaches the writer even when the
            // search throws SearchException, which passes on to the caller.
            writer.write(descriptor.getHtml("header", headerParams));
            Map issueParams = new HashMap<String, Object>(defaultParams);

            // The pager filter from the request params decides which slice of the matching issues
            // comes back, so only that page is exported.
            SearchResults searchResults = searchService.search(user,searchRequest.getQuery(),searchRequestParams.getPagerFilter());

            List<Issue> issues = searchResults.getResults();

            for (int i = 0; i < issues.size(); i++) {
                // One map is reused for every issue, and each pass overwrites history, so the
                // template sees only the current issue's lines.
                issueParams.put("history",getIssueHistories(issues.get(i)));

                writer.write(descriptor.getHtml("singleissue", issueParams));
            }

            writer.write(descriptor.getHtml("footer", MapBuilder.build("user", authenticationContext.getLoggedInUser())));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one line per changed field in the form key;time;author;field;old;new; with a trailing
     * separator, and the time uses the pattern dd.MM.yyyy HH:mm. A change group that touches two
     * fields gives two lines with the same key, time and author. An issue with no history yields
     * the empty string.
     */
    public String getIssueHistories(Issue issue) {
        String issueKey = issue.getKey();
        List<ChangeHistory> changes = ComponentAccessor.getChangeHistoryManager().getChangeHistories(issue);
        String issueHistoryResult = "";

        for (int i = 0; i < changes.size(); i++) {
            ChangeHistory changeHistory = changes.get(i);

            // Collect the issue change metadata
            String changeAuthor = changeHistory.getAuthorDisplayName();
            Timestamp changeTime = changeHistory.getTimePerformed();
            String changeTimeFormatted = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(changeTime);
            List<GenericValue> changeItemBeanList = changeHistory.getChangeItems();

            // Loop through changes within the same event
            for (int k = 0; k < changeItemBeanList.size(); k++) {

                // Declare and reset variables (some are not always present in the changeItemBeanList)
                String changeField = "";
                String oldValue = "";
                String newValue = "";

                // Missing field, oldstring or newstring entries become empty strings, which csv
                // needs because it cannot take null.
                if (changeItemBeanList.get(k).get("field") == null) {
                    changeField = "";
                } else {
                    changeField = changeItemBeanList.get(k).get("field").toString();
                }

                if (changeItemBeanList.get(k).get("oldstring") == null) {
                    oldValue = "";
                } else {
                    oldValue = changeItemBeanList.get(k).get("oldstring").toString();
                }

                if (changeItemBeanList.get(k).get("newstring") == null) {
                    newValue = "";
                } else {
                    newValue = changeItemBeanList.get(k).get("newstring").toString();
                }

                issueHistoryResult += issueKey + ";" + changeTimeFormatted + ";" + changeAuthor + ";" + csv(changeField) + ";"+ csv(oldValue) + ";"+ csv(newValue) + ";\n";
            }
        }

        return issueHistoryResult;
    }
}
