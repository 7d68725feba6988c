// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();

    /** Host side: marks the plug-in enabled or disabled; the host calls onEnable and onDisable. */
    void setEnabled(boolean enabled);

    void onEnable();

    void onDisable();
}
