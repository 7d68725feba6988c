// Stand-in for the Minecraft server (no registry serves it here): host side; holds only what Orbinomy needs of its host.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player with the permissions given to it, who keeps every message and sound it gets. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private InventoryView openView;

    StandInPlayer(StandInServer server, String name, String... permissions) {
        this.server = server;
        this.name = name;
        this.permissions = Set.of(permissions);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Closes the open view first, as a server does. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, inventory);
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView closed = openView;
        openView = null;
        // The view is cleared before the event, so a listener sees getOpenInventory give null; on
        // a server it still gives the closing view.
        if (closed != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * A left or right click on a raw slot of the open view, handed to the listeners. Past the top
     * inventory's size the raw slot points into the player's own inventory.
     */
    public InventoryClickEvent click(int rawSlot, boolean rightClick) {
        InventoryClickEvent event = new InventoryClickEvent(this, openView, rawSlot, rightClick);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Types a command line, as in chat. */
    public boolean chat(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Sound> getSounds() {
        return sounds;
    }
}
