/*
 * Gives tests a running Orbinomy without the plugin's licence step: it loads the plugin, then uses
 * reflection to set the static instance and the manager fields and to call setupEconomy. It
 * registers the commands, listeners and placeholder expansion itself. Static helpers read a
 * player's chat, open menu and item text with colour codes stripped, and instance helpers resolve
 * files under the plugin's data folder.
 */
package dev.orbit.orbinony;

import dev.orbit.orbinony.commands.EditSellCommand;
import dev.orbit.orbinony.commands.EditShopCommand;
import dev.orbit.orbinony.discord.DiscordManager;
import dev.orbit.orbinony.listeners.PlayerListener;
import dev.orbit.orbinony.listeners.SellGUIListener;
import dev.orbit.orbinony.papi.OrbinomyExpansion;
import dev.orbit.orbinony.shop.OrbinomySellManager;
import dev.orbit.orbinony.shop.ShopManager;
import dev.orbit.orbinony.storage.SupabaseManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with Vault, its economy and PlaceholderAPI, loads Orbinomy, and then,
 * behind the licence check, builds what onEnable builds after it.
 */
final class Harness {
    /** Held here so that the logger, and the handlers added to it, are never collected. */
    static final Logger LOG = Logger.getLogger("Orbinomy");

    final StandInServer server;
    final Orbinomy plugin;
    final Economy economy;

    Harness(Path folder) throws Exception {
        server = new StandInServer(folder.toFile(), true, true);
        plugin = (Orbinomy) server.loadPlugin();
        // Bukkit refuses to register listeners for a disabled plugin, so the plugin is enabled
        // before registerEvents below.
        plugin.setEnabled(true);
        // A null target sets the static field, so Orbinomy.getInstance(), used by TextUtil.format
        // and by the tests, returns this plugin.
        setField(null, "instance", plugin);
        // Writes config.yml into the temporary data folder if it is absent, so the config reads
        // that follow see the default values.
        plugin.saveDefaultConfig();
        // Fails at once so no test runs without an economy to pay into or charge.
        if (!setupEconomy(plugin)) {
            throw new IllegalStateException("setupEconomy failed");
        }
        economy = Orbinomy.getEconomy();
        setField(plugin, "supabaseManager", new SupabaseManager(plugin));
        setField(plugin, "discordManager", new DiscordManager(plugin));
        // Kept in a local because the same ShopManager is also registered as a listener below.
        ShopManager shopManager = new ShopManager(plugin);
        setField(plugin, "shopManager", shopManager);
        setField(plugin, "sellManager", new OrbinomySellManager(plugin));
        plugin.getCommand("editsell").setExecutor(new EditSellCommand(plugin));
        plugin.getCommand("editshop").setExecutor(new EditShopCommand(plugin));
        PluginManager pluginManager = plugin.getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerListener(plugin), plugin);
        pluginManager.registerEvents(shopManager, plugin);
        pluginManager.registerEvents(new SellGUIListener(plugin), plugin);
        // Registering the expansion lets PlaceholderAPI.setPlaceholders resolve the %orbinomy_...%
        // placeholders in SellTest.
        new OrbinomyExpansion(plugin).register();
    }

    static boolean setupEconomy(Orbinomy plugin) throws Exception {
        // Reflection reaches setupEconomy whatever its access level, so renaming it breaks here at
        // runtime with NoSuchMethodException rather than at compile time.
        Method setup = Orbinomy.class.getDeclaredMethod("setupEconomy");
        setup.setAccessible(true);
        return (boolean) setup.invoke(plugin);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up on Orbinomy only, and a renamed field fails with NoSuchFieldException
        // when the harness is built.
        Field field = Orbinomy.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Every message Orbinomy logs from now on. */
    static List<String> captureLogs() {
        List<String> messages = new ArrayList<>();
        LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Stores the record's raw message, before any parameter formatting, in the list
                // returned to the caller.
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return messages;
    }

    StandInPlayer player(String name, String... permissions) {
        return server.addPlayer(name, permissions);
    }

    File file(String path) {
        return new File(plugin.getDataFolder(), path);
    }

    String transactions() throws IOException {
        File log = file("transactions.log");
        // A missing log means nothing has been recorded yet, so "" is returned and contains()
        // checks simply fail.
        return log.exists() ? Files.readString(log.toPath()) : "";
    }

    static String last(StandInPlayer player) {
        List<String> messages = player.getMessages();
        // Throws if the player has received no message yet. Stripping colour codes lets assertions
        // compare plain text such as "[Orbinomy] Sold ...".
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    static String all(StandInPlayer player) {
        // Joins every message with newlines so a multi-line reply can be matched as one block.
        return ChatColor.stripColor(String.join("\n", player.getMessages()));
    }

    static ItemStack slot(StandInPlayer player, int slot) {
        // Reads the top inventory of the open view, which is the menu and not the player's own
        // inventory, and gives null for an empty slot.
        return player.getOpenInventory().getTopInventory().getItem(slot);
    }

    static String title(StandInPlayer player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    /** The stack's name and lore, colours stripped. */
    static String text(ItemStack item) {
        List<String> lines = new ArrayList<>();
        lines.add(item.getItemMeta().getDisplayName());
        // Lore is null on an item that has none, and then only the name line is used.
        if (item.getItemMeta().getLore() != null) {
            lines.addAll(item.getItemMeta().getLore());
        }
        return ChatColor.stripColor(String.join("\n", lines));
    }
}
