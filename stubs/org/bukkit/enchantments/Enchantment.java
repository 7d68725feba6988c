// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
// The constants are the enchantments that Orbinomy's shipped YAML names.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS, EFFICIENCY, PROTECTION;

    /** Null when no enchantment has that name. */
    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }
}
