// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Smelting one material into the result. */
public class FurnaceRecipe implements Recipe {

    private final ItemStack result;
    private final Material source;

    public FurnaceRecipe(ItemStack result, Material source) {
        this.result = result;
        this.source = source;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
