/*
 * Runs an in-game shop: it reads category and menu-section YAML files from the plugin's data
 * folder, shows them as chest menus, and moves money through the plugin's economy when players buy
 * or sell. loadShop fills three maps: categories with their flattened item lists, sections that
 * become main-menu icons, and a material-to-sell-price table that getSellPrice reads. Each admin
 * edit writes the YAML and then calls loadShop, so the maps follow the files. onClick tells its
 * menus apart only by their titles and routes clicks from the main menu to a category page, from a
 * listing to the quantity selector or a sale, and from the selector to buyItem. A section opens a
 * category only when both files share a name, because the section's id is passed as the category
 * key.
 */
package dev.orbit.orbinony.shop;

import dev.orbit.orbinony.Orbinomy;
import dev.orbit.orbinony.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * Implements Listener so Bukkit can deliver inventory clicks to onClick; one instance holds the
 * shop data for all players, with per-player selector state kept in UUID maps.
 */
public class ShopManager implements Listener {
    
    private final Orbinomy plugin;
    /**
     * Keyed by shop file name without ".yml". Insertion order follows the directory listing, and
     * onClick takes the first category whose title matches, so this order decides ties between
     * similar titles.
     */
    private final Map<String, ShopCategory> categories = new LinkedHashMap<>();
    /**
     * Keyed by section file name; an entry opens a category only if a shops file has the same
     * name, since onClick passes this key straight to openCategory.
     */
    private final Map<String, CategorySection> sections = new LinkedHashMap<>();
    /**
     * Sell price per material taken from listings with a positive sell value; if several listings
     * share a material, the one loaded last wins.
     */
    private final Map<Material, Double> materialPrices = new HashMap<>();

    /**
     * The listing each player is choosing a quantity for; set by openQuantitySelector and removed
     * on confirm or cancel.
     */
    private final Map<UUID, ShopItem> selectingItem = new HashMap<>();
    /**
     * Current quantity in the selector. openQuantitySelector reads it but does not reset it, so a
     * player who closes the selector without confirm or cancel starts the next selector, even for
     * another item, at the old quantity.
     */
    private final Map<UUID, Integer> selectingAmount = new HashMap<>();
    
    /**
     * Loads everything at once, so the plugin's data folder and bundled resources must be
     * reachable when the manager is built.
     */
    public ShopManager(Orbinomy plugin) {
        this.plugin = plugin;
        loadShop();
    }
    
    /**
     * Clears the three maps first, so a reload replaces the data instead of merging it. The
     * selector maps are not cleared, so a player mid-selection keeps a ShopItem object from the
     * previous load.
     */
    public void loadShop() {
        categories.clear();
        sections.clear();
        materialPrices.clear();
        
        File shopsDir = new File(plugin.getDataFolder(), "shops");
        File sectionsDir = new File(plugin.getDataFolder(), "sections");
        
        // The result of mkdirs is not checked; if a folder cannot be made, listFiles later returns
        // null and that part of the shop loads empty.
        if (!shopsDir.exists()) {
            shopsDir.mkdirs();
        }
        if (!sectionsDir.exists()) {
            sectionsDir.mkdirs();
        }

        // Only files missing from disk are written, so edited copies survive each reload.
        copyDefaults();

        // The same missing-only rule applies; if the jar lacks this resource the exception is
        // swallowed and nothing is written.
        saveResource("shops/v1_21_Shops.yml");
        saveResource("sections/v1_21_Shops.yml");
        
        // Sections and categories fill separate maps and do not read each other, so their order
        // here changes nothing.
        loadSections();

        loadCategories();
        
        plugin.getLogger().info("Loaded " + categories.size() + " shop categories with " + 
                               categories.values().stream().mapToInt(c -> c.items.size()).sum() + " items");
    }

    private void copyDefaults() {
        // Each name is saved under both shops/ and sections/, so every bundled category also gets
        // a section icon with the matching id.
        String[] shops = {
            "Blocks.yml", "Decoration.yml", "Dyes.yml", "Enchanting.yml", "Farming.yml", "Food.yml",
            "Miscellaneous.yml", "Mobs.yml", "Music.yml", "Ores.yml", "Potions.yml", "Redstone.yml",
            "SpawnEggs.yml", "Spawners.yml", "Trims.yml", "Workstations.yml", "Z_EverythingElse.yml"
        };
        for (String shop : shops) {
            saveResource("shops/" + shop);
            saveResource("sections/" + shop);
        }
    }
    
