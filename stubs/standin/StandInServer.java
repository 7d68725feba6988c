// Stand-in for the Minecraft server (no registry serves it here): host side; holds only what Orbinomy needs of its host.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads a plug-in from the plugin.yml on the classpath, runs typed commands, and holds the
 * players, the world and the other plug-ins: Vault with its economy and PlaceholderAPI.
 */
public class StandInServer implements Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, PluginCommand> commandsByLabel = new HashMap<>();
    private final World world = new World();
    private final ConsoleSender console = new ConsoleSender();

    public StandInServer(File folder, boolean vault, boolean placeholderApi) {
        this.folder = folder;
        Bukkit.setServer(this);
        if (vault) {
            servicesManager.register(Economy.class, new StandInEconomy(), otherPlugin("Vault"));
        }
        if (placeholderApi) {
            otherPlugin("PlaceholderAPI");
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public World getWorld() {
        return world;
    }

    public ConsoleSender getConsole() {
        return console;
    }

    /** Creates the main class that plugin.yml names and gives it its folder and commands. */
    public JavaPlugin loadPlugin() throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        description.getCommands().forEach((name, settings) -> {
            // Only usage and aliases are read; a command's permission setting is never checked,
            // unlike on a server.
            Map<String, Object> values = settings == null ? Map.of() : settings;
            Object aliases = values.getOrDefault("aliases", List.of());
            List<String> aliasList = aliases instanceof List<?> list
                    ? list.stream().map(String::valueOf).toList() : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(name, String.valueOf(values.getOrDefault("usage", "")),
                    aliasList, plugin);
            commands.put(name.toLowerCase(), command);
            commandsByLabel.put(name.toLowerCase(), command);
            aliasList.forEach(alias -> commandsByLabel.put(alias.toLowerCase(), command));
        });
        plugin.init(this, new File(folder, "plugins/" + description.getName()), description, commands);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    /**
     * Runs a typed command line. False when no command has that name or its plug-in is disabled;
     * a false answer from the executor sends the command's usage.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commandsByLabel.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // A disabled plug-in's command gives false with no message; on a server it throws a
        // CommandException.
        if (!command.getPlugin().isEnabled()) {
            return false;
        }
        CommandExecutor executor = command.getExecutor() != null ? command.getExecutor() : (CommandExecutor) command.getPlugin();
        if (!executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
                && !command.getUsage().isEmpty()) {
            for (String usageLine : command.getUsage().replace("<command>", words[0]).split("\n")) {
                sender.sendMessage(usageLine);
            }
        }
        return true;
    }

    public StandInPlayer addPlayer(String name, String... permissions) {
        return new StandInPlayer(this, name, permissions);
    }

    /** Disables every plug-in, last loaded first. */
    public void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
    }

    /** The start: Vault and PlaceholderAPI present, Orbinomy loaded and enabled, console commands until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), true, true);
        server.enablePlugin(server.loadPlugin());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.dispatchCommand(server.console, line);
            }
        }
        server.stop();
    }

    /** Another plug-in that is present and enabled, known by its name. */
    private JavaPlugin otherPlugin(String name) {
        JavaPlugin plugin = new JavaPlugin();
        byte[] description = ("name: " + name).getBytes(StandardCharsets.UTF_8);
        plugin.init(this, new File(folder, "plugins/" + name),
                new PluginDescriptionFile(new ByteArrayInputStream(description)), Map.of());
        plugin.setEnabled(true);
        pluginManager.addPlugin(plugin);
        return plugin;
    }
}
