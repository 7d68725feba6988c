/*
 * Keeps sell prices read from YAML shop files in the "shops" data folder, plus enchantment prices
 * from prices/enchantments.yml, in memory, writes edited prices back into those files, and pays
 * players through the economy for items sold from the main hand, the whole inventory or a 54-slot
 * sell window. The constructor calls loadPrices, which fills three maps: material to price,
 * material to the shop file that priced it, and lowercased enchantment name to price. Setters
 * change memory first and then the file on disk. Every sale path prices items through
 * calculatePrice, which asks the plugin's shop manager for a base price and scales it by a
 * permission-based multiplier, then clears the sold slots and makes a single deposit.
 */
package dev.orbit.orbinony.shop;

import dev.orbit.orbinony.Orbinomy;
import dev.orbit.orbinony.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OrbinomySellManager {

    private final Orbinomy plugin;
    /**
     * Holds only entries whose material name is valid and whose sell value is above zero; if two
     * shop files price the same material, the file read later overwrites the earlier one.
     */
    private final Map<Material, Double> sellPrices = new HashMap<>();
    /**
     * Keys are always lowercase, both when loaded from disk and when set, so lookups must
     * lowercase the name too.
     */
    private final Map<String, Double> enchantPrices = new HashMap<>();
    // Track which shop file each material comes from
    private final Map<Material, String> materialFileMap = new HashMap<>();

    /**
     * Prices are loaded here so the maps are filled before any sale or edit reaches this manager.
     */
    public OrbinomySellManager(Orbinomy plugin) {
        this.plugin = plugin;
        loadPrices();
    }

    /**
     * Clearing all three maps first makes a reload drop entries that were removed from the files
     * instead of keeping stale prices.
     */
    public void loadPrices() {
        sellPrices.clear();
        materialFileMap.clear();
        enchantPrices.clear();

        // Scan all YML files in the shops folder for sell prices
        File shopsFolder = new File(plugin.getDataFolder(), "shops");
        // On first run the folder is created, and the enchantment prices below are still loaded.
        if (!shopsFolder.exists()) {
            shopsFolder.mkdirs();
        }

        // The filter is case-sensitive, so a file ending in ".YML" is not read; listFiles returns
        // null if the folder cannot be listed.
        File[] shopFiles = shopsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (shopFiles == null) return;

        for (File file : shopFiles) {
            loadShopFile(file);
        }

        loadEnchantmentPrices();

        plugin.getLogger().info("Loaded " + sellPrices.size() + " sell prices from shop configs.");
    }

    private void loadShopFile(File file) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        String fileName = file.getName();
        ConfigurationSection pages = config.getConfigurationSection("pages");
        if (pages == null) return;

        for (String pageKey : pages.getKeys(false)) {
            ConfigurationSection items = pages.getConfigurationSection(pageKey + ".items");
            if (items == null) continue;

            for (String itemKey : items.getKeys(false)) {
                String matName = items.getString(itemKey + ".material");
                // The default of -1.0 makes an entry with no sell key fail the check below, and a
                // sell value of zero is skipped the same way, so such materials stay unsellable
                // here.
                double sellPrice = items.getDouble(itemKey + ".sell", -1.0);

                if (matName != null && sellPrice > 0) {
                    try {
                        // Upper-casing lets "diamond" match DIAMOND; an unknown name throws
                        // IllegalArgumentException and only that entry is skipped.
                        Material mat = Material.valueOf(matName.toUpperCase());
                        sellPrices.put(mat, sellPrice);
                        // The stored path is relative to the data folder, which is the form
                        // updateSellPriceInFile expects.
                        materialFileMap.put(mat, "shops/" + fileName);
                    } catch (IllegalArgumentException e) {
                        // skip invalid material
                    }
                }
            }
        }
    }

    private void loadEnchantmentPrices() {
        File file = new File(plugin.getDataFolder(), "prices/enchantments.yml");
        if (!file.exists()) {
            // Copies the bundled default file without overwriting; the existence check is repeated
            // below so loading happens only when the file is really there.
            plugin.saveResource("prices/enchantments.yml", false);
        }
        if (file.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            for (String key : config.getKeys(false)) {
                // Only top-level keys are read, and a value that is not a number comes back as 0.0
                // from getDouble.
                enchantPrices.put(key.toLowerCase(), config.getDouble(key));
            }
        }
    }

    /**
     * The memory price is updated even when no file contains the material, so the new price lasts
     * until the next loadPrices.
     */
    public void setMaterialPrice(Material material, double price) {
        // Update in-memory
        sellPrices.put(material, price);

        // Find which file this material lives in and update it there
        String filePath = materialFileMap.get(material);
        // A tracked material goes straight to its recorded file; materials that were skipped at
        // load, for example those with no sell value, are not tracked and fall through to the
        // search.
        if (filePath != null) {
            updateSellPriceInFile(filePath, material, price);
        } else {
            // Material isn't tracked yet — search the shop files for it and update it
            boolean found = findAndUpdateMaterialPrice(material, price);
            if (!found) {
                plugin.getLogger().warning("Material " + material.name() + " not found in any shop file. Add it first with /editshop add");
            }
        }
    }

    /**
     * Stops at the first matching item in the first matching file, saves that file and records it
     * in materialFileMap so later edits take the direct path; a failed save returns false.
     */
    private boolean findAndUpdateMaterialPrice(Material material, double price) {
        File shopsFolder = new File(plugin.getDataFolder(), "shops");
        if (!shopsFolder.exists()) return false;

        File[] files = shopsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return false;

        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection pages = config.getConfigurationSection("pages");
            if (pages == null) continue;

            for (String pageKey : pages.getKeys(false)) {
                ConfigurationSection items = pages.getConfigurationSection(pageKey + ".items");
                if (items == null) continue;

                for (String itemKey : items.getKeys(false)) {
                    String matName = items.getString(itemKey + ".material");
                    // Matching ignores case, unlike loading, which upper-cases the name before
                    // parsing it, so "Stone" and "STONE" both match.
                    if (matName != null && matName.equalsIgnoreCase(material.name())) {
                        items.set(itemKey + ".sell", price);
                        try {
                            config.save(file);
                            materialFileMap.put(material, "shops/" + file.getName());
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void updateSellPriceInFile(String filePath, Material material, double price) {
        File file = new File(plugin.getDataFolder(), filePath);
        // If the recorded file has since been deleted, nothing is written and only the in-memory
        // price changes.
        if (!file.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection pages = config.getConfigurationSection("pages");
        if (pages == null) return;

        boolean updated = false;
        for (String pageKey : pages.getKeys(false)) {
            ConfigurationSection items = pages.getConfigurationSection(pageKey + ".items");
            if (items == null) continue;

            for (String itemKey : items.getKeys(false)) {
                String matName = items.getString(itemKey + ".material");
                // Every item entry in this file with the material is updated, not just the first
                // one.
                if (matName != null && matName.equalsIgnoreCase(material.name())) {
                    items.set(itemKey + ".sell", price);
                    updated = true;
                }
            }
        }

        // The file is rewritten only when at least one entry changed.
        if (updated) {
            try {
                config.save(file);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to save sell price for " + material.name());
                e.printStackTrace();
            }
        }
    }

    public void setEnchantPrice(String enchantName, double price) {
        enchantPrices.put(enchantName.toLowerCase(), price);
        // The same lowercased name is used for the map and the file, so a reload reads back the
        // same key.
        saveEnchantPrice(enchantName.toLowerCase(), price);
    }

    private void saveEnchantPrice(String enchantName, double price) {
        File file = new File(plugin.getDataFolder(), "prices/enchantments.yml");
        // Loading the current file before setting one key keeps every other enchantment price when
        // the whole file is saved.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(enchantName, price);
        try {
            config.save(file);
        } catch (Exception e) {
             plugin.getLogger().warning("Could not save enchant price for " + enchantName);
        }
    }

    public double calculatePrice(Player player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return 0.0;
        
        double total = plugin.getShopManager().getSellPrice(item);
        // A base price of zero or below ends here, before the multiplier, so callers can treat any
        // result of 0.0 as unsellable.
        if (total <= 0) return 0.0; // Unsellable or invalid
        
        // Calculate multiplier
        double multiplier = calculateMultiplier(player);
        // For example, a base price of 10.0 for a player holding orbinomy.sell.multiplier.2 gives
        // 20.0.
        total *= multiplier;

        // Anti-exploit: reject negative prices
        if (total < 0) {
             plugin.getLogger().warning("Exploit attempt? Negative sell price for " + player.getName() + " item: " + item.getType());
             return 0.0;
        }

        return total;
    }

    /**
     * Checks run from the highest tier down and the first granted one wins, so a player holding
     * both the 1.5 and 2.5 nodes gets 2.5; with none of them the price is unchanged.
     */
    public double calculateMultiplier(Player player) {
        if (player.hasPermission("orbinomy.sell.multiplier.3")) return 3.0;
        if (player.hasPermission("orbinomy.sell.multiplier.2.5")) return 2.5;
        if (player.hasPermission("orbinomy.sell.multiplier.2")) return 2.0;
        if (player.hasPermission("orbinomy.sell.multiplier.1.5")) return 1.5;
        if (player.hasPermission("orbinomy.sell.multiplier.1.25")) return 1.25;
        if (player.hasPermission("orbinomy.sell.multiplier.1.1")) return 1.1;
        return 1.0;
    }

    public void sellHand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        double price = calculatePrice(player, item);
        
        if (price > 0) {
            // The hand is emptied before the deposit, and only when the price is positive.
            player.getInventory().setItemInMainHand(null);
            Orbinomy.getEconomy().depositPlayer(player, price);
            
            // The message text comes from messages.shop.item-sold, with %item% replaced by the
            // material name and %price% by the price to two decimals.
            player.sendMessage(TextUtil.format(plugin.getConfig().getString("messages.shop.item-sold")
                    .replace("%item%", item.getType().name())
                    .replace("%price%", String.format("%.2f", price))));
            
                    plugin.logTransaction("SELL_HAND: " + player.getName() + " sold " + item.getType() + " (" + item.getAmount() + ") for $" + price);
        } else {
            player.sendMessage(TextUtil.format("&cThis item cannot be sold."));
        }
    }

    /**
     * Every slot holding the held material is priced on its own, so slots priced at zero stay in
     * place while the others are cleared.
     */
    public void sellHandAll(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() == Material.AIR) {
            player.sendMessage(TextUtil.format("&cHold an item to sell all of its kind!"));
            return;
        }

        Material target = hand.getType();
        double total = 0;
        int count = 0;

        // Sell all items of target type, skipping slot if unsellable
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == target) {
                 double price = calculatePrice(player, item);
                 if (price > 0) {
                     total += price;
                     // The count adds up stack sizes, so three full stacks of 64 report 192 items.
                     count += item.getAmount();
                     player.getInventory().setItem(i, null);
                 }
            }
        }

        // A single deposit is made for the summed total after the loop, not one per slot.
        if (total > 0) {
            Orbinomy.getEconomy().depositPlayer(player, total);
            player.sendMessage(TextUtil.format("&aSold " + count + " " + target.name() + " for &2$" + String.format("%.2f", total)));
            plugin.logTransaction("SELL_HANDALL: " + player.getName() + " sold " + count + " " + target.name() + " for $" + total);
        } else {
            player.sendMessage(TextUtil.format("&cThis item (" + target.name() + ") cannot be sold."));
        }
    }

    public void sellAll(Player player) {
        double total = 0;
        int count = 0;
        
        // Null or empty slots need no check here because calculatePrice returns 0.0 for them.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
             ItemStack item = player.getInventory().getItem(i);
             double price = calculatePrice(player, item);
             if (price > 0) {
                 total += price;
                 count += item.getAmount();
                 player.getInventory().setItem(i, null);
             }
        }

        if (total > 0) {
            Orbinomy.getEconomy().depositPlayer(player, total);
            player.sendMessage(TextUtil.format("&aSold " + count + " items for &2$" + String.format("%.2f", total)));
            plugin.logTransaction("SELL_ALL: " + player.getName() + " sold " + count + " items for $" + total);
        } else {
             player.sendMessage(TextUtil.format("&cYou have no sellable items."));
        }
    }

    public void openSellGUI(Player player) {
        // The window has no holder and 54 slots, six rows of nine.
        Inventory inv = Bukkit.createInventory(null, 54, TextUtil.color("&8Sell Items - Drop items to sell"));
        
        // Add a 'Confirm/Sell' button
        ItemStack confirm = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta meta = confirm.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(TextUtil.color("&a&lCONFIRM SELL"));
            List<String> lore = new ArrayList<>();
            lore.add(TextUtil.color("&7Click to sell all items!"));
            lore.add(TextUtil.color("&7Or just close the window."));
            meta.setLore(lore);
            confirm.setItemMeta(meta);
        }
        // Slot 49 is row six, column five (5 × 9 + 4), which processSellGUI skips so the button is
        // never priced or returned.
        inv.setItem(49, confirm); // Center bottom
        
        player.openInventory(inv);
    }

    /**
     * Each non-empty slot other than the button is cleared before it is priced, so an item either
     * counts toward the payment or is added to the list of items handed back.
     */
    public void processSellGUI(Player player, Inventory inv) {
        double total = 0;
        int count = 0;
        
        List<ItemStack> unsoldItems = new ArrayList<>();
        
        for (int i = 0; i < inv.getSize(); i++) {
            if (i == 49) continue; // Skip button slot
            
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            
            // Remove from GUI; unsold items are handed back to the player
            inv.setItem(i, null);
            
            double price = calculatePrice(player, item);
            if (price > 0) {
                total += price;
                count += item.getAmount();
            } else {
                unsoldItems.add(item); // Keep for returning
            }
        }
        
        if (total > 0) {
            Orbinomy.getEconomy().depositPlayer(player, total);
            player.sendMessage(TextUtil.format("&aSold " + count + " items for &2$" + String.format("%.2f", total)));
            plugin.logTransaction("SELL_GUI: " + player.getName() + " sold " + count + " items for $" + total);
        } else if (!unsoldItems.isEmpty()) {
            player.sendMessage(TextUtil.format("&cNo sellable items found."));
        }

        // Return unsold items to inventory 
        for (ItemStack is : unsoldItems) {
            // addItem returns the parts that did not fit; when it returns any, the item is dropped
            // at the player's location and the player is told.
            HashMap<Integer, ItemStack> left = player.getInventory().addItem(is);
            if (!left.isEmpty()) {
                 player.getWorld().dropItemNaturally(player.getLocation(), is);
                 player.sendMessage(TextUtil.format("&cInventory full! Dropped unsold item: " + is.getType()));
            }
        }
    }
    
    /**
     * Returns -1.0 for a material that has no positive price loaded from the shop files.
     */
    public double getSellPrice(Material material) {
        return sellPrices.getOrDefault(material, -1.0);
    }
}