    /**
     * Skips files that already exist. plugin.saveResource throws when the path is not in the jar,
     * and that is caught and ignored, so a missing default fails silently.
     */
    private void saveResource(String path) {
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try {
                plugin.saveResource(path, false);
            } catch (Exception ignored) {
            }
        }
    }
    
    private void loadSections() {
        File sectionsDir = new File(plugin.getDataFolder(), "sections");
        // listFiles returns null when the path is not a readable directory; then no sections load
        // and the main menu shows only borders and the info item.
        File[] files = sectionsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        
        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            // replace removes every ".yml" in the name, not only the suffix, so "a.yml.yml"
            // becomes "a".
            String id = file.getName().replace(".yml", "");
            
            // Only an explicit enable: false skips the file; a missing key counts as enabled.
            if (config.contains("enable") && !config.getBoolean("enable")) {
                continue;
            }
            
            CategorySection section = new CategorySection();
            section.id = id;
            // Raw slot in the 54-slot main menu, default 0. Icons are placed after the border
            // rows, so a slot in 0–8 or 45–53 replaces a pane, but slot 49 is overwritten
            // afterwards by the info star.
            section.slot = config.getInt("slot", 0);
            // Capitalises only the first letter, e.g. id "SpawnEggs" gives "Spawneggs", used when
            // the file has no title.
            String defaultTitle = id.substring(0, 1).toUpperCase() + id.substring(1).toLowerCase();
            section.title = TextUtil.color(config.getString("title", "&6" + defaultTitle));
            section.hidden = config.getBoolean("hidden", false);
            
            // "item" takes priority; "section-item" is read only when "item" is absent.
            ConfigurationSection itemSec = config.getConfigurationSection("item");
            if (itemSec == null) {
                itemSec = config.getConfigurationSection("section-item");
            }
            
            if (itemSec != null) {
                try {
                    // valueOf needs the exact enum name, so a lower-case or unknown material
                    // throws and the catch below leaves a plain chest with no custom name or lore.
                    Material mat = Material.valueOf(itemSec.getString("material", "CHEST"));
                    section.icon = new ItemStack(mat);
                    ItemMeta meta = section.icon.getItemMeta();
                    if (meta != null) {
                        // Name falls back from displayname to name to the section title.
                        String dName = itemSec.getString("displayname", itemSec.getString("name", section.title));
                        meta.setDisplayName(TextUtil.color(dName));
                        
                        List<String> lore = new ArrayList<>();
                        for (String line : itemSec.getStringList("lore")) {
                            lore.add(TextUtil.color(line));
                        }
                        meta.setLore(lore);
                        // Hides the attribute and enchantment lines on the icon's tooltip.
                        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
                        section.icon.setItemMeta(meta);
                    }
                } catch (Exception e) {
                    section.icon = new ItemStack(Material.CHEST);
                }
            } else {
                section.icon = new ItemStack(Material.CHEST);
            }
            
            sections.put(id, section);
        }
    }
    
    /**
     * Builds one ShopCategory per .yml file in shops/, also filling materialPrices, and adds the
     * category even when the file has no pages.
     */
    private void loadCategories() {
        File shopsDir = new File(plugin.getDataFolder(), "shops");
        File[] files = shopsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        
        if (files == null) {
            return;
        }
        
        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            String id = file.getName().replace(".yml", "");
            
            ShopCategory category = new ShopCategory();
            category.id = id;
            
            // Used only when shop.title is missing, e.g. "Z_EverythingElse" gives the title suffix
            // "Z EverythingElse".
            String defaultTitle = id.replace("_", " ");
            // This title also identifies the category's menu in onClick, which matches by
            // "contains" on the uncoloured text, so a category whose plain title sits inside
            // another's can capture clicks meant for it.
            category.title = TextUtil.color(config.getString("shop.title", "&8&lCategories &8» &6&l" + defaultTitle));
            category.rows = config.getInt("shop.gui-rows", 6);
            
            ConfigurationSection pages = config.getConfigurationSection("pages");
            if (pages != null) {
                // Every page's items are appended to one list in key order, so the YAML page split
                // is flattened; openCategory re-paginates that list 45 items per menu page.
                for (String pageKey : pages.getKeys(false)) {
                    ConfigurationSection itemsSec = pages.getConfigurationSection(pageKey + ".items");
                    if (itemsSec == null) continue;
                    
                    for (String itemKey : itemsSec.getKeys(false)) {
                        ConfigurationSection itemConfig = itemsSec.getConfigurationSection(itemKey);
                        if (itemConfig == null) continue;
                        
                        try {
                            ShopItem item = new ShopItem();
                            // An unknown material name throws and the outer catch skips only this
                            // item, with a warning.
                            item.material = Material.valueOf(itemConfig.getString("material", "STONE"));
                            // -1 is the "not offered" marker; buyItem and sellItem treat any value
                            // at or below zero as unavailable.
                            item.buyPrice = itemConfig.getDouble("buy", -1);
                            item.sellPrice = itemConfig.getDouble("sell", -1);
                            // Sets the amount of the displayed stack; buyItem overrides the amount
                            // on each stack it gives, so this does not change how many are bought
                            // per unit of price.
                            item.amount = itemConfig.getInt("stack-size", 1);
                            
                            // Falls back from displayname to name to the formatted material, e.g.
                            // ENCHANTED_BOOK becomes "Enchanted Book", which getRawItemStack later
                            // swaps for a generated name.
                            String displayName = itemConfig.getString("displayname", itemConfig.getString("name", formatName(item.material)));
                            item.name = TextUtil.color(displayName);
                            
                            // Stored uncoloured; buildItemStack colours each line when the listing
                            // is drawn.
                            if (itemConfig.contains("lore")) {
                                item.customLore = itemConfig.getStringList("lore");
                            }

                            if (itemConfig.contains("enchantments")) {
                                // Each entry is "NAME" or "NAME:LEVEL", e.g. "sharpness:3" gives
                                // level 3 of the enchantment named SHARPNESS. Unknown names are
                                // skipped, but a non-numeric level throws and the outer catch
                                // drops the whole item.
                                List<String> enchantList = itemConfig.getStringList("enchantments");
                                for (String encRaw : enchantList) {
                                    String[] split = encRaw.split(":");
                                    Enchantment enc = Enchantment.getByName(split[0].toUpperCase());
                                    if (enc != null) {
                                        int level = split.length > 1 ? Integer.parseInt(split[1]) : 1;
                                        item.enchants.put(enc, level);
                                    }
                                }
                            }

                            if (itemConfig.contains("spawnertype")) {
                                try {
                                    // An unknown entity name is ignored and the item still loads
                                    // with no spawner type.
                                    item.spawnerType = EntityType.valueOf(itemConfig.getString("spawnertype").toUpperCase());
                                } catch(Exception ignored){}
                            }

                            if (itemConfig.contains("potiontypes")) {
                                List<String> pTypes = itemConfig.getStringList("potiontypes");
                                if (!pTypes.isEmpty()) {
                                    // Only the first listed potion type is kept, lower-cased;
                                    // getRawItemStack upper-cases it again.
                                    item.potionData = pTypes.get(0).toLowerCase(); 
                                }
                            }
                            
                            // Zero or negative sell values stay out of the table, leaving that
                            // material to getSellPrice's fallback prices.
                            if (item.sellPrice > 0) {
                                materialPrices.put(item.material, item.sellPrice);
                            }
                            
                            category.items.add(item);
                        } catch (Exception e) {
                            // Any failure in this item's block skips just this item; the rest of
                            // the page and file still load.
                            plugin.getLogger().warning("Failed to load item " + itemKey + " in " + id);
                        }
                    }
                }
            }
            
            categories.put(id, category);
        }
    }
    
    /**
     * Turns an enum name into words, e.g. DIAMOND_SWORD gives "Diamond Sword"; empty pieces from
     * double underscores are skipped and trim drops the trailing space.
     */
    private String formatName(Material mat) {
        String name = mat.name().replace("_", " ");
        StringBuilder result = new StringBuilder();
        for (String word : name.split(" ")) {
            if (word.length() > 0) {
                result.append(Character.toUpperCase(word.charAt(0)))
                      .append(word.substring(1).toLowerCase())
                      .append(" ");
            }
        }
        return result.toString().trim();
    }
    
    /**
     * Builds the 54-slot main menu. Its title contains "⚡ SHOP", which onClick tests on the raw
     * title, so the two must be changed together.
     */
    public void openShop(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, 
            TextUtil.color("&8&l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550 &6\u26a1 SHOP &8&l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557") 
        );
        
        // Three panes reused by index; the same ItemStack objects go into several slots.
        ItemStack[] borderColors = {
            createBorder(Material.CYAN_STAINED_GLASS_PANE, "&b&l╣"),
            createBorder(Material.LIGHT_BLUE_STAINED_GLASS_PANE, "&9&l╣"),
            createBorder(Material.BLUE_STAINED_GLASS_PANE, "&1&l╣")
        };
        
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.5f, 1.2f);
        
        // i % 3 cycles the three colours across the top row; the bottom row uses the same rule,
        // and 45 % 3 is 0, so both rows start with the same colour.
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, borderColors[i % 3]);
        }

        for (int i = 45; i < 54; i++) {
            inv.setItem(i, borderColors[i % 3]);
        }
        
        // Hidden sections and slots of 54 or more are left out of the menu.
        for (CategorySection section : sections.values()) {
            if (!section.hidden && section.slot < 54) {
                inv.setItem(section.slot, section.icon);
            }
        }

        ItemStack info = new ItemStack(Material.NETHER_STAR);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName(TextUtil.color("&e&l⚡ &6&lSHOP INFORMATION &e&l⚡"));
            List<String> lore = new ArrayList<>();
            lore.add(TextUtil.color("&8\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
            // The balance is read once when the menu opens and does not update while it stays
            // open.
            lore.add(TextUtil.color("&7│ Balance: &a&l$" + String.format("%.2f", Orbinomy.getEconomy().getBalance(player))));
            lore.add(TextUtil.color("&8\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));
            lore.add(TextUtil.color("&7│ &e⬐ &6BUY  &8→ &fLeft Click"));
            lore.add(TextUtil.color("&7│ &e⬑ &cSELL &8→ &fRight Click"));
            // The multiplier comes from the plugin's sell manager and is printed as a raw double.
            double multiplier = plugin.getSellManager().calculateMultiplier(player);
            lore.add(TextUtil.color("&7│ &bMultiplier: &f" + multiplier + "x"));
            
            String rank = "Default";
            // The primary-group placeholder is resolved only when PlaceholderAPI is loaded; if it
            // comes back unchanged, no expansion filled it and "Default" is shown.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                rank = PlaceholderAPI.setPlaceholders(player, "%luckperms_primary_group_name%");
                if (rank.equals("%luckperms_primary_group_name%")) rank = "Default";
            }
            
            lore.add(TextUtil.color("&7│ &dRank: &f" + rank));
            lore.add(TextUtil.color("&8\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
            lore.add("");
            lore.add(TextUtil.color("&d&o1000+ items available!"));
            infoMeta.setLore(lore);
            infoMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            info.setItemMeta(infoMeta);
        }
        // Placed after the section icons, so it replaces any section configured for slot 49.
        inv.setItem(49, info);
        
        player.openInventory(inv);
    }
    
    /**
     * Pane with only a coloured name, used to fill the main menu's top and bottom rows.
     */
    private ItemStack createBorder(Material material, String symbol) {
        ItemStack border = new ItemStack(material);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(TextUtil.color(symbol));
            border.setItemMeta(meta);
        }
        return border;
    }
    
    /**
     * page is zero-based while the title shows page + 1 as "(Page N)"; onClick parses that number
     * back to find the page and to recognise the menu.
     */
    public void openCategory(Player player, String categoryId, int page) {
        ShopCategory category = categories.get(categoryId);
        if (category == null) return;
        
        // category.title is already coloured; passing it through color again also handles the
        // appended "&7".
        Inventory inv = Bukkit.createInventory(null, 54, 
            TextUtil.color(category.title + " &7(Page " + (page + 1) + ")")
        );
        
        int itemsPerPage = 45;
        // E.g. page 1 covers list indices 45 up to 89, clipped to the list size by endIndex.
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, category.items.size());
        
        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            ShopItem item = category.items.get(i);
            // Items always fill slots from 0, so slot s on page p holds index p * 45 + s, the rule
            // onClick uses to map a click back.
            inv.setItem(slot++, item.buildItemStack(player));
        }
        
        ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        if (borderMeta != null) {
            borderMeta.setDisplayName(" ");
            border.setItemMeta(borderMeta);
        }
        // The bottom row is filled first, then slots 45, 48 and 50 are replaced by the controls.
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, border);
        }
        
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            backMeta.setDisplayName(TextUtil.color("&c← BACK TO MENU"));
            back.setItemMeta(backMeta);
        }
        inv.setItem(45, back);
        
        // No previous button on the first page, so slot 48 stays a pane there.
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.SPECTRAL_ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            if (prevMeta != null) {
                prevMeta.setDisplayName(TextUtil.color("&e← Previous Page"));
                prev.setItemMeta(prevMeta);
            }
            inv.setItem(48, prev);
        }
        
        // A next button appears only when items remain past this page; e.g. 90 items show it on
        // page 0 but not on page 1.
        if (endIndex < category.items.size()) {
            ItemStack next = new ItemStack(Material.SPECTRAL_ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName(TextUtil.color("&eNext Page →"));
                next.setItemMeta(nextMeta);
            }
            inv.setItem(50, next);
        }
        
        player.openInventory(inv);
    }
    
    /**
     * Every inventory click is checked here. Only the shop's own menus, told by their titles (the
     * main menu, a category page or the selector), have their clicks cancelled, including clicks in
     * the player's own inventory while one of them is open.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();
        // The raw title still holds the section-sign colour codes the menus were built with.
        String title = e.getView().getTitle();
        
        // Removes colour codes so the title checks below work on plain text.
        String cleanTitle = ChatColor.stripColor(TextUtil.color(title));

        // The main menu is known by its raw title, the selector by its stripped prefix, and a
        // category page by the stripped category title followed by " (Page ", exactly what
        // openCategory writes.
        boolean isShopGui = title.contains("⚡ SHOP") || cleanTitle.startsWith("BUYING » ")
                || categories.values().stream().anyMatch(cat -> cleanTitle.startsWith(ChatColor.stripColor(cat.title) + " (Page "));
        
        if (!isShopGui) return;
        
        // Cancelled before any routing, so items cannot be taken from a shop menu even when the
        // click matches no button.
        e.setCancelled(true);

        // The sound plays on every selector click, including the filler glass and the display
        // item.
        if (cleanTitle.startsWith("BUYING » ")) {
            handleQuantitySelectorClicks(player, e);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            return;
        }

        ItemStack clicked = e.getCurrentItem();
        // Empty slots do nothing beyond the cancel above.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // This checks the raw title. The raw slot is compared with section slots, so a click in the
        // player's own inventory, whose raw slots come after the menu's, opens nothing.
        if (title.contains("⚡ SHOP")) {
            // A click on a main-menu slot that matches no section, such as a border or the info
            // star, just returns.
            for (Map.Entry<String, CategorySection> entry : sections.entrySet()) {
                if (entry.getValue().slot == e.getRawSlot()) {
                    openCategory(player, entry.getKey(), 0);
                    return;
                }
            }
            return;
        }

        Material type = clicked.getType();
        
        // ARROW in slot 45 and SPECTRAL_ARROW in slot 48 or 50 are the page controls. Elsewhere
        // they are listings and open the selector like any other item.
        if (type == Material.ARROW && e.getRawSlot() == 45) {
            openShop(player);
            return;
        }
        
        if (type == Material.SPECTRAL_ARROW && (e.getRawSlot() == 48 || e.getRawSlot() == 50)) {
            // The category is found again by "contains" on the stripped title; the first match in
            // map order wins, and no match ends the click.
            String categoryName = "";
            String strippedTitle = ChatColor.stripColor(title);
            
            for (ShopCategory cat : categories.values()) {
                String strippedCatTitle = ChatColor.stripColor(cat.title);
                if (strippedTitle.contains(strippedCatTitle)) {
                    categoryName = cat.id;
                    break;
                }
            }
            
            if (categoryName.isEmpty()) return;
            
            // E.g. "Ores (Page 3)" splits into " 3)", keeps only digits "3", and gives page 2. If
            // parsing fails, page 0 is used.
            int currentPage = 0;
            if (strippedTitle.contains("Page")) {
                try {
                    String[] parts = strippedTitle.split("Page");
                    if (parts.length > 1) {
                        currentPage = Integer.parseInt(parts[1].replaceAll("[^0-9]", "")) - 1;
                    }
                } catch (Exception ex) { }
            }
            
            // The next button's name holds "Next" and the previous one's does not, so any other
            // spectral arrow in those slots counts as "previous".
            if (clicked.getItemMeta().getDisplayName().contains("Next")) {
                openCategory(player, categoryName, currentPage + 1);
            } else {
                openCategory(player, categoryName, currentPage - 1);
            }
            return;
        }
        
        String strippedTitle = ChatColor.stripColor(title);
        // Same title match as for the page buttons; the first category whose plain title appears
        // in the menu title handles the click.
        for (Map.Entry<String, ShopCategory> catEntry : categories.entrySet()) {
            ShopCategory category = catEntry.getValue();
            
            String strippedCatTitle = ChatColor.stripColor(category.title);
            if (strippedTitle.contains(strippedCatTitle)) {
                int page = 0;
                if (strippedTitle.contains("Page")) {
                    String[] parts = strippedTitle.split("Page");
                    if (parts.length > 1) {
                        try {
                            page = Integer.parseInt(parts[1].trim().replaceAll("[^0-9]", "")) - 1;
                        } catch (Exception ignored) {}
                    }
                }
                
                int itemsPerPage = 45;
                // Maps the clicked slot back to the flat item list, e.g. page 1, slot 4 gives item
                // 49. This must match the layout in openCategory, where only the first 45 raw slots
                // hold items, not the bottom row or the player's own inventory.
                int actualIndex = (page * itemsPerPage) + e.getSlot();
                
                // The raw-slot limit drops clicks on the bottom row and in the player's own
                // inventory, whose getSlot values can also be below 45.
                if (e.getRawSlot() < itemsPerPage && actualIndex >= 0 && actualIndex < category.items.size()) {
                    ShopItem item = category.items.get(actualIndex);
                    
                    // Left click starts a purchase and right click sells, as the info item lists.
                    if (e.isLeftClick()) {
                        openQuantitySelector(player, item);
                    } else if (e.isRightClick()) {
                        sellItem(player, item);
                    }
                }
                // Returns after the first matching category even when the click hit no listing.
                return;
            }
        }
    }

    /**
     * Handles the BUYING menu. It routes by dye type in slots 21 and 23 for confirm and cancel,
     * and by display-name text for the step buttons.
     */
    private void handleQuantitySelectorClicks(Player player, InventoryClickEvent e) {
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        UUID uuid = player.getUniqueId();
        ShopItem item = selectingItem.get(uuid);
        // With no stored listing for this player, the click does nothing.
        if (item == null) return;
        
        // Defaults to 1 when no quantity was stored yet.
        int current = selectingAmount.getOrDefault(uuid, 1);
        
        // Buys before clearing the state, so buyItem gets the current quantity; the state is
        // cleared even when the purchase is refused.
        if (clicked.getType() == Material.LIME_DYE && e.getRawSlot() == 21) {
            buyItem(player, item, current);
            player.closeInventory();
            selectingItem.remove(uuid);
            selectingAmount.remove(uuid);
            return;
        }
        
        // Cancel returns to the main menu, and opening it replaces the selector view.
        if (clicked.getType() == Material.RED_DYE && e.getRawSlot() == 23) {
            openShop(player);
            selectingItem.remove(uuid);
            selectingAmount.remove(uuid);
            return;
        }

        // Longer labels first, since "+16" also contains "+1" and "-16" contains "-1"
        String dName = clicked.getItemMeta().getDisplayName();
        if (dName.contains("+16")) current += 16;
        else if (dName.contains("+64")) current += 64;
        else if (dName.contains("+1")) current += 1;
        else if (dName.contains("-16")) current -= 16;
        else if (dName.contains("-1")) current -= 1;
        else if (dName.contains("RESET")) current = 1;
        
        // Clamps to 1–640, ten stacks of 64; e.g. 630 plus 16 gives 646, stored as 640. Clicks
        // that match no label leave the amount as it was.
        if (current < 1) current = 1;
        if (current > 640) current = 640; 
        
        selectingAmount.put(uuid, current);

        // Redraws inside the inventory that is already open instead of opening a new one.
        updateQuantitySelector(e.getInventory(), item, current);
    }
    
    /**
     * Total is buyPrice times amount, e.g. 2.5 × 20 shows $50.00; with a buy price of -1 the total
     * is negative because nothing is checked here.
     */
    private void updateQuantitySelector(Inventory inv, ShopItem item, int amount) {
        double totalPrice = item.buyPrice * amount;

        ItemStack display = item.getRawItemStack().clone();
        // One stack can show at most 64, so larger quantities appear only in the lore.
        display.setAmount(Math.min(amount, 64));
        ItemMeta meta = display.getItemMeta();
        
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(TextUtil.color("&7Quantity: &e" + amount));
        lore.add(TextUtil.color("&7Total Price: &a$" + String.format("%.2f", totalPrice)));
        lore.add("");
        lore.add(TextUtil.color("&e&oPrice updates instantly!"));
        
        meta.setLore(lore);
        display.setItemMeta(meta);
        inv.setItem(13, display);
        
        // Reuses the confirm button already in slot 21, so this only works on a menu built by
        // openQuantitySelector; only its lore is replaced.
        ItemStack confirm = inv.getItem(21);
        ItemMeta cm = confirm.getItemMeta();
        cm.setLore(Collections.singletonList(TextUtil.color("&7Total: &a$" + String.format("%.2f", totalPrice))));
        confirm.setItemMeta(cm);
        inv.setItem(21, confirm);
    }

    /**
     * Builds the 27-slot selector: step buttons on the left and right of the display item in slot
     * 13, confirm in 21 and cancel in 23.
     */
    private void openQuantitySelector(Player player, ShopItem item) {
        UUID uuid = player.getUniqueId();
        selectingItem.put(uuid, item);
        // Reuses a leftover quantity from an earlier selector if the player still has one.
        int amount = selectingAmount.getOrDefault(uuid, 1); 
        
        double totalPrice = item.buyPrice * amount;
        
        // The stripped title must start with "BUYING » " for onClick to route clicks here;
        // item.name is already coloured.
        Inventory inv = Bukkit.createInventory(null, 27, TextUtil.color("&8&lBUYING » &6&l" + item.name));
        
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta(); gm.setDisplayName(" "); glass.setItemMeta(gm);
        // Every slot gets the same glass stack first, and the buttons below replace some of them.
        for(int i=0; i<27; i++) inv.setItem(i, glass);

        // Buttons are told apart by the text of their names, so a relabel must keep the "+1",
        // "+16", "+64", "-1", "-16" and "RESET" substrings.
        inv.setItem(10, createGuiItem(Material.ARROW, "&a&l+1", "&7Click to add 1"));
        inv.setItem(11, createGuiItem(Material.ARROW, "&a&l+16", "&7Click to add 16"));
        inv.setItem(12, createGuiItem(Material.ARROW, "&a&l+64", "&7Click to add 64"));
        
        ItemStack display = item.getRawItemStack().clone();
        display.setAmount(Math.min(amount, 64));
        ItemMeta meta = display.getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(TextUtil.color("&7Quantity: &e" + amount));
        lore.add(TextUtil.color("&7Total Price: &a$" + String.format("%.2f", totalPrice)));
        lore.add("");
        lore.add(TextUtil.color("&e&oPrice updates instantly!"));
        meta.setLore(lore);
        display.setItemMeta(meta);
        inv.setItem(13, display);
        
        inv.setItem(14, createGuiItem(Material.FEATHER, "&c&l-1", "&7Click to remove 1"));
        inv.setItem(15, createGuiItem(Material.FEATHER, "&c&l-16", "&7Click to remove 16"));
        inv.setItem(16, createGuiItem(Material.BARRIER, "&f&lRESET", "&7Click to reset to 1"));

        // Lime dye in 21 and red dye in 23 are the exact type and slot pairs
        // handleQuantitySelectorClicks checks.
        inv.setItem(21, createGuiItem(Material.LIME_DYE, "&a&lCONFIRM PURCHASE", "&7Total: &a$" + String.format("%.2f", totalPrice)));
        inv.setItem(23, createGuiItem(Material.RED_DYE, "&c&lCANCEL", "&7Back to shop"));
        
        player.openInventory(inv);
    }
    
    private ItemStack createGuiItem(Material mat, String name, String loreLine) {
        ItemStack is = new ItemStack(mat);
        ItemMeta meta = is.getItemMeta();
        meta.setDisplayName(TextUtil.color(name));
        meta.setLore(Collections.singletonList(TextUtil.color(loreLine)));
        is.setItemMeta(meta);
        return is;
    }
    
    /**
     * Gives the items in stacks of up to 64 and charges only for what fit in the inventory.
     */
    private void buyItem(Player player, ShopItem item, int quantity) {
        double totalPrice = item.buyPrice * quantity;

        // A buy price at or below zero means the listing is not for sale; the total above is
        // computed but not used then.
        if (item.buyPrice <= 0) {
            player.sendMessage(TextUtil.color("&cThis item cannot be purchased!"));
            return;
        }
        
        double balance = Orbinomy.getEconomy().getBalance(player);
        // The balance must cover the full quantity even though only the delivered part is charged.
        if (balance < totalPrice) {
            player.sendMessage(TextUtil.color("&cInsufficient funds! Need $" + 
                String.format("%.2f", totalPrice - balance) + " more."));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.5f);
            return;
        }

        int totalGiven = 0;
        int remaining = quantity;
        
        // E.g. 150 gives stacks of 64, 64 and 22. If only 40 of the second stack fit, totalGiven
        // is 104, the loop stops and 104 units are charged.
        while (remaining > 0) {
            int toGive = Math.min(remaining, 64); 
            ItemStack purchaseItem = item.getRawItemStack().clone(); 
            purchaseItem.setAmount(toGive);

            // addItem keeps whatever fits and returns the rest keyed by argument index, so the
            // leftover counts are summed.
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(purchaseItem);

            int notGiven = 0;
            for (ItemStack left : leftover.values()) {
                notGiven += left.getAmount();
            }
            
            int actuallyGiven = toGive - notGiven;
            totalGiven += actuallyGiven;
            // remaining drops by the full stack, but a partial stack always ends the loop through
            // the break below.
            remaining -= toGive;

            if (notGiven > 0) {
                player.sendMessage(TextUtil.color("&cInventory full! Some items could not be given."));
                break; 
            }
        }

        if (totalGiven > 0) {
            // The cost is recomputed from the delivered count, so a full inventory costs nothing
            // and only plays the error sound.
            double finalCost = item.buyPrice * totalGiven;
            Orbinomy.getEconomy().withdrawPlayer(player, finalCost);
            
            player.sendMessage(TextUtil.color("&a✓ PURCHASED &e" + totalGiven + "x &7" + item.name + " &7for &a$" + 
                String.format("%.2f", finalCost)));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
            
            plugin.logTransaction("BUY: " + player.getName() + " bought " + totalGiven + "x " + 
                                 item.material + " for $" + finalCost);
        } else {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.5f);
        }
    }
    
    /**
     * Price of a whole stack: table price or fallback, times the amount, plus enchant bonuses,
     * then scaled by remaining durability. E.g. an unlisted DIAMOND_SWORD gets 10.0, plus 300 for
     * a level 3 enchant, giving 310; with 781 damage of 1561 it falls to about 154.90.
     */
    public double getSellPrice(ItemStack is) {
        if (is == null || is.getType() == Material.AIR) return 0;
        
        Material mat = is.getType();
        
        // The table holds only positive prices from the shop files, so a missing material reads as
        // 0.0 and takes the fallbacks below.
        double basePrice = materialPrices.getOrDefault(mat, 0.0);
        
        // The fallbacks are always positive, so any non-air stack gets a price above zero unless
        // durability brings it down to zero.
        if (basePrice <= 0) {
            if (mat.isBlock()) {
                basePrice = 0.1;
            } else {
                basePrice = 0.05;
            }
            
            String name = mat.name();
            // Tested on the enum name, so any material whose name contains these words, including
            // ORE inside a longer word, gets the higher fallback.
            if (name.contains("ORE") || name.contains("DIAMOND") || name.contains("NETHERITE")) {
                basePrice = 10.0;
            } else if (name.contains("TEMPLATE") || name.contains("SHERD")) {
                basePrice = 50.0;
            }
        }
        
        double finalPrice = basePrice * is.getAmount();
        
        // Each enchantment adds level × 100 per item in the stack, before the durability scaling.
        if (is.hasItemMeta() && is.getItemMeta().hasEnchants()) {
            for (Map.Entry<Enchantment, Integer> entry : is.getItemMeta().getEnchants().entrySet()) {
                finalPrice += (entry.getValue() * 100 * is.getAmount()); 
            }
        }
        
        // Items whose material has no durability are skipped; at full damage the factor is 0 and
        // the stack is worth nothing.
        if (is.hasItemMeta() && is.getItemMeta() instanceof Damageable) {
            Damageable damageable = (Damageable) is.getItemMeta();
            if (mat.getMaxDurability() > 0) {
                double durabilityPercent = 1.0 - ((double) damageable.getDamage() / mat.getMaxDurability());
                finalPrice *= durabilityPercent;
            }
        }
        
        return finalPrice;
    }
    
    /**
     * Sells every stack of the listing's material in the player's inventory, with meta and wear
     * counted by getSellPrice.
     */
    public void sellItem(Player player, ShopItem item) {
        // The listing's own sell value only decides whether selling is allowed; the payout comes
        // from getSellPrice, which reads the table and may hold another listing's price for the
        // same material.
        if (item.sellPrice <= 0) {
            player.sendMessage(TextUtil.color("&cThis item cannot be sold!"));
            return;
        }
        
        int count = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() == item.material) {
                count += stack.getAmount();
            }
        }
        
        if (count == 0) {
            player.sendMessage(TextUtil.color("&cYou don't have any " + item.name + "!"));
            return;
        }
        
        double total = 0;

        // Stacks are removed as they are priced, and the money is paid after the loop.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack is = player.getInventory().getItem(i);
            if (is != null && is.getType() == item.material) {

                total += getSellPrice(is);
                player.getInventory().setItem(i, null);
            }
        }
        
        // The message reports the count from the first pass, and the payout is the sum of the
        // per-stack prices.
        Orbinomy.getEconomy().depositPlayer(player, total);
        player.sendMessage(TextUtil.color("&a✓ SOLD &e" + count + "x &e" + item.name + " &7for &a$" + 
            String.format("%.2f", total)));
        
        plugin.logTransaction("SELL: " + player.getName() + " sold " + count + "x " + 
                             item.material + " for $" + total);
    }
    
    /**
     * Sells every stack that getSellPrice prices above zero, which because of its fallbacks covers
     * almost any item.
     */
    public void sellInventory(Player player) {
        double total = 0;
        int itemsSold = 0;
        
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack is = player.getInventory().getItem(i);
            if (is != null && is.getType() != Material.AIR) {
                double price = getSellPrice(is);
                // Zero-priced stacks stay in the inventory and are not counted.
                if (price > 0) {
                    total += price;
                    itemsSold += is.getAmount();
                    player.getInventory().setItem(i, null);
                }
            }
        }
        
        if (total > 0) {
            Orbinomy.getEconomy().depositPlayer(player, total);
            player.sendMessage(TextUtil.color("&a✓ SOLD ALL &7(" + itemsSold + " items) for &a$" + 
                String.format("%.2f", total)));
            
            plugin.logTransaction("SELLALL: " + player.getName() + " sold everything for $" + total);
        } else {
            player.sendMessage(TextUtil.color("&cNothing in your inventory can be sold!"));
        }
    }
    
    /**
     * Sells the whole main-hand stack at getSellPrice.
     */
    public void sellHand(Player player) {
        ItemStack is = player.getInventory().getItemInMainHand();
        if (is == null || is.getType() == Material.AIR) {
            player.sendMessage(TextUtil.color("&cYou aren't holding anything!"));
            return;
        }
        
        double price = getSellPrice(is);
        if (price <= 0) {
            player.sendMessage(TextUtil.color("&cThis item cannot be sold!"));
            return;
        }
        
        Orbinomy.getEconomy().depositPlayer(player, price);
        player.sendMessage(TextUtil.color("&a✓ SOLD Hand &7for &a$" + String.format("%.2f", price)));
        
        plugin.logTransaction("SELLHAND: " + player.getName() + " sold " + is.getType() + " for $" + price);
        
        // The hand is cleared after paying and logging, so the log line can still read the item
        // type.
        player.getInventory().setItemInMainHand(null);
    }
    
    /**
     * Main-menu icon data from one sections file.
     */
    static class CategorySection {
        String id;
        int slot;
        String title;
        boolean hidden;
        ItemStack icon;
    }
    
    /**
     * One shops file: its title, the unused row count and the flat item list.
     */
    static class ShopCategory {
        String id;
        String title;
        int rows;
        List<ShopItem> items = new ArrayList<>();
    }
    
    /**
     * One listing, shared by reference with the selector maps; updateBuyPrice changes buyPrice in
     * place.
     */
    static class ShopItem {
        Material material;
        String name;
        int amount;
        double buyPrice;
        double sellPrice;

        List<String> customLore;
        Map<Enchantment, Integer> enchants = new HashMap<>();
        /**
         * Set only for spawners and applied only when the material is SPAWNER.
         */
        EntityType spawnerType = null;
        String potionData = null;

        /**
         * Builds the plain stack for a listing: enchants, spawner type, potion base type, and a
         * name prefixed "&f". buildItemStack drops the name's first two characters, which it takes
         * to be that prefix.
         */
        ItemStack getRawItemStack() {
            ItemStack is = new ItemStack(material, amount);
            ItemMeta meta = is.getItemMeta();
            if (meta == null) return is;

            // Enchanted books store their enchantments rather than wearing them; the true flag
            // allows levels above the normal maximum.
            if (material == Material.ENCHANTED_BOOK && !enchants.isEmpty()) {
                EnchantmentStorageMeta esm = (EnchantmentStorageMeta) meta;
                for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                    esm.addStoredEnchant(entry.getKey(), entry.getValue(), true);
                }
            } else if (!enchants.isEmpty()) {
                for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                    meta.addEnchant(entry.getKey(), entry.getValue(), true);
                }
            }

            // The block state is edited and then set back on the meta so the spawned type is kept.
            if (material == Material.SPAWNER && spawnerType != null) {
                BlockStateMeta bsm = (BlockStateMeta) meta;
                if (bsm.getBlockState() instanceof CreatureSpawner) {
                    CreatureSpawner cs = (CreatureSpawner) bsm.getBlockState();
                    cs.setSpawnedType(spawnerType);
                    bsm.setBlockState(cs);
                }
            }

            // The exact type name is tried first; if it fails, a LONG_ or STRONG_ prefix is
            // dropped, e.g. "strong_foo" falls back to FOO; other failures leave the potion's base
            // type unchanged.
            if (meta instanceof PotionMeta && potionData != null) {
                PotionMeta pm = (PotionMeta) meta;
                try {
                    pm.setBasePotionType(PotionType.valueOf(potionData.toUpperCase()));
                } catch (Exception e) {
                    try {
                        String pTypeStr = potionData.toUpperCase();
                        if (pTypeStr.startsWith("LONG_")) pm.setBasePotionType(PotionType.valueOf(pTypeStr.replace("LONG_", "")));
                        else if (pTypeStr.startsWith("STRONG_")) pm.setBasePotionType(PotionType.valueOf(pTypeStr.replace("STRONG_", "")));
                    } catch(Exception ignored){}
                }
            }

            String dName = this.name;
            // Default names are replaced: an enchanted book with level 3 of SHARPNESS becomes
            // "Sharpness III", and a spawner named "Spawner" becomes e.g. "Zombie Spawner". For
            // books with several enchants, the first key of the HashMap names the item.
            if (material == Material.ENCHANTED_BOOK && !enchants.isEmpty() && (dName == null || dName.equalsIgnoreCase("Enchanted Book"))) {
                Enchantment e = enchants.keySet().iterator().next();
                dName = formatEnchantName(e) + " " + romanNumerals(enchants.get(e));
            } else if (material == Material.SPAWNER && spawnerType != null && (dName == null || dName.equalsIgnoreCase("Spawner"))) {
                dName = formatEntityName(spawnerType) + " Spawner";
            } else if (potionData != null && (dName == null || dName.contains("potion") || dName.contains("Potion"))) {
                dName = capitalize(potionData.replace("_", " ")) + (material == Material.SPLASH_POTION ? " Splash" : "") + " Potion";
            }

            meta.setDisplayName(TextUtil.color("&f" + dName));
            is.setItemMeta(meta);
            return is;
        }

        /**
         * Listing as shown in a category page: yellow name, custom lore, a blank line, then a buy
         * line only when buyPrice is positive.
         */
        ItemStack buildItemStack(Player player) {
            ItemStack is = getRawItemStack();
            ItemMeta meta = is.getItemMeta();
            
            if (meta != null) {
                // Replaces the first two characters of the name with a yellow code.
                meta.setDisplayName(TextUtil.color("&e" + meta.getDisplayName().substring(2))); 
                
                List<String> lore = new ArrayList<>();

                if (customLore != null) {
                    for (String line : customLore) {
                        lore.add(TextUtil.color(line));
                    }
                }
                
                // The blank separator is added even when no buy line follows.
                lore.add("");
                if (buyPrice > 0) {
                    lore.add(TextUtil.color("&a\u1431 BUY: &2$" + String.format("%.2f", buyPrice)));
                    lore.add(TextUtil.color("&7Click to purchase"));
                }
                
                meta.setLore(lore);
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
                is.setItemMeta(meta);
            }
            
            return is;
        }

        private String formatEnchantName(Enchantment e) {
            String name = e.getName().replace("_", " ");
            return capitalize(name);
        }

        private String formatEntityName(EntityType type) {
            return capitalize(type.name().replace("_", " "));
        }

        /**
         * Capitalises each word and lower-cases the rest, e.g. "LONG FIRE RESISTANCE" gives "Long
         * Fire Resistance".
         */
        private String capitalize(String str) {
            StringBuilder result = new StringBuilder();
            for (String word : str.split(" ")) {
                if (!word.isEmpty()) {
                    result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase()).append(" ");
                }
            }
            return result.toString().trim();
        }

        /**
         * Levels 1–5 become numerals and others stay decimal, e.g. 10 gives "10".
         */
        private String romanNumerals(int n) {
            if (n == 1) return "I";
            if (n == 2) return "II";
            if (n == 3) return "III";
            if (n == 4) return "IV";
            if (n == 5) return "V";
            return String.valueOf(n);
        }
    }

    /**
     * Changes only the first listing of the material, in category order, then writes that
     * category's file and returns; other listings of the same material keep their prices.
     */
    public boolean updateBuyPrice(Material mat, double buyPrice) {
        for (Map.Entry<String, ShopCategory> entry : categories.entrySet()) {
            for (ShopItem item : entry.getValue().items) {
                if (item.material == mat) {
                    item.buyPrice = buyPrice;
                    saveToFile(entry.getKey(), mat, buyPrice, item.sellPrice);
                    return true; 
                }
            }
        }
        return false;
    }

    /**
     * Updates the first entry in the file whose material matches, ignoring case, writing back both
     * prices; a missing file or no match changes nothing.
     */
    private void saveToFile(String categoryId, Material mat, double buy, double sell) {
        File file = new File(plugin.getDataFolder(), "shops/" + categoryId + ".yml");
        if (!file.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection pages = config.getConfigurationSection("pages");
        if (pages == null) return;

        for (String pageKey : pages.getKeys(false)) {
            ConfigurationSection items = pages.getConfigurationSection(pageKey + ".items");
            if (items == null) continue;

            for (String itemKey : items.getKeys(false)) {
                String material = items.getString(itemKey + ".material");
                // The file entry is found by material alone, so with duplicates it may not be the
                // same entry as the listing changed in memory.
                if (material != null && material.equalsIgnoreCase(mat.name())) {
                    items.set(itemKey + ".buy", buy);
                    items.set(itemKey + ".sell", sell);
                    try {
                        config.save(file);
                    } catch (Exception e) {
                        plugin.getLogger().warning("Failed to save price update!");
                    }
                    return;
                }
            }
        }
    }

    /**
     * Always appends to page1. The key is "item" plus the first free number from the count + 1,
     * so an add after a removal never replaces an existing entry.
     */
    public boolean addItemToShop(String categoryId, Material material, double buy, double sell, int amount) {
        // The category file must already exist; this method never creates a new category.
        File file = new File(plugin.getDataFolder(), "shops/" + categoryId + ".yml");
        if (!file.exists()) return false;

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection pages = config.getConfigurationSection("pages");
        // A file without pages gets an empty page1 so the new entry has a place to go.
        if (pages == null) {
            config.createSection("pages.page1.items");
            pages = config.getConfigurationSection("pages");
        }

        String targetPage = "page1";
        ConfigurationSection itemsSec = pages.getConfigurationSection(targetPage + ".items");
        if (itemsSec == null) {
            itemsSec = pages.createSection(targetPage + ".items");
        }

        // E.g. keys item1, item2 and item4 give a count of 3, so 4 is tried, found taken, and
        // item5 is used.
        int itemNumber = itemsSec.getKeys(false).size() + 1;
        while (itemsSec.contains("item" + itemNumber)) itemNumber++;
        String itemKey = "item" + itemNumber;

        itemsSec.set(itemKey + ".material", material.name());
        itemsSec.set(itemKey + ".buy", buy);
        itemsSec.set(itemKey + ".sell", sell);
        itemsSec.set(itemKey + ".stack-size", amount);

        try {
            config.save(file);
            // The reload rebuilds every map, so the new listing appears with the rest.
            loadShop();
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to add item to shop: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes matching entries by material, at most one per page, then saves and reloads; returns
     * false when nothing matched or the save failed.
     */
    public boolean removeItemFromShop(String categoryId, Material material) {
        File file = new File(plugin.getDataFolder(), "shops/" + categoryId + ".yml");
        if (!file.exists()) return false;

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection pages = config.getConfigurationSection("pages");
        if (pages == null) return false;

        boolean found = false;

        for (String pageKey : pages.getKeys(false)) {
            ConfigurationSection items = pages.getConfigurationSection(pageKey + ".items");
            if (items == null) continue;

            for (String itemKey : items.getKeys(false)) {
                String mat = items.getString(itemKey + ".material");
                if (mat != null && mat.equalsIgnoreCase(material.name())) {
                    items.set(itemKey, null);
                    found = true;
                    // The break leaves only the current page's loop, so later pages can each lose
                    // one more entry.
                    break;
                }
            }
        }

        // The file is written and reloaded only when something was removed.
        if (found) {
            try {
                config.save(file);
                loadShop();
                return true;
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to remove item: " + e.getMessage());
            }
        }

        return false;
    }
}
