/*
 * Main plugin class: on enable it checks the license, hooks a Vault economy, builds the Supabase,
 * Discord, shop and sell managers, then registers the /editsell and /editshop executors and the
 * player, shop and sell-GUI listeners, plus a PlaceholderAPI expansion when that plugin is loaded.
 * Commands without their own executor, such as the shop and sell families, are handled in
 * onCommand here. Other classes reach the managers through the static instance and reach Vault
 * through the static economy field. The economy and managers are set only once onEnable gets past
 * both early returns.
 */
package dev.orbit.orbinony;

import dev.orbit.orbinony.commands.EditSellCommand;
import dev.orbit.orbinony.commands.EditShopCommand;
import dev.orbit.orbinony.discord.DiscordManager;
import dev.orbit.orbinony.listeners.PlayerListener;
import dev.orbit.orbinony.listeners.SellGUIListener;
import dev.orbit.orbinony.papi.OrbinomyExpansion;
import dev.orbit.orbinony.security.LicenseValidator;
import dev.orbit.orbinony.shop.OrbinomySellManager;
import dev.orbit.orbinony.shop.ShopManager;
import dev.orbit.orbinony.storage.SupabaseManager;
import dev.orbit.orbinony.utils.TextUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Orbinomy extends JavaPlugin {

    /**
     * Set at the very top of onEnable, so getInstance already returns this plugin while the
     * managers below are being constructed.
     */
    private static Orbinomy instance;
    private SupabaseManager supabaseManager;
    private DiscordManager discordManager;
    private ShopManager shopManager;
    private OrbinomySellManager sellManager;
    /**
     * Static so getEconomy works without a plugin reference; it stays null when setupEconomy
     * fails, and the plugin is then disabled.
     */
    private static Economy econ = null;
    /**
     * Captured before the license check, so it marks when enabling began.
     */
    private long startTime;


    @Override
    public void onEnable() {
        instance = this;
        startTime = System.currentTimeMillis();
        // Writes the bundled config.yml only if none exists, so a config is on disk before
        // anything below reads it.
        saveDefaultConfig();

        // 1. LICENSE CHECK
        LicenseValidator licenseValidator = new LicenseValidator(this);
        // A failed check disables the plugin and returns before any manager, command or listener
        // is set up.
        if (!licenseValidator.validate()) {
            getLogger().severe("Plugin disabled due to invalid license.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2. HOOKS & SETUP
        if (!setupEconomy()) {
            getLogger().severe("========================================");
            getLogger().severe("VAULT ECONOMY NOT FOUND!");
            getLogger().severe("You need to install an economy plugin:");
            getLogger().severe("- EssentialsX (Recommended)");
            getLogger().severe("- CMI, or any Vault-compatible economy");
            getLogger().severe("========================================");
            // The return keeps managers from being built and commands and listeners from being
            // registered on a plugin that is being disabled.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("Vault Hooks Initialized.");

        // 3. MANAGERS
        this.supabaseManager = new SupabaseManager(this);
        this.discordManager = new DiscordManager(this);
        this.shopManager = new ShopManager(this);
        this.sellManager = new OrbinomySellManager(this);

        // 4. COMMANDS
        getCommand("editsell").setExecutor(new EditSellCommand(this));
        getCommand("editshop").setExecutor(new EditShopCommand(this));

        // 5. LISTENERS
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        // The ShopManager doubles as an event listener, so the same instance the getters return is
        // registered.
        getServer().getPluginManager().registerEvents(shopManager, this);
        getServer().getPluginManager().registerEvents(new SellGUIListener(this), this);


        // API REGISTRATOR
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new OrbinomyExpansion(this).register();
             getLogger().info("PlaceholderAPI Expansion Registered!");
        }

        getLogger().info("Orbinomy v" + getDescription().getVersion() + " Enabled!");
        getLogger().info("Website & Docs: https://plugin-docs.example");
    }

    @Override
    public void onDisable() {
        // Null when onEnable returned early on a failed license or economy check, because the
        // managers are created only after both checks pass.
        if (discordManager != null) {
            discordManager.shutdown();
        }
        getLogger().info("Orbinomy Disabled.");
    }

    // --- COMMAND HANDLING ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Both names share one handler: 'reload' as the first argument reloads, anything else
        // opens the shop.
        if (command.getName().equalsIgnoreCase("orbinomy") || command.getName().equalsIgnoreCase("shop")) {
            // Reload Logic
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("orbinomy.admin")) {
                    sender.sendMessage(TextUtil.format(getConfig().getString("messages.no-permission")));
                    return true;
                }
                // The config is re-read first so that any config reads in the shop and price
                // reloads that follow see the new file.
                reloadConfig();
                shopManager.loadShop();
                sellManager.loadPrices();
                sender.sendMessage(TextUtil.color("&a&l✓ RELOADED &7Shop + Sell prices updated!"));
                return true;
            }
            
            // Open Shop Logic
            if (sender instanceof Player) {
                shopManager.openShop((Player) sender);
            } else {
                sender.sendMessage("Only players can open the shop.");
            }
            return true;
        }
        
        // Dynamic Sell Command
        if (command.getName().equalsIgnoreCase("sell") || command.getName().equalsIgnoreCase("sg") || command.getName().equalsIgnoreCase("sellgui")) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage("Only players can use sell commands.");
                return true;
            }
            
            if (args.length == 0) {
                sellManager.openSellGUI(p);
                return true;
            }
            
            // Lower-cased so 'HAND' and 'hand' pick the same branch; arguments after the first are
            // ignored.
            String sub = args[0].toLowerCase();
            if (sub.equals("gui")) {
                sellManager.openSellGUI(p);
            } else if (sub.equals("hand")) {
                sellManager.sellHand(p);
            } else if (sub.equals("all")) {
                sellManager.sellAll(p);
            } else if (sub.equals("handall")) {
                sellManager.sellHandAll(p);
            } else {
                // Fallback for typos
                p.sendMessage(TextUtil.format("&cUsage: /sell [gui|hand|all|handall]"));
            }
            return true;
        }
        
        // False makes Bukkit print the command's usage; reached only for a command name not
        // handled above.
        return false;
    }

    // --- ECONOMY HOOK ---
    private boolean setupEconomy() {
        // Returns false when Vault is absent, when no economy provider is registered with Bukkit's
        // services manager, or when the provider is null; each case disables the plugin in
        // onEnable.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    // --- GETTERS ---
    public static Orbinomy getInstance() {
        return instance;
    }

    public SupabaseManager getSupabaseManager() {
        return supabaseManager;
    }
    public DiscordManager getDiscordManager() { return discordManager; }
    public OrbinomySellManager getSellManager() { return sellManager; }
    public ShopManager getShopManager() { return shopManager; }
    public long getStartTime() { return startTime; }

    // --- TRANSACTION LOGGING ---
    public void logTransaction(String message) {
        try {
            File logFile = new File(getDataFolder(), "transactions.log");
            if (!logFile.exists()) logFile.createNewFile();
            
            // The true flag opens in append mode so earlier entries are kept.
            FileWriter fw = new FileWriter(logFile, true);
            PrintWriter pw = new PrintWriter(fw);
            
            String timestamp = LocalDateTime.now().toString();
            pw.println("[" + timestamp + "] " + message);
            
            pw.close();
        } catch (IOException e) {
            getLogger().warning("Could not save transaction log!");
        }
    }

    public static Economy getEconomy() {
        return econ;
    }
}
