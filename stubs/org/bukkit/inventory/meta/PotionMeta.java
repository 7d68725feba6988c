// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionType;

/** The meta of a potion or splash potion. */
public class PotionMeta extends ItemMeta {
    private PotionType basePotionType;

    public PotionType getBasePotionType() {
        return basePotionType;
    }

    public void setBasePotionType(PotionType type) {
        this.basePotionType = type;
    }

    @Override
    protected List<Object> state() {
        List<Object> state = new ArrayList<>(super.state());
        state.add(basePotionType);
        return state;
    }
}
