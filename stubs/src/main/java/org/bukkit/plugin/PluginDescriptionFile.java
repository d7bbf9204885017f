// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.plugin;

import java.util.Map;

/** What plugin.yml says. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }
}
