/*
 * Admin command that sets a material's buy and sell price at once, taking the material from its
 * name or from the item in the player's main hand. After permission, argument and price checks it
 * saves the buy price through ShopManager and the sell price through the sell manager, reloads
 * both, and appends an ADMIN line to the transaction log.
 */
package dev.orbit.orbinony.commands;

import dev.orbit.orbinony.Orbinomy;
import dev.orbit.orbinony.utils.TextUtil;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EditSellCommand implements CommandExecutor {
    
    private final Orbinomy plugin;
    
    public EditSellCommand(Orbinomy plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can edit prices.");
            return true;
        }
        
        if (!player.hasPermission("orbinomy.admin")) {
            player.sendMessage(TextUtil.format(plugin.getConfig().getString("messages.no-permission")));
            return true;
        }
        
        // Three arguments are needed: target, sell price, buy price, in that order, which is the
        // reverse of /editshop add.
        if (args.length < 3) {
            player.sendMessage(TextUtil.color("&c&lUsage: /editsell <material|hand> <sell> <buy>"));
            player.sendMessage(TextUtil.color("&7Examples:"));
            player.sendMessage(TextUtil.color("&7  /editsell DIAMOND 500 1000"));
            player.sendMessage(TextUtil.color("&7  /editsell hand 50 100"));
            return true;
        }
        
        Material mat = null;
        // Upper-cased once so 'hand' matches the keyword and 'diamond' resolves to
        // Material.DIAMOND.
        String targetName = args[0].toUpperCase();

        // Handle "HAND" Target
        if (targetName.equals("HAND")) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // An empty main hand reports AIR; rejecting it keeps a price from being set on AIR.
            if (hand == null || hand.getType() == Material.AIR) {
                player.sendMessage(TextUtil.color("&cHold an item in your hand!"));
                return true;
            }
            mat = hand.getType();
        } 
        // Handle Specific Material
        else {
            try {
                mat = Material.valueOf(targetName);
            } catch (IllegalArgumentException e) {
                player.sendMessage(TextUtil.color("&cInvalid material: " + targetName));
                return true;
            }
        }
        
        double sellPrice;
        double buyPrice;
        
        try {
            sellPrice = Double.parseDouble(args[1]);
            buyPrice = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            player.sendMessage(TextUtil.color("&cInvalid prices. Must be numbers."));
            return true;
        }
        
        // Validation
        if (sellPrice >= buyPrice) {
            player.sendMessage(TextUtil.color("&c&l✗ ERROR"));
            player.sendMessage(TextUtil.color("&7Sell price ($" + sellPrice + ") must be LESS than buy price ($" + buyPrice + ")"));
            player.sendMessage(TextUtil.color("&7This prevents economy exploits!"));
            return true;
        }
        
        // Set prices. The buy price goes first: updateBuyPrice saves the shop's in-memory sell
        // price with it, and setMaterialPrice then writes the new sell price over that.
        plugin.getShopManager().updateBuyPrice(mat, buyPrice); // Dynamic shop update
        plugin.getSellManager().setMaterialPrice(mat, sellPrice);
        
        player.sendMessage(TextUtil.color("&a&l✓ UPDATED PRICES"));
        player.sendMessage(TextUtil.color("&7Item: &f" + mat.name()));
        player.sendMessage(TextUtil.color("&7Buy Price: &a$" + String.format("%.2f", buyPrice)));
        player.sendMessage(TextUtil.color("&7Sell Price: &c$" + String.format("%.2f", sellPrice)));

        // Both managers reload after the writes so their in-memory prices match what was just
        // saved.
        plugin.getSellManager().loadPrices();
        plugin.getShopManager().loadShop(); // Reload shop to apply changes immediately
        
        // Log transaction
        plugin.logTransaction("ADMIN: " + player.getName() + " set " + mat.name() + " buy=$" + buyPrice + " sell=$" + sellPrice);
        
        return true;
    }
}
