// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/** A crafting grid: rows of characters, each character one ingredient or none. */
public class ShapedRecipe implements Recipe {

    private final ItemStack result;
    private final String[] shape;
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(ItemStack result, String... shape) {
        this.result = result;
        this.shape = shape;
    }

    public ShapedRecipe setIngredient(char key, Material material) {
        ingredients.put(key, material);
        return this;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public String[] getShape() {
        return shape.clone();
    }

    /** Every character of the shape; one without an ingredient maps to null. */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new LinkedHashMap<>();
        for (String row : shape) {
            for (char c : row.toCharArray()) {
                Material material = ingredients.get(c);
                map.put(c, material == null ? null : new ItemStack(material));
            }
        }
        return map;
    }
}
