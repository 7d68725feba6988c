/*
 * Answers PlaceholderAPI requests under the "orbinomy" identifier by asking the plugin's sell
 * manager for a player's multiplier or a material's sell price. Author and version come from the
 * plugin description. Any parameter it does not recognise gets null, which PlaceholderAPI leaves
 * as the raw placeholder text.
 */
package dev.orbit.orbinony.papi;

import dev.orbit.orbinony.Orbinomy;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion: %orbinomy_multiplier% and %orbinomy_sellprice_<material>%. Anything
 * else is left unresolved.
 */
public class OrbinomyExpansion extends PlaceholderExpansion {

    private final Orbinomy plugin;

    public OrbinomyExpansion(Orbinomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "orbinomy";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (params.equalsIgnoreCase("multiplier")) {
            // With no player there is no multiplier to look up, so the placeholder stays
            // unresolved.
            return player == null ? null : String.valueOf(plugin.getSellManager().calculateMultiplier(player));
        }
        if (params.toLowerCase().startsWith("sellprice_")) {
            try {
                // Material.valueOf throws IllegalArgumentException for an unknown name such as
                // sellprice_nope, which is caught below and leaves the placeholder unresolved.
                Material material = Material.valueOf(params.substring("sellprice_".length()).toUpperCase());
                return String.format("%.2f", plugin.getSellManager().getSellPrice(material));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
