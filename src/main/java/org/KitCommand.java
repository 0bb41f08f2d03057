/*
 * Handles the /kit command: with no argument it opens the kits GUI at page 0, and with a kit name
 * it checks the player's cooldown, gives the kit and stores a new cooldown end. Cooldown ends are
 * epoch seconds, read and written through KitManager and keyed by player UUID and lowercased kit
 * name. giveKit is public and static, so it grants items without any cooldown check; it reorders
 * the kit's items by the player's saved layout, then fills storage slots, armor slots and the
 * off-hand, dropping leftovers at the player's feet. Tab completion offers kit names that match
 * the typed prefix.
 */
package org;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KitCommand implements CommandExecutor, TabCompleter {

  private final DCore plugin;
  private final KitManager kitManager;
  private final CommandToggles toggles;
  private final KitGUI kitGUI;

  public KitCommand(DCore plugin, KitManager kitManager, CommandToggles toggles, KitGUI kitGUI) {
    this.plugin = plugin;
    this.kitManager = kitManager;
    this.toggles = toggles;
    this.kitGUI = kitGUI;
  }

  @Override
  public boolean onCommand(
      @NotNull CommandSender sender,
      @NotNull Command command,
      @NotNull String label,
      @NotNull String[] args) {
    // The toggle is checked before the sender type, so the console also gets the disabled message.
    if (toggles.isDisabled("kit")) {
      sender.sendMessage(Component.text("That command is disabled.", NamedTextColor.RED));
      return true;
    }

    if (!(sender instanceof Player player)) {
      sender.sendMessage(Component.text("Only players can use /kit.", NamedTextColor.RED));
      return true;
    }

    if (args.length == 0) {
      kitGUI.open(player, 0);
      return true;
    }

    // The lowercased name is reused as the cooldown key and in the player-facing messages; getKit
    // lowercases again on its own.
    String kitName = args[0].toLowerCase();
    KitManager.Kit kit = kitManager.getKit(kitName);
    if (kit == null) {
      player.sendMessage(Component.text("! Unknown kit: " + kitName, NamedTextColor.YELLOW));
      return true;
    }

    // Check cooldown
    long cooldownEnd = kitManager.getCooldownEnd(player.getUniqueId(), kitName);
    // Both values are whole epoch seconds. A player with no stored entry gets 0, which is never
    // greater than now, so they pass. Example: end 4600 and now 2000 give a remaining 2600
    // seconds, formatted by KitGUI.formatDuration.
    long now = Instant.now().getEpochSecond();
    if (cooldownEnd > now) {
      long remaining = cooldownEnd - now;
      player.sendMessage(
          Component.text(
              "! Kit '"
                  + kitName
                  + "' is on cooldown. Wait "
                  + KitGUI.formatDuration(remaining)
                  + ".",
              NamedTextColor.YELLOW));
      return true;
    }

    // Give kit items — player layout overrides default kit layout
    giveKit(player, kit, kitManager);

    // Set cooldown
    long newCooldown = now + kit.cooldownSeconds();
    // Example: now 1000 and cooldownSeconds 3600 store 4600. The cooldown is written only after
    // the items are handed out, and setCooldown saves the file at once.
    kitManager.setCooldown(player.getUniqueId(), kitName, newCooldown);

    String cooldownStr = KitGUI.formatDuration(kit.cooldownSeconds());
    player.sendMessage(
        Component.text("📦 Received kit '", NamedTextColor.GOLD)
            .append(Component.text(kit.name(), NamedTextColor.WHITE))
            .append(
                Component.text(
                    "'. Next use in " + cooldownStr + ".", NamedTextColor.GOLD)));
    return true;
  }

  /**
   * Gives a kit to a player, placing the kit's slot items at the positions from their personal
   * layout if one exists (otherwise from the default kit layout), then equipping armor/offhand
   * from the kit config.
   */
  public static void giveKit(Player player, KitManager.Kit kit, KitManager kitManager) {
    // An empty saved layout leaves the kit's own slots unchanged; otherwise matching items take
    // the slots the player chose.
    List<KitManager.Kit.SlotItem> items =
        arrangeByLayout(
            kit.slotItems(), kitManager.getPlayerLayout(player.getUniqueId(), kit.name()));
    // Place items in their slots (or add to inventory if no slot / slot taken)
    for (KitManager.Kit.SlotItem si : items) {
      // Indices 0–35 are the player's storage slots. A slot of -1 (no slot in config), any other
      // out-of-range value, or an occupied slot falls through to addItem below.
      if (si.slot() >= 0 && si.slot() < 36) {
        ItemStack existing = player.getInventory().getItem(si.slot());
        if (existing == null || existing.getType() == Material.AIR) {
          player.getInventory().setItem(si.slot(), si.item().clone());
          continue;
        }
      }
      // Clones are given so the kit's template stacks are never handed to the player. addItem
      // returns whatever did not fit, and each of those stacks is dropped at the player's
      // location.
      player.getInventory()
          .addItem(si.item().clone())
          .values()
          .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    // Equip armor and offhand, or add them to the inventory if the slot is occupied
    if (kit.helmet() != null) setArmorSlot(player, kit.helmet(), 39);
    // Bukkit player inventory indices 36–39 are boots, leggings, chestplate and helmet, which
    // match the indices passed here.
    if (kit.chestplate() != null) setArmorSlot(player, kit.chestplate(), 38);
    if (kit.leggings() != null) setArmorSlot(player, kit.leggings(), 37);
    if (kit.boots() != null) setArmorSlot(player, kit.boots(), 36);
    if (kit.offhand() != null) {
      ItemStack offhand = player.getInventory().getItemInOffHand();
      if (offhand.getType().isAir()) {
        player.getInventory().setItemInOffHand(kit.offhand().clone());
      } else {
        player
            .getInventory()
            .addItem(kit.offhand().clone())
            .values()
            .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
      }
    }
  }

  /**
   * Returns the kit's own items, each moved to the slot where the player's layout placed a
   * matching item. Layout entries that match no kit item are ignored.
   */
  private static List<KitManager.Kit.SlotItem> arrangeByLayout(
      List<KitManager.Kit.SlotItem> kitItems, List<KitManager.Kit.SlotItem> layout) {
    // No saved layout means the kit list is returned as is, with no copy.
    if (layout.isEmpty()) {
      return kitItems;
    }
    // Working on a copy lets each matched layout entry be removed, so one layout entry can claim
    // at most one kit item. Example: kit [(0, sword), (1, bread)] with layout [(5, bread), (3,
    // sword)] gives [(3, sword), (5, bread)].
    List<KitManager.Kit.SlotItem> remaining = new ArrayList<>(layout);
    List<KitManager.Kit.SlotItem> result = new ArrayList<>();
    for (KitManager.Kit.SlotItem si : kitItems) {
      int slot = si.slot();
      Iterator<KitManager.Kit.SlotItem> it = remaining.iterator();
      while (it.hasNext()) {
        KitManager.Kit.SlotItem placed = it.next();
        // isSimilar compares type and meta but not amount. With duplicates, such as two identical
        // bread kit items and one saved bread at slot 7, the first bread takes 7 and the second
        // keeps its kit slot.
        if (placed.item() != null && placed.item().isSimilar(si.item())) {
          slot = placed.slot();
          it.remove();
          break;
        }
      }
      // The kit's own stack is kept, and the layout only supplies the slot; a kit item with no
      // match keeps its configured slot.
      result.add(new KitManager.Kit.SlotItem(slot, si.item()));
    }
    return result;
  }

  /**
   * An empty armor slot is filled directly; an occupied one leaves the worn piece in place and
   * sends the kit piece through addItem, dropping any overflow.
   */
  private static void setArmorSlot(Player player, ItemStack item, int armorSlotIndex) {
    ItemStack current = player.getInventory().getItem(armorSlotIndex);
    if (current == null || current.getType() == Material.AIR) {
      player.getInventory().setItem(armorSlotIndex, item.clone());
    } else {
      player
          .getInventory()
          .addItem(item.clone())
          .values()
          .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }
  }

  @Override
  public @Nullable List<String> onTabComplete(
      @NotNull CommandSender sender,
      @NotNull Command command,
      @NotNull String label,
      @NotNull String[] args) {
    // Only the first argument completes. The names come from KitManager's lowercased keys, so any
    // case the player types still matches.
    if (args.length == 1) {
      String sub = args[0].toLowerCase();
      return kitManager.getKitNames().stream()
          .filter(name -> name.toLowerCase().startsWith(sub))
          .collect(Collectors.toList());
    }
    return new ArrayList<>();
  }
}
