/*
 * Handles the /recipe command and its tab completion: it resolves an item from the first argument
 * or, without one, from the player's main hand, asks the server for recipes producing that item,
 * and prints only the first one in chat. Shaped recipes print as a grid with one chat line per
 * shape row, shapeless ones as a single ingredient line, and any other recipe type gets a fixed
 * notice. The shared toggle set is checked before anything else, under the key "recipe", so the
 * command can be switched off.
 */
package org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecipeCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared switch set consulted at the start of each command call; this class only reads it.
     */
    private final CommandToggles toggles;

    public RecipeCommand(CommandToggles toggles) {
        this.toggles = toggles;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // The toggle check runs before the player check, so a console also sees the disabled
        // message when the command is off.
        if (toggles.isDisabled("recipe")) {
            sender.sendMessage(Component.text("That command is disabled.", NamedTextColor.RED));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use /recipe.", NamedTextColor.RED));
            return true;
        }

        Material material;

        if (args.length > 0) {
            // matchMaterial compares names case-insensitively, so "oak_planks" and "OAK_PLANKS"
            // both resolve; a null result means no material matched and the command stops here.
            material = Material.matchMaterial(args[0]);
            if (material == null) {
                player.sendMessage(Component.text("! Unknown item: " + args[0], NamedTextColor.YELLOW));
                return true;
            }
        } else {
            ItemStack hand = player.getInventory().getItemInMainHand();
            // An empty hand reports as AIR, which has no recipe worth showing, so the player is
            // asked to hold something or name an item instead.
            if (hand.getType() == Material.AIR) {
                player.sendMessage(Component.text("! Hold an item or specify an item name.", NamedTextColor.YELLOW));
                return true;
            }
            material = hand.getType();
        }

        // A single-count stack of the material serves only as the lookup key for getRecipesFor.
        ItemStack target = new ItemStack(material);

        // Get first recipe and display
        List<Recipe> recipes = player.getServer().getRecipesFor(target);
        if (recipes.isEmpty()) {
            player.sendMessage(
                    Component.text("\ud83d\udcd6 No recipe found for ", NamedTextColor.GOLD)
                            .append(Component.text(material.name().toLowerCase().replace("_", " "), NamedTextColor.WHITE))
                            .append(Component.text(".", NamedTextColor.GOLD))
            );
            return true;
        }

        // When several recipes produce the item, the server's list order decides which one
        // appears; the rest are ignored.
        Recipe recipe = recipes.get(0); // Show first recipe
        player.sendMessage(
                Component.text("\ud83d\udcd6 Recipe for ", NamedTextColor.GOLD)
                        .append(Component.text(material.name().toLowerCase().replace("_", " "), NamedTextColor.WHITE))
        );

        if (recipe instanceof ShapedRecipe shaped) {
            String[] shape = shaped.getShape();
            // Each character in a shape row is a key into this map; characters with no entry or an
            // AIR entry are shown as empty slots.
            Map<Character, ItemStack> ingredientMap = shaped.getIngredientMap();

            for (String row : shape) {
                StringBuilder line = new StringBuilder();
                // For a row "WW " where W maps to oak planks and the space has no item, the line
                // becomes " [oak planks] [oak planks] [ ]".
                for (char c : row.toCharArray()) {
                    ItemStack ing = ingredientMap.get(c);
                    if (ing == null || ing.getType() == Material.AIR) {
                        line.append(" [ ]");
                    } else {
                        line.append(" [").append(ing.getType().name().toLowerCase().replace("_", " ")).append("]");
                    }
                }
                player.sendMessage(Component.text("  " + line.toString(), NamedTextColor.GRAY));
            }

        } else if (recipe instanceof ShapelessRecipe shapeless) {
            List<ItemStack> ingredients = shapeless.getIngredientList();
            StringBuilder line = new StringBuilder();
            for (ItemStack ing : ingredients) {
                // Air entries are dropped, so the line lists only real ingredients, for example "
                // [sugar] [egg]".
                if (ing.getType() != Material.AIR) {
                    line.append(" [").append(ing.getType().name().toLowerCase().replace("_", " ")).append("]");
                }
            }
            player.sendMessage(Component.text("  Ingredients:" + line.toString(), NamedTextColor.GRAY));
        } else {
            player.sendMessage(Component.text("  Recipe type not supported for display.", NamedTextColor.GRAY));
        }

        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            String sub = args[0].toLowerCase();
            // Suggestions are the upper-case enum names filtered by a lower-cased prefix, so
            // typing "dia" offers DIAMOND and every other name starting with it; matchMaterial
            // later accepts either case.
            return Arrays.stream(Material.values())
                    .map(Enum::name)
                    .filter(name -> name.toLowerCase().startsWith(sub))
                    .collect(Collectors.toList());
        }
        // Any argument position past the first gets no suggestions.
        return new ArrayList<>();
    }
}
