// Stand-in for the Jira host: loads the plug-in from its atlassian-plugin.xml and serves its modules on localhost.
package standin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.plugin.searchrequestview.AbstractSearchRequestView;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestViewModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.Query;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.ofbiz.core.entity.GenericValue;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JiraStandIn {
    private static final String[] ITEM_FIELDS = {"field", "oldstring", "newstring"};

    public static void main(String[] args) throws Exception {
        Server server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 2990);
        System.out.println("Jira stand-in at " + ComponentAccessor.getApplicationProperties().getString("jira.baseurl"));
        server.join();
    }

    public static Server start(String historyFile, int port) throws Exception {
        readHistory(historyFile);
        final ApplicationUser user = new ApplicationUser(System.getProperty("user.name"));
        ComponentAccessor.putComponent(JiraAuthenticationContext.class, new JiraAuthenticationContext(user));
        ComponentAccessor.putComponent(SearchService.class, new SearchService());

        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(JiraStandIn.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        ServletContextHandler context = new ServletContextHandler();
        NodeList servlets = plugin.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            String urlPattern = servlet.getElementsByTagName("url-pattern").item(0).getTextContent().trim();
            context.addServlet(servlet.getAttribute("class"), "/plugins/servlet" + urlPattern);
        }

        // Only the first web-panel is served, and each /browse/KEY request returns that panel's
        // view alone, not a full issue page as in Jira.
        Element panel = (Element) plugin.getElementsByTagName("web-panel").item(0);
        Element provider = (Element) panel.getElementsByTagName("context-provider").item(0);
        final AbstractJiraContextProvider contextProvider = (AbstractJiraContextProvider) newInstance(provider);
        final String panelView = resourceLocations(panel).get("view");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                Issue issue = ComponentAccessor.getIssueManager().getIssueByCurrentKey(req.getPathInfo().substring(1));
                if (issue == null) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                JiraHelper helper = new JiraHelper(Collections.<String, Object>singletonMap("issue", issue));
                resp.setContentType("text/html; charset=UTF-8");
                resp.getWriter().write(SearchRequestViewModuleDescriptor.render(panelView, contextProvider.getContextMap(user, helper)));
            }
        }), "/browse/*");

        // Only the first search-request-view module is loaded, and it answers any path under /sr/
        // with the jqlQuery parameter, which is empty when absent.
        Element view = (Element) plugin.getElementsByTagName("search-request-view").item(0);
        final AbstractSearchRequestView searchRequestView = (AbstractSearchRequestView) newInstance(view);
        searchRequestView.init(new SearchRequestViewModuleDescriptor(resourceLocations(view)));
        final String contentType = view.getAttribute("contentType") + "; charset=UTF-8";
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String jql = req.getParameter("jqlQuery") == null ? "" : req.getParameter("jqlQuery");
                resp.setContentType(contentType);
                try {
                    searchRequestView.writeSearchResults(new SearchRequest(new Query(jql), jql), new SearchRequestParams(), resp.getWriter());
                } catch (SearchException e) {
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }
            }
        }), "/sr/*");

        Server server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(context);
        server.start();
        // The base URL uses the port actually bound, and ApplicationProperties is registered only
        // after the server has started.
        String baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        ComponentAccessor.putComponent(ApplicationProperties.class,
                new ApplicationProperties(Collections.singletonMap("jira.baseurl", baseUrl)));
        return server;
    }

    // Format atop stubs/history.txt
    private static void readHistory(String historyFile) throws Exception {
        IssueManager issueManager = new IssueManager();
        ChangeHistoryManager changeHistoryManager = new ChangeHistoryManager();
        PermissionManager permissionManager = new PermissionManager();
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        ChangeHistory group = null;
        String groupOf = null;
        for (String line : Files.readAllLines(Paths.get(historyFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] values = line.split(";", 7);
            if (line.startsWith("@")) {
                permissionManager.restrict(values[0].substring(1), values[1]);
                continue;
            }
            Issue issue = issueManager.getIssueByCurrentKey(values[0]);
            if (issue == null) {
                issue = issueManager.createIssue(values[0], issueManager.getIssueByCurrentKey(values[1]));
            }
            if (values.length < 7) {
                continue;
            }
            // A line with seven fields joins the current change group while its issue key, time
            // and author match the line before. For example, two consecutive lines for A-1 at the
            // same time by the same author give one group of two items. A change in any of the
            // three starts a new group, even when it returns to values seen earlier.
            String groupKey = values[0] + ";" + values[2] + ";" + values[3];
            if (!groupKey.equals(groupOf)) {
                group = new ChangeHistory(values[3], new Timestamp(timeFormat.parse(values[2]).getTime()));
                changeHistoryManager.getChangeHistories(issue).add(group);
                groupOf = groupKey;
            }
            GenericValue item = new GenericValue();
            for (int i = 0; i < ITEM_FIELDS.length; i++) {
                if (!values[4 + i].isEmpty()) {
                    item.put(ITEM_FIELDS[i], values[4 + i]);
                }
            }
            group.getChangeItems().add(item);
        }
        ComponentAccessor.putComponent(IssueManager.class, issueManager);
        ComponentAccessor.putComponent(ChangeHistoryManager.class, changeHistoryManager);
        ComponentAccessor.putComponent(PermissionManager.class, permissionManager);
    }

    private static Object newInstance(Element module) throws Exception {
        return Class.forName(module.getAttribute("class")).newInstance();
    }

    private static Map<String, String> resourceLocations(Element module) {
        Map<String, String> locations = new HashMap<String, String>();
        NodeList resources = module.getElementsByTagName("resource");
        for (int i = 0; i < resources.getLength(); i++) {
            Element resource = (Element) resources.item(i);
            locations.put(resource.getAttribute("name"), resource.getAttribute("location"));
        }
        return locations;
    }
}
