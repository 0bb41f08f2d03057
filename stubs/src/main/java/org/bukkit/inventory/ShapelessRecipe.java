// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** Ingredients in any place of the grid. */
public class ShapelessRecipe implements Recipe {

    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(ItemStack result) {
        this.result = result;
    }

    public ShapelessRecipe addIngredient(Material material) {
        ingredients.add(new ItemStack(material));
        return this;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public List<ItemStack> getIngredientList() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack ingredient : ingredients) copy.add(ingredient.clone());
        return copy;
    }
}
