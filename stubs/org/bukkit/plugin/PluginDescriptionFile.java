// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The contents of a plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    /**
     * Missing keys give "null"; Bukkit rejects a plugin.yml lacking name, main or version.
     */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) {
            authors.add(String.valueOf(yaml.get("author")));
        }
        if (yaml.get("authors") instanceof List<?> list) {
            list.forEach(author -> authors.add(String.valueOf(author)));
        }
        return authors;
    }

    /** Each command's name with its settings (usage, aliases). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands == null ? new LinkedHashMap<>() : (Map<String, Map<String, Object>>) commands;
    }
}
