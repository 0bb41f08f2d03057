// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/** A world that keeps what was dropped into it. */
public class World {

    private final String name;
    public final List<ItemStack> drops = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item.clone());
        Server.print("Dropped " + item + " at " + location);
    }
}
