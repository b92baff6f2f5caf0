/*
 * Stand-in for the Confluence host: it loads the plugin jar, runs the upgrade tasks that its
 * atlassian-plugin.xml declares and serves its servlets with embedded Jetty, with SAL services
 * of its own. Sign-in is not rebuilt: the user's name comes from a request header.
 */
package com.example.confluence.host;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;

import jakarta.servlet.Servlet;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ConfluenceHost {
    private static final Logger log = LoggerFactory.getLogger(ConfluenceHost.class);

    /** The request header that names the signed-in user; without it nobody is signed in. */
    public static final String USER_HEADER = "X-Remote-User";

    private ConfluenceHost() {
    }

    /** Usage: ConfluenceHost path/to/plugin.jar; settings host.port, host.admin, host.serverId. */
    public static void main(String[] args) throws Exception {
        ClassLoader plugin = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                ConfluenceHost.class.getClassLoader());
        registerServices();
        runUpgradeTasks(plugin);
        serve(plugin, Integer.getInteger("host.port", 8090)).join();
    }

    /** Registers the host's SAL services with the ComponentLocator. */
    public static void registerServices() {
        String admin = System.getProperty("host.admin", "admin");
        // Without host.serverId the server ID is random on each start, so a license key made for
        // it fits only until restart; Confluence keeps one server ID for an installation.
        String serverId = System.getProperty("host.serverId", UUID.randomUUID().toString().toUpperCase());
        // These settings live in memory and are lost when the process ends, unlike Confluence,
        // which keeps plugin settings in its database.
        ComponentLocator.register(PluginSettingsFactory.class, new InMemoryPluginSettingsFactory());
        ComponentLocator.register(LicenseHandler.class, () -> serverId);
        ComponentLocator.register(UserManager.class, new UserManager() {
            @Override
            public UserProfile getRemoteUser(HttpServletRequest request) {
                String name = request.getHeader(USER_HEADER);
                if (name == null || name.isBlank()) {
                    return null;
                }
                UserKey key = new UserKey(name);
                return () -> key;
            }

            @Override
            public boolean isSystemAdmin(UserKey userKey) {
                return new UserKey(admin).equals(userKey);
            }
        });
        log.info("System admin: {}; server ID: {}", admin, serverId);
    }

    /** Runs each PluginUpgradeTask component that the plugin's descriptor declares. */
    public static List<PluginUpgradeTask> runUpgradeTasks(ClassLoader plugin) throws Exception {
        List<PluginUpgradeTask> tasks = new ArrayList<>();
        for (Element component : elements(plugin, "component")) {
            if (!PluginUpgradeTask.class.getName().equals(text(component, "interface"))) {
                continue;
            }
            PluginUpgradeTask task = (PluginUpgradeTask) plugin.loadClass(component.getAttribute("class"))
                    .getConstructor().newInstance();
            log.info("Upgrade task of {}, build {}: {}", task.getPluginKey(), task.getBuildNumber(),
                    task.getShortDescription());
            // Every declared task runs on every load, whatever its build number, whereas SAL in
            // Confluence runs a task only when its build number is above the one recorded for the
            // plugin.
            log.info("Upgrade task build {} returned {}", task.getBuildNumber(), task.doUpgrade());
            tasks.add(task);
        }
        return tasks;
    }

    /** Serves each servlet that the descriptor declares under /plugins/servlet on localhost. */
    public static Server serve(ClassLoader plugin, int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler("/");
        for (Element servlet : elements(plugin, "servlet")) {
            Class<? extends Servlet> type = plugin.loadClass(servlet.getAttribute("class")).asSubclass(Servlet.class);
            String path = "/plugins/servlet" + text(servlet, "url-pattern");
            context.addServlet(type, path);
            log.info("Serving {} at {}", type.getName(), path);
        }
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server.setHandler(context);
        server.start();
        log.info("Confluence host stand-in at {}", server.getURI());
        return server;
    }

    private static List<Element> elements(ClassLoader plugin, String tag) throws Exception {
        try (InputStream in = plugin.getResourceAsStream("atlassian-plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("The plugin has no atlassian-plugin.xml");
            }
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName(tag);
            List<Element> list = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add((Element) nodes.item(i));
            }
            return list;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
