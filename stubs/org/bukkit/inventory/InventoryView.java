// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    /** The opened inventory on top, the player's own below it. */
    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public String getTitle() {
        return top.title;
    }
}
