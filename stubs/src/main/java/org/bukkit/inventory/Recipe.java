// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
