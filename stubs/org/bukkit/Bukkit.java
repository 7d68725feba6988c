// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Host side: the server that runs now. */
    public static void setServer(Server running) {
        server = running;
    }

    /**
     * The owner is ignored here; Bukkit keeps it as the inventory's holder.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
