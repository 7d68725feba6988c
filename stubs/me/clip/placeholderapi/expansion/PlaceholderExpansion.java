// Stand-in for PlaceholderAPI (no registry serves it here); holds only what Orbinomy calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The answer for %identifier_params%; null leaves the placeholder as written. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /**
     * Always true here; Bukkit's PlaceholderAPI can refuse a registration.
     */
    public boolean register() {
        PlaceholderAPI.registerExpansion(this);
        return true;
    }
}
