// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A left or right click on a raw slot of the open view: the top inventory's slots come first, then
 * the player's own.
 */
public class InventoryClickEvent {
    private final Player whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, InventoryView view, int rawSlot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    private boolean inTop() {
        return rawSlot < view.getTopInventory().getSize();
    }

    public ItemStack getCurrentItem() {
        return inTop() ? view.getTopInventory().getItem(rawSlot) : view.getBottomInventory().getItem(getSlot());
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        // Bottom slots map straight onto 0-35 here; Bukkit's views list storage slots 9-35 before
        // the hotbar.
        return inTop() ? rawSlot : rawSlot - view.getTopInventory().getSize();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
