// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book. */
public class EnchantmentStorageMeta extends ItemMeta {
    private Map<Enchantment, Integer> stored = Collections.emptyMap();

    /**
     * The flag is ignored here; Bukkit refuses out-of-range levels unless it is set.
     */
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        stored = with(stored, enchantment, level);
        return true;
    }

    public Map<Enchantment, Integer> getStoredEnchants() {
        return stored;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = new ArrayList<>(super.state());
        state.add(stored);
        return state;
    }
}
