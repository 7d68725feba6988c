// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
