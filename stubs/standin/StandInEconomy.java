// Stand-in for the economy plug-in behind Vault (no registry serves it here); holds only what Orbinomy calls.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/** Keeps a balance per player in memory, starting at 0. */
public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean depositPlayer(Player player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return true;
    }

    @Override
    public boolean withdrawPlayer(Player player, double amount) {
        if (getBalance(player) < amount) {
            return false;
        }
        balances.merge(player.getUniqueId(), -amount, Double::sum);
        return true;
    }
}
