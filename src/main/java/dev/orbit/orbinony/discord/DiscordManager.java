package dev.orbit.orbinony.discord;

import dev.orbit.orbinony.Orbinomy;

/**
 * Discord manager created on enable and shut down on disable. It opens no connection, so
 * shutdown has nothing to close.
 */
public class DiscordManager {

    /**
     * Kept for the manager's lifetime; no other member uses it.
     */
    private final Orbinomy plugin;

    public DiscordManager(Orbinomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Kept empty so disable can always call it: nothing was opened, so there is nothing to close.
     */
    public void shutdown() {
    }
}
