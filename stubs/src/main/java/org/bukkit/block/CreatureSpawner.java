// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

/** A spawner's state: the type it spawns, a pig until changed. */
public class CreatureSpawner implements BlockState {

    private EntityType spawnedType = EntityType.PIG;

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType type) {
        spawnedType = type;
    }
}
