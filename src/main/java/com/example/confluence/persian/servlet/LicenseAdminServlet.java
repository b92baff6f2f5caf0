/*
 * Serves an administrator page that shows this server's identifier and the current license state,
 * and takes a new license key through a form post. Both handlers first check that the caller is a
 * system administrator, using a user manager found on demand. doPost checks the submitted key and
 * stores it only when it enables the calendar. It then redirects back to the same URI with the
 * result message and type in the query string, which doGet reads and passes to renderPage. The
 * license service and user manager are looked up on each request through fallbacks, so a missing
 * service shows placeholder text instead of failing the request.
 */
package com.example.confluence.persian.servlet;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.example.confluence.persian.license.ConfluenceServerIdProvider;
import com.example.confluence.persian.license.LicenseInfo;
import com.example.confluence.persian.license.LicenseService;
import com.example.confluence.persian.license.PluginSettingsLicenseRepository;
import com.example.confluence.persian.license.RsaLicenseSignatureVerifier;
import com.example.confluence.persian.license.SystemClock;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LicenseAdminServlet extends HttpServlet {

    private final LicenseService licenseService;
    private final UserManager userManager;

    /**
     * The container calls this no-argument form, which leaves both fields null, so every request
     * goes through the lookup fallbacks below.
     */
    public LicenseAdminServlet() {
        this(null, null);
    }

    /**
     * Non-null arguments short-circuit the lookups, which lets callers supply their own service
     * and user manager directly.
     */
    public LicenseAdminServlet(LicenseService licenseService, UserManager userManager) {
        this.licenseService = licenseService;
        this.userManager = userManager;
    }

    // Resolved on request: injected instance, then the shared instance, then the
    // component locator, and finally a freshly built service.
    private synchronized LicenseService getLicenseService() {
        // The method is synchronized, so concurrent requests run these lookups one at a time. The
        // last fallback assigns nothing to a field, so each call that reaches it builds a new
        // LicenseService.
        if (licenseService != null) return licenseService;
        LicenseService inst = LicenseService.getInstance();
        if (inst != null) return inst;
        try {
            // A lookup exception is swallowed so resolution moves on to the next fallback instead
            // of failing the request.
            LicenseService ls = (LicenseService) ComponentLocator.getComponent(LicenseService.class);
            if (ls != null) return ls;
        } catch (Exception ignored) { }
        try {
            PluginSettingsFactory psf = (PluginSettingsFactory)
                    ComponentLocator.getComponent(PluginSettingsFactory.class);
            // Any exception while building the service returns null, and every caller below treats
            // null as having no license service.
            return new LicenseService(new SystemClock(),
                    new ConfluenceServerIdProvider(null),
                    new PluginSettingsLicenseRepository(psf),
                    new RsaLicenseSignatureVerifier());
        } catch (Exception e) { return null; }
    }

    /**
     * Returns null when no manager was injected and the locator has none or throws; isAdmin then
     * denies access.
     */
    private synchronized UserManager getUserManager() {
        if (userManager != null) return userManager;
        try {
            UserManager um = (UserManager) ComponentLocator.getComponent(UserManager.class);
            if (um != null) return um;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped again; for example "<a&b>" becomes "&lt;a&amp;b&gt;". Null becomes an empty string.
     */
    private String escapeHtml(String input) {
        if (input == null) return "";
        return input
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // Only system administrators may view or change the license
    private boolean isAdmin(HttpServletRequest request) {
        // Access is denied in three cases: no user manager, no remote user (an anonymous request),
        // or a user who is not a system administrator.
        UserManager um = getUserManager();
        if (um == null) return false;
        UserProfile user = um.getRemoteUser(request);
        return user != null && um.isSystemAdmin(user.getUserKey());
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!isAdmin(request)) {
            // The requested path is URL-encoded and passed as os_destination on the login URL.
            response.sendRedirect(request.getContextPath() + "/login.action?os_destination=" + 
                    URLEncoder.encode(request.getRequestURI(), StandardCharsets.UTF_8));
            return;
        }

        LicenseService ls = getLicenseService();
        // A null or blank identifier is replaced by a fixed waiting message, so the page always
        // has something to show in the server-id box.
        String serverId = (ls != null) ? ls.getServerId() : null;
        if (serverId == null || serverId.trim().isEmpty()) {
            serverId = "در حال بارگذاری — لطفاً صبر کنید";
        }
        // A null licenseInfo here is handled by renderPage as the NOT_FOUND case.
        LicenseInfo licenseInfo = (ls != null) ? ls.validateLicense() : null;
        // These values arrive from doPost's redirect but can be set by anyone in the URL. The
        // message is HTML-escaped at render time, and the type only chooses a CSS class.
        String message = request.getParameter("message");
        String messageType = request.getParameter("type");

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        renderPage(out, serverId, licenseInfo, message, messageType);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!isAdmin(request)) {
            // A non-admin POST gets a plain 403 rather than the login redirect used by GET.
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access Denied: System Administrator permissions required.");
            return;
        }

        String licenseKey = request.getParameter("licenseKey");
        String message;
        String messageType;
        LicenseService ls = getLicenseService();

        // A blank key and a missing service both produce the same "enter the key" error message.
        if (licenseKey != null && !licenseKey.trim().isEmpty() && ls != null) {
            // The key is checked as a candidate before anything is stored. setLicenseKey is called
            // only when the key enables the calendar, so a rejected key is never passed to it.
            LicenseInfo info = ls.validateCandidate(licenseKey.trim());
            if (info.isCalendarEnabled()) {
                ls.setLicenseKey(licenseKey.trim());
                message = "✅ لایسنس با موفقیت فعال شد!";
                messageType = "success";
            } else {
                message = "❌ " + info.getMessage();
                messageType = "error";
            }
        } else {
            message = "❌ لطفاً کلید لایسنس را وارد کنید";
            messageType = "error";
        }

        // Post/redirect/get: the result goes to GET as encoded query parameters, so refreshing the
        // page re-reads the status instead of resubmitting the form.
        response.sendRedirect(request.getRequestURI() + "?message="
                + URLEncoder.encode(message, StandardCharsets.UTF_8)
                + "&type=" + URLEncoder.encode(messageType, StandardCharsets.UTF_8));
    }

    private void renderPage(PrintWriter out, String serverId, LicenseInfo licenseInfo,
                            String message, String messageType) {
        // Status selection: enabled wins first. A null licenseInfo or null status counts as
        // NOT_FOUND, giving status-none and a grey icon. Any other non-enabling status gives
        // status-invalid. For example, licenseInfo == null leads to statusName "NOT_FOUND", which
        // selects status-none.
        boolean enabled = licenseInfo != null && licenseInfo.isCalendarEnabled();
        String statusName = (licenseInfo != null && licenseInfo.getStatus() != null)
                ? licenseInfo.getStatus().name() : "NOT_FOUND";

        String statusClass = enabled ? "status-valid" : "NOT_FOUND".equals(statusName) ? "status-none" : "status-invalid";
        String statusIcon  = enabled ? "✅" : "NOT_FOUND".equals(statusName) ? "\u26aa" : "❌";
        String statusText  = enabled ? "فعال" : "NOT_FOUND".equals(statusName) ? "بدون لایسنس" : "غیرفعال";
        // Falls back to a fixed "no license recorded" text when there is no info or no message.
        String statusMessage = (licenseInfo != null && licenseInfo.getMessage() != null)
                ? licenseInfo.getMessage()
                : "اطلاعات لایسنس ثبت نشده است";

        // The page is written directly as HTML with inline CSS. The dir="rtl" and lang="fa"
        // attributes lay it out right to left for the Persian text.
        out.println("<!DOCTYPE html>");
        out.println("<html dir=\"rtl\" lang=\"fa\">");
        out.println("<head>");
        out.println("  <meta charset=\"UTF-8\">");
        out.println("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        out.println("  <title>مدیریت لایسنس — تقویم شمسی کانفلونس</title>");
        out.println("  <style>");
        out.println("    body{background:#f5f5f5;font-family:Tahoma,Arial,sans-serif;margin:0;padding:20px}");
        out.println("    .card{max-width:620px;margin:30px auto;background:#fff;border-radius:8px;");
        out.println("          box-shadow:0 2px 10px rgba(0,0,0,.12);padding:28px}");
        out.println("    .header{text-align:center;border-bottom:2px solid #0052cc;padding-bottom:16px;margin-bottom:24px}");
        out.println("    .header h1{color:#0052cc;font-size:22px;margin:8px 0 0}");
        out.println("    .section{background:#f7f8f9;border-radius:6px;border-right:4px solid #0052cc;");
        out.println("             padding:16px 20px;margin-bottom:20px}");
        out.println("    .section-title{font-weight:bold;color:#333;margin-bottom:10px;font-size:15px}");
        out.println("    .server-id{font-family:monospace;font-size:17px;font-weight:bold;color:#e67e22;");
        out.println("               background:#fff;border:2px solid #ddd;border-radius:4px;padding:10px 14px;");
        out.println("               display:inline-block;letter-spacing:1px;word-break:break-all}");
        out.println("    textarea.lic-input{width:100%;box-sizing:border-box;padding:10px;border:2px solid #ddd;");
        out.println("                       border-radius:4px;font-family:monospace;font-size:12px;direction:ltr;");
        out.println("                       text-align:left;resize:vertical;margin-bottom:12px;height:90px}");
        out.println("    .btn-activate{width:100%;padding:12px;background:#0052cc;color:#fff;border:none;");
        out.println("                  border-radius:4px;font-weight:bold;font-size:15px;cursor:pointer}");
        out.println("    .btn-activate:hover{background:#0065ff}");
        out.println("    .status-valid{background:#d4edda;color:#155724;border:1px solid #c3e6cb}");
        out.println("    .status-invalid{background:#f8d7da;color:#721c24;border:1px solid #f5c6cb}");
        out.println("    .status-none{background:#e2e3e5;color:#383d41;border:1px solid #d6d8db}");
        out.println("    .status-box{border-radius:5px;padding:14px;text-align:center}");
        out.println("    .msg-success{background:#d4edda;color:#155724;padding:10px;border-radius:4px;margin-bottom:16px;text-align:center}");
        out.println("    .msg-error  {background:#f8d7da;color:#721c24;padding:10px;border-radius:4px;margin-bottom:16px;text-align:center}");
        out.println("    .hint{color:#666;font-size:12px;margin-top:6px}");
        out.println("    .footer{text-align:center;margin-top:18px;border-top:1px solid #eee;padding-top:12px}");
        out.println("    .footer a{color:#0052cc;text-decoration:none}");
        out.println("  </style>");
        out.println("</head>");
        out.println("<body>");
        out.println("  <div class=\"card\">");
        out.println("    <div class=\"header\">");
        out.println("      <div style=\"font-size:46px\">📅</div>");
        out.println("      <h1>تقویم شمسی کانفلونس — مدیریت لایسنس</h1>");
        out.println("    </div>");

        // The banner is green only when the type is exactly "success". Any other or missing type
        // renders as an error.
        if (message != null && !message.isEmpty()) {
            String cls = "success".equals(messageType) ? "msg-success" : "msg-error";
            out.println("    <div class=\"" + cls + "\">" + escapeHtml(message) + "</div>");
        }

        out.println("    <div class=\"section\">");
        out.println("      <div class=\"section-title\">🔑 شناسه سرور (Server ID)</div>");
        // The server identifier is escaped like the message, since it comes from the license
        // service rather than from a literal.
        out.println("      <div class=\"server-id\">" + escapeHtml(serverId) + "</div>");
        out.println("      <div class=\"hint\">این شناسه را برای دریافت لایسنس به plugin-vendor.example ارسال کنید</div>");
        out.println("    </div>");

        // ── License activation form ──────────────────────────────────
        out.println("    <div class=\"section\">");
        out.println("      <div class=\"section-title\">🔐 فعال\u200cسازی لایسنس</div>");
        // The form has no action attribute, so it posts to the current URI and is handled by
        // doPost.
        out.println("      <form method=\"POST\">");
        // The field name must stay "licenseKey" because doPost reads that parameter.
        out.println("        <textarea name=\"licenseKey\" class=\"lic-input\"");
        out.println("                  placeholder=\"کلید لایسنس را اینجا وارد کنید\"></textarea>");
        out.println("        <button type=\"submit\" class=\"btn-activate\">🔓 فعال\u200cسازی لایسنس</button>");
        out.println("      </form>");
        out.println("    </div>");

        out.println("    <div class=\"section\">");
        out.println("      <div class=\"section-title\">📊 وضعیت لایسنس</div>");
        // statusClass, statusIcon and statusText are always one of the fixed literals chosen
        // above. Only statusMessage, which comes from the license data, needs escaping.
        out.println("      <div class=\"status-box " + statusClass + "\">");
        out.println("        <div style=\"font-size:26px\">" + statusIcon + "</div>");
        out.println("        <div style=\"font-weight:bold;font-size:15px;margin:4px 0\">" + statusText + "</div>");
        out.println("        <div style=\"font-size:13px\">" + escapeHtml(statusMessage) + "</div>");
        out.println("      </div>");
        out.println("    </div>");

        out.println("    <div class=\"footer\">");
        out.println("      <a href=\"https://plugin-vendor.example/\" target=\"_blank\">🌐 خرید لایسنس از plugin-vendor.example</a>");
        out.println("    </div>");

        out.println("  </div>");
        out.println("</body>");
        out.println("</html>");
    }
}
