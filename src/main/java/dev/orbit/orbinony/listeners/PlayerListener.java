package dev.orbit.orbinony.listeners;

import dev.orbit.orbinony.Orbinomy;

import org.bukkit.event.Listener;

/**
 * Player event listener registered on enable. No player event needs handling yet.
 */
public class PlayerListener implements Listener {

    private final Orbinomy plugin;

    /**
     * registerEvents needs only the Listener marker, so a class with no handlers still registers.
     */
    public PlayerListener(Orbinomy plugin) {
        this.plugin = plugin;
    }
}
