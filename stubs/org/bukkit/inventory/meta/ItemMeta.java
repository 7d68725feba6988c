// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory.meta;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Every item's meta is Damageable, as on a server. Collections are replaced, never changed in
 * place, so a plain clone is a full copy.
 */
public class ItemMeta implements Damageable, Cloneable {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = Collections.emptySet();
    private Map<Enchantment, Integer> enchants = Collections.emptyMap();
    private int damage;

    /** An item with no name set gives "", as on a server. */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        Set<ItemFlag> copy = EnumSet.noneOf(ItemFlag.class);
        copy.addAll(flags);
        copy.addAll(Arrays.asList(itemFlags));
        flags = Collections.unmodifiableSet(copy);
    }

    /**
     * The restriction flag is ignored and this always returns true; Bukkit refuses an out-of-range
     * level unless the flag is set.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants = with(enchants, enchantment, level);
        return true;
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    public Map<Enchantment, Integer> getEnchants() {
        return enchants;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    static Map<Enchantment, Integer> with(Map<Enchantment, Integer> map, Enchantment enchantment, int level) {
        Map<Enchantment, Integer> copy = new LinkedHashMap<>(map);
        copy.put(enchantment, level);
        return Collections.unmodifiableMap(copy);
    }

    /** Everything that tells two metas apart. */
    protected List<Object> state() {
        return Arrays.asList(getClass(), displayName, lore, flags, enchants, damage);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && state().equals(meta.state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
