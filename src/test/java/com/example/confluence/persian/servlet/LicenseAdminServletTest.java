/*
 * Loads the plugin once for the class through ConfluenceHost, with the same registration,
 * upgrade-task and servlet steps that main takes, then drives the license page over HTTP. The
 * server, the ComponentLocator services and the in-memory settings are shared by every test. A
 * test that stored a valid key would therefore change what the others see.
 */
package com.example.confluence.persian.servlet;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.example.confluence.host.ConfluenceHost;
import com.example.confluence.persian.upgrade.UpgradeTaskV1;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loads the plugin in the host stand-in, as Confluence loads it, and uses its license page. */
class LicenseAdminServletTest {

    private static Server server;
    private static URI page;
    /**
     * HttpClient.newHttpClient follows no redirects by default, so the tests see the 302 itself
     * and read its Location.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void loadPlugin() throws Exception {
        // This must be set before registerServices reads it, or the server ID is random and the
        // admin page test cannot find it.
        System.setProperty("host.serverId", "TEST-SERVER-ID");
        ConfluenceHost.registerServices();
        // The test class loader serves as the plugin loader, so atlassian-plugin.xml and the
        // plugin classes are read from the test classpath.
        ClassLoader plugin = LicenseAdminServletTest.class.getClassLoader();
        List<PluginUpgradeTask> tasks = ConfluenceHost.runUpgradeTasks(plugin);
        // The descriptor must declare exactly one upgrade task, and it has already run by this
        // point.
        assertEquals(1, tasks.size());
        assertInstanceOf(UpgradeTaskV1.class, tasks.get(0));
        assertEquals("com.example.confluence.persian.calendar", tasks.get(0).getPluginKey());
        // Port 0 lets the system pick a free port, and the page URI is then resolved against the
        // started server's address.
        server = ConfluenceHost.serve(plugin, 0);
        page = server.getURI().resolve("/plugins/servlet/persian-calendar/license");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * With a null user no header is sent, which the host treats as nobody signed in.
     */
    private HttpResponse<String> get(String user) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(page);
        if (user != null) {
            request.header(ConfluenceHost.USER_HEADER, user);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String user, String key) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(page).header(ConfluenceHost.USER_HEADER, user)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("licenseKey=" + URLEncoder.encode(key, StandardCharsets.UTF_8)))
                .build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static String location(HttpResponse<String> response) {
        // The Location query carries URL-encoded Persian text, so it is decoded before the tests
        // match strings in it.
        return URLDecoder.decode(response.headers().firstValue("Location").orElseThrow(), StandardCharsets.UTF_8);
    }

    @Test
    void adminSeesServerIdAndStatus() throws Exception {
        HttpResponse<String> response = get("admin");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("TEST-SERVER-ID"));
        // No key is stored in these settings, so the page shows the no-license status.
        assertTrue(response.body().contains("بدون لایسنس"));
    }

    @Test
    void othersAreSentToLogin() throws Exception {
        // An anonymous user and a signed-in non-admin both get the same login redirect back to
        // this page.
        for (String user : new String[]{null, "bob"}) {
            HttpResponse<String> response = get(user);
            assertEquals(302, response.statusCode());
            assertTrue(location(response).contains("/login.action?os_destination=/plugins/servlet/persian-calendar/license"));
        }
    }

    @Test
    void refusedKeyIsReportedAndNotStored() throws Exception {
        // "made-up-key" has no dot, so it is MALFORMED before any signature check. The servlet
        // returns that message in the redirect, marked type=error.
        HttpResponse<String> response = post("admin", "made-up-key");
        assertEquals(302, response.statusCode());
        assertTrue(location(response).contains("قالب کلید لایسنس نامعتبر است"));
        assertTrue(location(response).endsWith("&type=error"));
        // The refused key must not reach the settings key that PluginSettingsLicenseRepository
        // reads.
        assertNull(ComponentLocator.getComponent(PluginSettingsFactory.class).createGlobalSettings()
                .get("persian-calendar.license.key"));
    }

    @Test
    void blankKeyAsksForAKey() throws Exception {
        assertTrue(location(post("admin", "  ")).contains("لطفاً کلید لایسنس را وارد کنید"));
    }

    @Test
    void nonAdminPostIsForbidden() throws Exception {
        // A non-admin POST gets 403, whereas a non-admin GET is redirected to login.
        assertEquals(403, post("bob", "made-up-key").statusCode());
    }
}
