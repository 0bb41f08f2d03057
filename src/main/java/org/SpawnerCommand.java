/*
 * Handles /spawner, which reads or changes the entity type stored in the spawner item held in the
 * player's main hand. With no argument it reports the stored type; with one it parses an
 * EntityType, rejects types that are not both spawnable and alive, and writes the new type into
 * the item's block state. Tab completion offers the same filtered set of entity names the command
 * accepts, and the key "spawner" in the shared toggles can disable the command.
 */
package org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpawnerCommand implements CommandExecutor, TabCompleter {

    private final CommandToggles toggles;

    public SpawnerCommand(CommandToggles toggles) {
        this.toggles = toggles;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (toggles.isDisabled("spawner")) {
            sender.sendMessage(Component.text("That command is disabled.", NamedTextColor.RED));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use /spawner.", NamedTextColor.RED));
            return true;
        }

        ItemStack hand = player.getInventory().getItemInMainHand();

        // Both the read and the write paths need a spawner item, so this check comes before the
        // arguments are looked at.
        if (hand.getType() != Material.SPAWNER) {
            player.sendMessage(Component.text("! You must be holding a spawner.", NamedTextColor.YELLOW));
            return true;
        }

        if (args.length == 0) {
            // Show current spawner type
            if (hand.getItemMeta() instanceof BlockStateMeta bsm &&
                    bsm.getBlockState() instanceof CreatureSpawner spawner && spawner.getSpawnedType() != null) {

                String current = spawner.getSpawnedType().name().toLowerCase().replace("_", " ");
                player.sendMessage(Component.text("\u2726 Current spawner type: ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(current, NamedTextColor.WHITE)));
            } else {
                player.sendMessage(Component.text("\u2726 This spawner has no entity set.", NamedTextColor.LIGHT_PURPLE));
            }
            return true;
        }

        // Change spawner type
        EntityType type;
        try {
            // Upper-casing lets "cave_spider" match CAVE_SPIDER; any name that is not an exact
            // enum constant after that throws and is reported to the player.
            type = EntityType.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException e) {
            player.sendMessage(Component.text("! Unknown entity type: " + args[0], NamedTextColor.YELLOW));
            return true;
        }

        // Only living, spawnable types pass, the same rule the tab completer filters by, so every
        // suggestion is accepted here.
        if (!type.isSpawnable() || !type.isAlive()) {
            player.sendMessage(Component.text("! That entity type cannot be used in a spawner.", NamedTextColor.YELLOW));
            return true;
        }

        if (hand.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof CreatureSpawner spawner) {
                // getItemMeta and getBlockState hand back copies, so the change is written back in
                // order: type into the state, state into the meta, meta onto the held stack;
                // dropping any step leaves the item unchanged.
                spawner.setSpawnedType(type);
                bsm.setBlockState(spawner);
                hand.setItemMeta(bsm);
                player.sendMessage(Component.text("\u2726 Spawner type changed to ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(type.name().toLowerCase().replace("_", " "), NamedTextColor.WHITE))
                        .append(Component.text(".", NamedTextColor.LIGHT_PURPLE)));
            } else {
                player.sendMessage(Component.text("! Invalid spawner item.", NamedTextColor.YELLOW));
            }
        } else {
            player.sendMessage(Component.text("! Invalid spawner item.", NamedTextColor.YELLOW));
        }

        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 1) {
            String sub = args[0].toLowerCase();
            // Suggestions keep the upper-case constant names, which valueOf accepts once the
            // command upper-cases the input.
            return Arrays.stream(EntityType.values())
                    .filter(EntityType::isSpawnable)
                    .filter(EntityType::isAlive)
                    .map(Enum::name)
                    .filter(name -> name.toLowerCase().startsWith(sub))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
