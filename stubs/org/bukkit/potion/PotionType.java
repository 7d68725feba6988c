// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
// The constants are the potion types that Orbinomy's shipped YAML names.
package org.bukkit.potion;

public enum PotionType {
    SWIFTNESS, HEALING
}
