/*
 * Registers a one-time SAL upgrade step for the plugin key at build 1; doUpgrade only writes a log
 * line and changes no stored settings.
 */
package com.example.confluence.persian.upgrade;

import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeTaskV1 implements PluginUpgradeTask {
    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV1.class);

    @Override
    public int getBuildNumber() {
        // SAL runs this task only while the plugin's recorded build number is below this value.
        return 1;
    }

    @Override
    public String getShortDescription() {
        return "Initialize Persian Calendar plugin settings";
    }

    @Override
    public String getPluginKey() {
        return "com.example.confluence.persian.calendar";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception {
        log.info("Persian Calendar plugin: running initial upgrade task v1");
        // An empty message list reports no errors, so SAL treats the upgrade as successful.
        return Collections.emptyList();
    }
}
