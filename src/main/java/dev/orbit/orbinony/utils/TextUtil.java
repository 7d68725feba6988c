package dev.orbit.orbinony.utils;

import dev.orbit.orbinony.Orbinomy;

import org.bukkit.ChatColor;

/**
 * Chat text helpers. color() turns "&" colour codes into chat colours, and format() also puts the
 * configured message prefix in front.
 */
public final class TextUtil {

    /**
     * Static helpers only.
     */
    private TextUtil() {
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String format(String text) {
        // Read on every call, so a reloaded prefix applies at once; with no prefix set, only the
        // text is returned.
        String prefix = Orbinomy.getInstance().getConfig().getString("messages.prefix", "");
        // Coloured together with the text, so & codes in the prefix are translated too.
        return color(prefix + text);
    }
}
