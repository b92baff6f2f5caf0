/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

/** A task that the host runs when it loads the plugin that declares it. */
public interface PluginUpgradeTask {

    int getBuildNumber();

    String getShortDescription();

    String getPluginKey();

    /** Runs the task; returns the messages to report, empty on success. */
    Collection<Message> doUpgrade() throws Exception;
}
