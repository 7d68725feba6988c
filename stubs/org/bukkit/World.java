// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final List<ItemStack> dropped = new ArrayList<>();

    /**
     * Returns nothing here; Bukkit returns the dropped Item.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
    }

    /** Host side: every stack dropped in this world, in order. */
    public List<ItemStack> getDroppedItems() {
        return dropped;
    }
}
