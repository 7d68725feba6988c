// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    final String title;
    private final ItemStack[] slots;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /** Null for an empty slot. */
    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Fills stacks similar to each item up to their stack size, then empty slots. Returns what did
     * not fit, keyed by the index of its argument.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int arg = 0; arg < items.length; arg++) {
            ItemStack item = items[arg];
            int rest = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && rest > 0; i++) {
                    if (pass == 1 && slots[i] == null) {
                        slots[i] = item.clone();
                        slots[i].setAmount(0);
                    }
                    if (slots[i] != null && slots[i].isSimilar(item) && slots[i].getAmount() < max) {
                        int put = Math.min(rest, max - slots[i].getAmount());
                        slots[i].setAmount(slots[i].getAmount() + put);
                        rest -= put;
                    }
                }
            }
            if (rest > 0) {
                ItemStack left = item.clone();
                left.setAmount(rest);
                leftover.put(arg, left);
            }
        }
        return leftover;
    }
}
