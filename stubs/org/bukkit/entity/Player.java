// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    UUID getUniqueId();

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    World getWorld();
}
