// Stand-in for Vault's Economy (no registry serves it here); holds only what Orbinomy calls.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    double getBalance(Player player);

    /**
     * Vault's returns an EconomyResponse, not a boolean.
     */
    boolean depositPlayer(Player player, double amount);

    /** False, and nothing taken, when the balance is short. */
    boolean withdrawPlayer(Player player, double amount);
}
