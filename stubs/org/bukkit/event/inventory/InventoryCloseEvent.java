// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent {
    private final Player player;
    private final InventoryView view;

    public InventoryCloseEvent(Player player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    public Player getPlayer() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
