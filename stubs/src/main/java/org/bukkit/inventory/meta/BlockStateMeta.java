// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;

/** The meta of a spawner item: a copy of the spawner's state. */
public class BlockStateMeta extends ItemMeta {

    private CreatureSpawner state = new CreatureSpawner();

    public BlockState getBlockState() {
        return copy(state);
    }

    public void setBlockState(BlockState state) {
        this.state = copy((CreatureSpawner) state);
    }

    private static CreatureSpawner copy(CreatureSpawner state) {
        CreatureSpawner copy = new CreatureSpawner();
        copy.setSpawnedType(state.getSpawnedType());
        return copy;
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = copy(state);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((BlockStateMeta) o).state.getSpawnedType() == state.getSpawnedType();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + java.util.Objects.hashCode(state.getSpawnedType());
    }
}
