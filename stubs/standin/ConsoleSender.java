// Stand-in for the Minecraft server (no registry serves it here): host side; holds only what Orbinomy needs of its host.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/** The console: holds every permission, is not a player, and prints what it is sent. */
public class ConsoleSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> getMessages() {
        return messages;
    }
}
