// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots; the held slot is slot 0. */
public class PlayerInventory extends Inventory {
    /**
     * Fixed here; in Bukkit the held slot is the selected hotbar slot.
     */
    private static final int HELD_SLOT = 0;

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(HELD_SLOT);
        return held != null ? held : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }
}
