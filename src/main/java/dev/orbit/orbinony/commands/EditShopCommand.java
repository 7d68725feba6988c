/*
 * Admin command that routes its first argument, matched case-insensitively, to add, remove or list
 * handlers, and shows the usage panel for no argument or an unknown one. Add and remove parse a
 * material and hand the change to ShopManager, logging an ADMIN line only when it reports success;
 * list prints a fixed set of category names. Every path returns true, so Bukkit never prints the
 * plugin.yml usage for this command.
 */
package dev.orbit.orbinony.commands;

import dev.orbit.orbinony.Orbinomy;
import dev.orbit.orbinony.utils.TextUtil;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for admins to dynamically edit shop items
 * Usage: /editshop add <category> <material> <buy> <sell>
 *        /editshop remove <category> <material>
 *        /editshop list
 */
public class EditShopCommand implements CommandExecutor {
    
    private final Orbinomy plugin;
    
    public EditShopCommand(Orbinomy plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        
        // Checked before any parsing, so non-admins never see usage or validation messages.
        if (!player.hasPermission("orbinomy.admin")) {
            player.sendMessage(TextUtil.color(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }
        
        if (args.length == 0) {
            showUsage(player);
            return true;
        }
        
        // Lower-cased so ADD, Add and add pick the same case; arguments beyond what a handler
        // reads are ignored.
        String action = args[0].toLowerCase();
        
        switch (action) {
            case "add":
                return handleAdd(player, args);
            case "remove":
                return handleRemove(player, args);
            case "list":
                return handleList(player);
            default:
                showUsage(player);
                return true;
        }
    }
    
    private boolean handleAdd(Player player, String[] args) {
        // Needs action, category, material, buy and sell; here buy comes before sell, the reverse
        // of /editsell.
        if (args.length < 5) {
            player.sendMessage(TextUtil.color("&c&lUsage: /editshop add <category> <material> <buy> <sell>"));
            player.sendMessage(TextUtil.color("&7Example: /editshop add Blocks DIAMOND_BLOCK 1000 500"));
            player.sendMessage(TextUtil.color("&7Categories: Blocks, Food, Ores, Potions, Miscellaneous, etc."));
            return true;
        }
        
        // Passed on as typed, case included; whether it matches a category is decided by
        // addItemToShop, whose false result produces the failure message below.
        String category = args[1];
        Material material;
        try {
            // Upper-cased so 'diamond_block' resolves; an unknown name throws
            // IllegalArgumentException, which is reported to the player instead of propagating.
            material = Material.valueOf(args[2].toUpperCase());
        } catch (IllegalArgumentException e) {
            player.sendMessage(TextUtil.color("&cInvalid material: " + args[2]));
            return true;
        }
        
        double buyPrice, sellPrice;
        try {
            buyPrice = Double.parseDouble(args[3]);
            sellPrice = Double.parseDouble(args[4]);
        } catch (NumberFormatException e) {
            player.sendMessage(TextUtil.color("&cInvalid prices! Must be numbers."));
            return true;
        }
        
        // Same rule as /editsell: with /editshop add Blocks DIAMOND_BLOCK 1000 500, sell 500 is
        // below buy 1000 and passes, while 500 500 is rejected.
        if (sellPrice >= buyPrice) {
            player.sendMessage(TextUtil.color("&c&lERROR: Sell price must be LESS than buy price!"));
            return true;
        }
        
        // The last argument is a constant 1 on every add.
        boolean success = plugin.getShopManager().addItemToShop(category, material, buyPrice, sellPrice, 1);
        
        if (success) {
            player.sendMessage(TextUtil.color("&a&l✓ ITEM ADDED"));
            player.sendMessage(TextUtil.color("&7Category: &f" + category));
            player.sendMessage(TextUtil.color("&7Item: &f" + material.name()));
            player.sendMessage(TextUtil.color("&7Buy: &a$" + buyPrice));
            player.sendMessage(TextUtil.color("&7Sell: &c$" + sellPrice));
            
            // Log transaction
            plugin.logTransaction("ADMIN: " + player.getName() + " added " + material.name() + " to " + category + " (buy=$" + buyPrice + " sell=$" + sellPrice + ")");
        } else {
            player.sendMessage(TextUtil.color("&cFailed to add item. Check category name!"));
        }
        
        return true;
    }
    
    private boolean handleRemove(Player player, String[] args) {
        // Remove needs no prices, only category and material.
        if (args.length < 3) {
            player.sendMessage(TextUtil.color("&c&lUsage: /editshop remove <category> <material>"));
            player.sendMessage(TextUtil.color("&7Example: /editshop remove Blocks DIAMOND_BLOCK"));
            return true;
        }
        
        String category = args[1];
        Material material;
        try {
            material = Material.valueOf(args[2].toUpperCase());
        } catch (IllegalArgumentException e) {
            player.sendMessage(TextUtil.color("&cInvalid material: " + args[2]));
            return true;
        }
        
        // A false result is reported to the player as the item not being in that category.
        boolean success = plugin.getShopManager().removeItemFromShop(category, material);
        
        if (success) {
            player.sendMessage(TextUtil.color("&a&l✓ ITEM REMOVED"));
            player.sendMessage(TextUtil.color("&7Removed " + material.name() + " from " + category));
            
            // Log transaction
            plugin.logTransaction("ADMIN: " + player.getName() + " removed " + material.name() + " from " + category);
        } else {
            player.sendMessage(TextUtil.color("&cItem not found in that category!"));
        }
        
        return true;
    }
    
    private boolean handleList(Player player) {
        player.sendMessage(TextUtil.color("&e&l═══ SHOP CATEGORIES ═══"));
        player.sendMessage(TextUtil.color("&7Available categories:"));
        
        // Fixed list printed for reference; it is not read from ShopManager, so categories added
        // or removed there do not show up here.
        String[] categories = {
            "Blocks", "Decoration", "Dyes", "Enchanting", "Farming", 
            "Food", "Miscellaneous", "Mobs", "Music", "Ores", 
            "Potions", "Redstone", "SpawnEggs", "Spawners", "Workstations", "Z_EverythingElse"
        };
        
        for (String cat : categories) {
            player.sendMessage(TextUtil.color("&8• &f" + cat));
        }
        
        player.sendMessage(TextUtil.color("&7Use &f/editshop add <category> ...&7 to add items"));
        return true;
    }
    
    /**
     * Shared by the no-argument and unknown-action cases of onCommand.
     */
    private void showUsage(Player player) {
        player.sendMessage(TextUtil.color("&e&l╔═══════════════════════╗"));
        player.sendMessage(TextUtil.color("&e&l║   &6EDITSHOP COMMANDS   &e&l║"));
        player.sendMessage(TextUtil.color("&e&l╚═══════════════════════╝"));
        player.sendMessage(TextUtil.color("&f/editshop add <category> <material> <buy> <sell>"));
        player.sendMessage(TextUtil.color("&7  → Add item to shop"));
        player.sendMessage(TextUtil.color("&f/editshop remove <category> <material>"));
        player.sendMessage(TextUtil.color("&7  → Remove item from shop"));
        player.sendMessage(TextUtil.color("&f/editshop list"));
        player.sendMessage(TextUtil.color("&7  → List all categories"));
    }
}
