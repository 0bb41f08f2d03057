/*
 * Drives three kit inventories, each recognised only by its plain-text title: the kits list ("📦
 * Kits"), a read-only preview ("Preview: <kit>") and a layout editor ("Layout: <kit>"). onClick
 * routes each click by title to one handler per screen; the handler cancels the click everywhere
 * except the editor's item zone and turns button slots into calls on KitGUI and KitManager. While
 * a kits list is open, a per-player repeating task redraws each kit icon every second so cooldown
 * timers count down. That task starts on open or on a page change, and it stops on close, on a kit
 * click, or when it finds another inventory open.
 */
package org;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitGUIListener implements Listener {

  /**
   * Titles and display names are flattened to plain strings, so every comparison in this listener
   * ignores colour and decoration.
   */
  private static final PlainTextComponentSerializer PLAIN =
      PlainTextComponentSerializer.plainText();

  private final DCore plugin;
  private final KitGUI gui;
  private final KitManager kitManager;

  /** Active repeating-refresh task ID per player (cleared when GUI closes). */
  private final Map<UUID, Integer> refreshTasks = new HashMap<>();

  /** Last page a player viewed in the kits GUI. */
  private final Map<UUID, Integer> refreshPages = new HashMap<>();

  public KitGUIListener(DCore plugin, KitGUI gui, KitManager kitManager) {
    this.plugin = plugin;
    this.gui = gui;
    this.kitManager = kitManager;
  }

  // ---------------------------------------------------------------------------
  // Main events
  // ---------------------------------------------------------------------------

  @EventHandler
  public void onClick(InventoryClickEvent event) {
    if (!(event.getWhoClicked() instanceof Player player)) return;
    // Dispatch relies on exact title text, so a title change in KitGUI must be matched here, in
    // onClose, onOpen, onDrag and refreshKitItems.
    String title = PLAIN.serialize(event.getView().title());

    if (title.equals("📦 Kits")) {
      handleKitsClick(event, player);
    } else if (title.startsWith("Preview: ")) {
      handlePreviewClick(event, player);
    } else if (title.startsWith("Layout: ")) {
      handleLayoutClick(event, player);
    }
  }

  @EventHandler
  public void onClose(InventoryCloseEvent event) {
    if (!(event.getPlayer() instanceof Player player)) return;
    String title = PLAIN.serialize(event.getView().title());
    if (title.equals("📦 Kits")) {
      stopRefresh(player.getUniqueId());
    }
    // Only kit items can be on the cursor in the layout editor, so they are not kept
    if (title.startsWith("Layout: ")) {
      player.setItemOnCursor(null);
    }
  }

  @EventHandler
  public void onOpen(InventoryOpenEvent event) {
    if (!(event.getPlayer() instanceof Player player)) return;
    String title = PLAIN.serialize(event.getView().title());
    if (title.equals("📦 Kits")) {
      // Every kits-list open starts a refresh on page 0. When a page button reopens the GUI,
      // startRefresh runs again right after and replaces this task.
      startRefresh(player, 0);
    }
  }

  // ---------------------------------------------------------------------------
  // Auto-refresh (updates cooldown timers each second)
  // ---------------------------------------------------------------------------

  private void startRefresh(Player player, int page) {
    UUID id = player.getUniqueId();
    // Stopping first keeps at most one task per player, even when onOpen and a page click both
    // start one.
    stopRefresh(id); // cancel any previous task for this player
    refreshPages.put(id, page);
    int taskId =
        Bukkit.getScheduler()
            .scheduleSyncRepeatingTask(plugin, () -> refreshKitItems(player), 20L, 20L);
    refreshTasks.put(id, taskId);
  }

  private void stopRefresh(UUID id) {
    Integer taskId = refreshTasks.remove(id);
    if (taskId != null) {
      Bukkit.getScheduler().cancelTask(taskId);
    }
    refreshPages.remove(id);
  }

  /** Called every second to update cooldown lore and item state in the open kits GUI. */
  private void refreshKitItems(Player player) {
    Inventory inv = player.getOpenInventory().getTopInventory();
    String title = PLAIN.serialize(player.getOpenInventory().title());
    // The task ends itself when the player has moved to any other view, which covers closes that
    // never reach onClose.
    if (!title.equals("📦 Kits")) {
      stopRefresh(player.getUniqueId());
      return;
    }

    long now = Instant.now().getEpochSecond();
    // Only raw slots 9–44 hold kit entries; the top row, the bottom control row and the gray
    // filler panes are skipped.
    for (int i = 9; i < 45; i++) {
      ItemStack item = inv.getItem(i);
      if (item == null
          || item.getType() == Material.AIR
          || item.getType() == Material.GRAY_STAINED_GLASS_PANE) continue;
      ItemMeta meta = item.getItemMeta();
      if (meta == null || meta.displayName() == null) continue;
      String name = PLAIN.serialize(meta.displayName());
      // Kits are found by their displayed name, which works because the redraw below always sets
      // the display name back to the plain kit name.
      KitManager.Kit kit = kitManager.getKit(name);
      if (kit == null) continue;

      long cooldownEnd = kitManager.getCooldownEnd(player.getUniqueId(), name);
      boolean onCooldown = cooldownEnd > now;

      // Swap between red dye (on cooldown) and the kit's configured icon
      Material mat =
          onCooldown
              ? Material.RED_DYE
              : (kit.icon() != null ? kit.icon().getType() : Material.CHEST);
      // The type changes only when the cooldown state flips. Example: when a kit comes off
      // cooldown, RED_DYE turns into the icon's material, the icon's meta is copied in, and meta
      // is re-read so the lore and name below are set on top of it.
      if (item.getType() != mat) {
        item.setType(mat);
        // When coming off cooldown, apply the icon's meta from the config
        if (kit.icon() != null && !onCooldown) {
          item.setItemMeta(kit.icon().getItemMeta());
          meta = item.getItemMeta();
        }
      }

      List<Component> lore = new ArrayList<>();
      lore.add(Component.text("Cooldown: " + KitGUI.formatDuration(kit.cooldownSeconds()), NamedTextColor.GRAY)
          .decoration(TextDecoration.ITALIC, false));
      lore.add(Component.text("Items: " + kit.itemCount(), NamedTextColor.GRAY)
          .decoration(TextDecoration.ITALIC, false));
      // The count covers the off-hand too, matching Kit.hasArmor.
      if (kit.hasArmor()) {
        int ac = 0;
        if (kit.helmet() != null) ac++;
        if (kit.chestplate() != null) ac++;
        if (kit.leggings() != null) ac++;
        if (kit.boots() != null) ac++;
        if (kit.offhand() != null) ac++;
        lore.add(Component.text("Armor/Offhand: " + ac + " piece(s)", NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false));
      }
      lore.add(Component.empty());
      if (onCooldown) {
        long remaining = cooldownEnd - now;
        lore.add(Component.text(
                "Available in: " + KitGUI.formatDuration(remaining),
                NamedTextColor.RED)
            .decoration(TextDecoration.ITALIC, false));
      } else {
        lore.add(Component.text("Left-click to claim!", NamedTextColor.GREEN)
            .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("Right-click to preview", NamedTextColor.AQUA)
            .decoration(TextDecoration.ITALIC, false));
      }
      // The lore and name are rebuilt in full every second instead of edited, so the remaining
      // time always reflects the current second.
      meta.lore(lore);
      meta.displayName(
          Component.text(name, onCooldown ? NamedTextColor.RED : NamedTextColor.GOLD)
              .decoration(TextDecoration.ITALIC, false));
      item.setItemMeta(meta);
    }
  }

  // ---------------------------------------------------------------------------
  // Kits GUI clicks
  // ---------------------------------------------------------------------------

  private void handleKitsClick(InventoryClickEvent event, Player player) {
    ItemStack clicked = event.getCurrentItem();
    if (clicked == null || clicked.getType() == Material.AIR) {
      event.setCancelled(true);
      return;
    }

    if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) {
      event.setCancelled(true);
      return;
    }

    // The raw slot tells the top inventory (below its size) apart from the player's own inventory.
    int slot = event.getRawSlot();

    // Prev page
    if (slot == 46 && clicked.getType() == Material.ARROW) {
      event.setCancelled(true);
      // The current page is read back from the open inventory, and the refresh restarts with the
      // new page.
      int page = gui.readPage(event.getInventory());
      gui.open(player, page - 1);
      startRefresh(player, page - 1);
      return;
    }
    // Next page
    if (slot == 52 && clicked.getType() == Material.ARROW) {
      event.setCancelled(true);
      int page = gui.readPage(event.getInventory());
      gui.open(player, page + 1);
      startRefresh(player, page + 1);
      return;
    }

    // Kit slot
    if (slot >= 9 && slot <= 44) {
      // The kit name is the item's plain display name, as set by the refresh redraw.
      if (clicked.getItemMeta() == null || clicked.getItemMeta().displayName() == null) return;
      String name = PLAIN.serialize(clicked.getItemMeta().displayName());
      ClickType click = event.getClick();
      event.setCancelled(true);
      // The refresh is stopped before closing, so no redraw can touch the inventory while it is
      // being replaced.
      stopRefresh(player.getUniqueId());
      // Only a plain right-click previews; left, shift and every other click type claim the kit.
      if (click == ClickType.RIGHT) {
        player.closeInventory();
        gui.openPreview(player, name);
      } else {
        player.closeInventory();
        gui.claimKit(player, name);
      }
      return;
    }

    // Any other slot in the kits list, such as an empty control position, is cancelled.
    event.setCancelled(true);
  }

  // ---------------------------------------------------------------------------
  // Preview GUI clicks
  // ---------------------------------------------------------------------------

  private void handlePreviewClick(InventoryClickEvent event, Player player) {
    // Everything in the preview is cancelled up front, so items there can only be looked at.
    event.setCancelled(true);
    ItemStack clicked = event.getCurrentItem();
    if (clicked == null || clicked.getType() == Material.AIR) return;

    String title = PLAIN.serialize(event.getView().title());
    // "Preview: " is nine characters. Example: "Preview: Starter" gives "Starter".
    String kitName = title.substring(9).trim();
    int slot = event.getRawSlot();

    if (slot == 49 && clicked.getType() == Material.ARROW) {
      gui.open(player, 0);
      startRefresh(player, 0);
      return;
    }
    if (slot == 51 && clicked.getType() == Material.CRAFTING_TABLE) {
      player.closeInventory();
      gui.openLayoutEditor(player, kitName);
      return;
    }
  }

  // ---------------------------------------------------------------------------
  // Layout editor clicks
  // ---------------------------------------------------------------------------

  private void handleLayoutClick(InventoryClickEvent event, Player player) {
    String title = PLAIN.serialize(event.getView().title());
    // "Layout: " is eight characters, so the rest of the title is the kit name passed to
    // KitManager.
    String kitName = title.substring(8).trim();
    int slot = event.getRawSlot();

    // Allow free interaction in the item zone (slots 0–35), but only by plain left and right
    // clicks: a shift-click or any other would move a kit item into the player's inventory
    if (slot >= 0 && slot <= 35) {
      if (event.getClick() != ClickType.LEFT && event.getClick() != ClickType.RIGHT) {
        event.setCancelled(true);
      }
      return;
    }

    // Clicks in the player's own inventory are cancelled, so no kit item is put there
    if (slot >= 54) {
      event.setCancelled(true);
      return;
    }
    // Control row (36–53) is not editable
    event.setCancelled(true);

    ItemStack clicked = event.getCurrentItem();
    if (clicked == null || clicked.getType() == Material.AIR) return;

    // Leaving by the arrow does not save; the kits list opens with a fresh refresh task.
    if (slot == 45 && clicked.getType() == Material.ARROW) {
      gui.open(player, 0);
      startRefresh(player, 0);
      return;
    }
    if (slot == 48 && clicked.getType() == Material.BARRIER) {
      KitManager.Kit kit = kitManager.getKit(kitName);
      // Reopening the editor discards unsaved moves and shows the stored layout again; nothing
      // happens for an unknown kit.
      if (kit != null) gui.openLayoutEditor(player, kitName); // reload saved layout
      return;
    }
    if (slot == 50 && clicked.getType() == Material.EMERALD_BLOCK) {
      // Save only items the player placed in the top zone
      List<KitManager.Kit.SlotItem> items =
          gui.extractLayoutItems(event.getInventory());
      // setPlayerLayout writes kitlayouts.yml at once. An empty list removes the entry, so giveKit
      // falls back to the kit's own slots.
      kitManager.setPlayerLayout(player.getUniqueId(), kitName, items);
      player.sendMessage(
          Component.text("📦 Layout for '" + kitName + "' saved.", NamedTextColor.GOLD));
      gui.open(player, 0);
      startRefresh(player, 0);
    }
  }

  /**
   * Cancels drags in the layout editor that touch any slot outside the editable item zone
   * (0–35), and drags that touch the read-only kits GUI or preview.
   */
  @EventHandler
  public void onDrag(InventoryDragEvent event) {
    String title = PLAIN.serialize(event.getView().title());
    // The top inventory's size marks where the player's own inventory starts among raw slots.
    int topSize = event.getView().getTopInventory().getSize();
    if (title.startsWith("Layout: ")) {
      // In the editor, only raw slots 0–35 may take part in a drag.
      for (int s : event.getRawSlots()) {
        // A drag touching any control slot or the player's own inventory cancels the whole drag.
        if (s < 0 || s > 35) {
          event.setCancelled(true);
          return;
        }
      }
    }
    if (title.equals("📦 Kits") || title.startsWith("Preview: ")) {
      for (int s : event.getRawSlots()) {
        // Raw slots below topSize are in the top inventory.
        if (s < topSize) {
          event.setCancelled(true);
          return;
        }
      }
    }
  }
}
