// Stand-in for the Bukkit API (no registry serves it here); holds only what Orbinomy calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

/** The meta of a spawner item; its block state is a spawner, handed out as a copy. */
public class BlockStateMeta extends ItemMeta {
    private EntityType spawnedType;

    public CreatureSpawner getBlockState() {
        CreatureSpawner state = new CreatureSpawner();
        state.setSpawnedType(spawnedType);
        return state;
    }

    public void setBlockState(CreatureSpawner state) {
        this.spawnedType = state.getSpawnedType();
    }

    @Override
    protected List<Object> state() {
        List<Object> state = new ArrayList<>(super.state());
        state.add(spawnedType);
        return state;
    }
}
