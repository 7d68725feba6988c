package dev.orbit.orbinony.storage;

import dev.orbit.orbinony.Orbinomy;

/**
 * Storage manager created on enable. Nothing in the plugin calls into it yet, so it holds only
 * the plugin it belongs to.
 */
public class SupabaseManager {

    private final Orbinomy plugin;

    /**
     * Built during enable; holds only the plugin reference and opens no connection.
     */
    public SupabaseManager(Orbinomy plugin) {
        this.plugin = plugin;
    }
}
