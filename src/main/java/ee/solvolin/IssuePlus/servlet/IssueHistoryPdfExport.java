/*
 * Produces one issue's change history as a downloadable PDF table. doGet resolves the issue from
 * the id parameter and returns 403 unless the logged-in user may browse its project. It then lays
 * out a title, a five-column table and a right-aligned footer in an in-memory document. The table
 * has a shaded header row and one row per changed field. Only after the document is closed does it
 * set the response headers and copy the bytes to the client.
 */
package ee.solvolin.IssuePlus.servlet;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.permission.ProjectPermissions;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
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

public class IssueHistoryPdfExport extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(IssueHistoryPdfExport.class);

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        IssueManager issueManager = ComponentAccessor.getIssueManager();

        String id = req.getParameter("id");
        // A missing or non-numeric id throws NumberFormatException here, outside the try block, so
        // it is not wrapped.
        Long idl = Long.parseLong(id);
        Issue issue = issueManager.getIssueObject(idl);
        String issueKey = issue.getKey();
        if (!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser())) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String exportFileName = "\"IssuePlus_" + issueKey + "_HistoryExport.pdf\"";

        // This RGB fill is used for every header cell of the table.
        BaseColor baseColor = new BaseColor(222,235,255);

        try {
            Document document = new Document();
            // The whole PDF is buffered here so its exact size can be sent as Content-Length, and
            // no bytes reach the client until the file is complete.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The writer must be attached before open, or the document has nowhere to write its
            // content.
            PdfWriter.getInstance(document, baos);
            document.open();

            // Font sizes are in points, and each font gets its own RGB colour below.
            Font titleFont = FontFactory.getFont("Helvetica-Bold", 20);
            Font footerFont = FontFactory.getFont("Helvetica-Oblique",10);
            Font headerFont = FontFactory.getFont("Helvetica-Bold",12);
            Font textFont = FontFactory.getFont("Helvetica",11);
            titleFont.setColor(0,82,204);
            footerFont.setColor(0,82,204);
            headerFont.setColor(23,43,77);
            textFont.setColor(23,43,77);

            Phrase title = new Phrase("Issue History Export for " + issueKey, titleFont);
            document.add(title);

            // Column widths are relative: of 6+5+5+7+7=30 units, Timestamp takes 20%, Author and
            // Field about 16.7% each, and Old Value and New Value about 23.3% each.
            PdfPTable table = new PdfPTable(5);
            table.setWidths(new int[] {6,5,5,7,7});

            // Cells fill the table row by row, five per row, so these five calls form the header
            // row.
            PdfPCell cell = new PdfPCell(new Paragraph("Timestamp", headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(baseColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Author", headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(baseColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Field", headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(baseColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Old Value", headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(baseColor);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("New Value", headerFont));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBackgroundColor(baseColor);
            table.addCell(cell);

            // The history is read by looking the issue up again by its current key.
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

                    // Each change item adds exactly five cells, which keeps every later row
                    // aligned with the header columns.
                    table.addCell(new Phrase(changeTimeFormatted, textFont));
                    table.addCell(new Phrase(changeAuthor,textFont));
                    table.addCell(new Phrase(changeField,textFont));
                    table.addCell(new Phrase(oldValue,textFont));
                    table.addCell(new Phrase(newValue,textFont));
                } // End of loop
            }
            // The table is added only after all rows are filled, and it goes in after the title.
            document.add(table);
            Paragraph footer = new Paragraph("Generated by IssuePlus add-on",footerFont);
            footer.setAlignment(Element.ALIGN_RIGHT);
            document.add(footer);
            // Closing the document finishes the PDF in the buffer, and this must happen before its
            // size is read for Content-Length.
            document.close();

            // Build the final response
            resp.setHeader("Expires", "0");
            resp.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            resp.setHeader("Pragma", "public");
            // setting the content type
            resp.setContentType("application/pdf;charset=UTF-8");
            resp.addHeader("Content-Disposition","attachment; filename=" + exportFileName);
            // The buffer size equals the body length, so the client can tell when the download is
            // complete.
            resp.setContentLength(baos.size());
            // write ByteArrayOutputStream to the ServletOutputStream
            OutputStream os = resp.getOutputStream();
            // writeTo copies the buffered bytes straight to the response stream without making a
            // further array.
            baos.writeTo(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
}
