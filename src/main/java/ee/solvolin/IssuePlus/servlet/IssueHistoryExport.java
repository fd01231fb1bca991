/*
 * Serves one issue's change history as a downloadable CSV file. doGet resolves the issue from the
 * numeric id parameter and refuses with 403 unless the logged-in user may browse its project. It
 * then sets the download headers and builds every line in memory before writing the result as
 * UTF-8. The static csv helper quotes single values and is also used by the search view export.
 */
package ee.solvolin.IssuePlus.servlet;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Scanned
public class IssueHistoryExport extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(IssueHistoryExport.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        IssueManager issueManager = ComponentAccessor.getIssueManager();

        // Get the id for further use - this retrieves the issueId (id)
        String id = req.getParameter("id");
        // A missing or non-numeric id makes parseLong throw NumberFormatException before the try
        // block, so that exception leaves doGet unwrapped.
        Long idl = Long.parseLong(id);
        Issue issue = issueManager.getIssueObject(idl);
        String issueKey = issue.getKey();
        // This check runs before any header is set, so a refused request gets only the 403 error
        // and no file.
        if (!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser())) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }


        // Headers must be set before the output stream is written, because a committed response
        // ignores later header changes.
        resp.setContentType("text/csv;charset=UTF-8");
        String exportFileName = "\"IssuePlus_" + issueKey + "_HistoryExport.csv\"";
        resp.setHeader("Content-Disposition", "attachment; filename=" + exportFileName);

        try {
            OutputStream outputStream = resp.getOutputStream();
            // The header row ends with a separator, and each data row below ends with one too, so
            // the column counts match.
            String issueHistoryResult = "Timestamp;Change Author;Change Field;Old Value;New Value;\n";

            // The history is fetched by looking the issue up again by its current key.
            List<ChangeHistory> changes = ComponentAccessor.getChangeHistoryManager().getChangeHistories(issueManager.getIssueByCurrentKey(issueKey));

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

                    // Writes one row per changed field, so a change group touching two fields
                    // gives two rows with the same time and author.
                    issueHistoryResult += changeTimeFormatted + ";" + changeAuthor + ";" + csv(changeField) + ";"+ csv(oldValue) + ";"+ csv(newValue) + ";\n";
                } // End of loop
            }
            outputStream.write(issueHistoryResult.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    // Quotes a value holding the separator, a quote or a line break
    public static String csv(String value) {
        // matches needs the whole string to be free of those characters. Otherwise the value is
        // wrapped in quotes with inner quotes doubled, so say "hi" becomes "say ""hi""". An empty
        // value passes unchanged. Callers turn null into an empty string first, because null would
        // throw here.
        return value.matches("[^;\"\r\n]*") ? value : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
