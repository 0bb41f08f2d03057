package org;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the players' kit screens: the kit list, the preview and the layout editor. KitGUIListener
 * routes their clicks by title and slot, so the titles and slots here must match it.
 */
public class KitGUI {

  private static final int KITS_PER_PAGE = 36;

  private final KitManager kitManager;
  /** Reads the page paper and the item slots the same way as the admin screens. */
  private final AdminKitGUI adminKitGUI;

  public KitGUI(KitManager kitManager) {
    this.kitManager = kitManager;
    this.adminKitGUI = new AdminKitGUI(kitManager);
  }

  /**
   * Opens the "📦 Kits" screen: kits sorted by name in slots 9–44, filler rows above and below,
   * arrows at 46 and 52 where another page exists and the page paper at 49.
   */
  public void open(Player player, int page) {
    Inventory inv = Bukkit.createInventory(null, 54, Component.text("📦 Kits"));
    for (int i = 0; i < 9; i++) inv.setItem(i, glass());
    for (int i = 45; i < 54; i++) inv.setItem(i, glass());

    List<KitManager.Kit> kits = new ArrayList<>();
    for (String name : kitManager.getKitNames()) kits.add(kitManager.getKit(name));
    kits.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
    // As on the admin screen, an empty list still has one page and a stale page is clamped.
    int totalPages = Math.max(1, (kits.size() + KITS_PER_PAGE - 1) / KITS_PER_PAGE);
    page = Math.max(0, Math.min(page, totalPages - 1));
    long now = Instant.now().getEpochSecond();
    for (int i = page * KITS_PER_PAGE; i < Math.min(kits.size(), (page + 1) * KITS_PER_PAGE); i++) {
      inv.setItem(9 + i - page * KITS_PER_PAGE, kitItem(player, kits.get(i), now));
    }

    if (page > 0) inv.setItem(46, named(Material.ARROW, "Previous Page", NamedTextColor.WHITE));
    inv.setItem(49, named(Material.PAPER, "Page " + (page + 1) + "/" + totalPages, NamedTextColor.WHITE));
    if (page + 1 < totalPages) inv.setItem(52, named(Material.ARROW, "Next Page", NamedTextColor.WHITE));
    player.openInventory(inv);
  }

  /**
   * The kit's entry as KitGUIListener.refreshKitItems leaves it: named with the kit's name, red
   * dye while the player's cooldown runs, else the icon or a chest.
   */
  private ItemStack kitItem(Player player, KitManager.Kit kit, long now) {
    long cooldownEnd = kitManager.getCooldownEnd(player.getUniqueId(), kit.name());
    boolean onCooldown = cooldownEnd > now;
    ItemStack item = new ItemStack(onCooldown ? Material.RED_DYE
        : kit.icon() != null ? kit.icon().getType() : Material.CHEST);
    ItemMeta meta = !onCooldown && kit.icon() != null ? kit.icon().getItemMeta() : item.getItemMeta();
    meta.displayName(Component.text(kit.name(), onCooldown ? NamedTextColor.RED : NamedTextColor.GOLD)
        .decoration(TextDecoration.ITALIC, false));
    List<Component> lore = new ArrayList<>();
    lore.add(loreLine("Cooldown: " + formatDuration(kit.cooldownSeconds()), NamedTextColor.GRAY));
    lore.add(loreLine("Items: " + kit.itemCount(), NamedTextColor.GRAY));
    if (kit.hasArmor()) {
      int pieces = 0;
      for (ItemStack piece : worn(kit)) if (piece != null) pieces++;
      lore.add(loreLine("Armor/Offhand: " + pieces + " piece(s)", NamedTextColor.GRAY));
    }
    lore.add(Component.empty());
    if (onCooldown) {
      lore.add(loreLine("Available in: " + formatDuration(cooldownEnd - now), NamedTextColor.RED));
    } else {
      lore.add(loreLine("Left-click to claim!", NamedTextColor.GREEN));
      lore.add(loreLine("Right-click to preview", NamedTextColor.AQUA));
    }
    meta.lore(lore);
    item.setItemMeta(meta);
    return item;
  }

  /** Reads the 0-based page from the paper at 49, the same way as on the admin screen. */
  public int readPage(Inventory inv) {
    return adminKitGUI.readPage(inv);
  }

  /**
   * Claiming from the screen is /kit with the kit's name, so the cooldown check, the giving and
   * the messages are the command's own.
   */
  public void claimKit(Player player, String kitName) {
    PluginCommand command = Bukkit.getPluginCommand("kit");
    command.getExecutor().onCommand(player, command, "kit", new String[] {kitName});
  }

  /**
   * Opens "Preview: <kit>": the kit's items in their slots, armor and offhand in 36–40, a Back
   * arrow at 49 and the "Edit Layout" crafting table at 51.
   */
  public void openPreview(Player player, String kitName) {
    KitManager.Kit kit = kitManager.getKit(kitName);
    if (kit == null) {
      player.sendMessage(Component.text("! Unknown kit: " + kitName.toLowerCase(), NamedTextColor.YELLOW));
      return;
    }
    Inventory inv = Bukkit.createInventory(null, 54, Component.text("Preview: " + kit.name()));
    place(inv, kit.slotItems());
    ItemStack[] worn = worn(kit);
    for (int i = 0; i < worn.length; i++) if (worn[i] != null) inv.setItem(36 + i, worn[i].clone());
    inv.setItem(49, named(Material.ARROW, "Back", NamedTextColor.WHITE));
    inv.setItem(51, named(Material.CRAFTING_TABLE, "Edit Layout", NamedTextColor.AQUA));
    player.openInventory(inv);
  }

  /**
   * Opens "Layout: <kit>": slots 0–35 stand for the player's own inventory slots and show the
   * player's saved layout, else the kit's own slots. Back is at 45, Reset at 48 and Save at 50.
   */
  public void openLayoutEditor(Player player, String kitName) {
    KitManager.Kit kit = kitManager.getKit(kitName);
    if (kit == null) {
      player.sendMessage(Component.text("! Unknown kit: " + kitName.toLowerCase(), NamedTextColor.YELLOW));
      return;
    }
    Inventory inv = Bukkit.createInventory(null, 54, Component.text("Layout: " + kit.name()));
    List<KitManager.Kit.SlotItem> layout = kitManager.getPlayerLayout(player.getUniqueId(), kit.name());
    place(inv, layout.isEmpty() ? kit.slotItems() : layout);
    for (int i = 36; i < 54; i++) inv.setItem(i, glass());
    inv.setItem(45, named(Material.ARROW, "Back", NamedTextColor.WHITE));
    inv.setItem(48, named(Material.BARRIER, "Reset", NamedTextColor.RED));
    inv.setItem(50, named(Material.EMERALD_BLOCK, "Save", NamedTextColor.GREEN));
    player.openInventory(inv);
  }

  /** The items in the layout editor's slots 0–35, each with the slot it lies in. */
  public List<KitManager.Kit.SlotItem> extractLayoutItems(Inventory inv) {
    return adminKitGUI.extractSlotItems(inv, 0, 35);
  }

  /**
   * Days, hours, minutes and seconds with the zero parts left out, so 5400 gives "1h 30m"; no
   * time at all gives "0s".
   */
  public static String formatDuration(long seconds) {
    long[] parts = {seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    String units = "dhms";
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] > 0) text.append(text.isEmpty() ? "" : " ").append(parts[i]).append(units.charAt(i));
    }
    return text.isEmpty() ? "0s" : text.toString();
  }

  /**
   * Puts each item into its slot (0–35); an item without a free slot of its own takes the first
   * free one.
   */
  private void place(Inventory inv, List<KitManager.Kit.SlotItem> items) {
    List<ItemStack> loose = new ArrayList<>();
    for (KitManager.Kit.SlotItem si : items) {
      if (si.slot() >= 0 && si.slot() < 36 && inv.getItem(si.slot()) == null) {
        inv.setItem(si.slot(), si.item().clone());
      } else {
        loose.add(si.item().clone());
      }
    }
    for (ItemStack item : loose) {
      for (int i = 0; i < 36; i++) {
        if (inv.getItem(i) == null) {
          inv.setItem(i, item);
          break;
        }
      }
    }
  }

  /** Helmet, chestplate, leggings, boots and offhand, each null where the kit has none. */
  private static ItemStack[] worn(KitManager.Kit kit) {
    return new ItemStack[] {kit.helmet(), kit.chestplate(), kit.leggings(), kit.boots(), kit.offhand()};
  }

  private static Component loreLine(String text, NamedTextColor color) {
    return Component.text(text, color).decoration(TextDecoration.ITALIC, false);
  }

  private static ItemStack named(Material material, String text, NamedTextColor color) {
    ItemStack item = new ItemStack(material);
    ItemMeta meta = item.getItemMeta();
    meta.displayName(loreLine(text, color));
    item.setItemMeta(meta);
    return item;
  }

  private static ItemStack glass() {
    // A single-space name keeps the filler pane's tooltip blank, as on the admin screens.
    ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
    ItemMeta meta = item.getItemMeta();
    meta.displayName(Component.text(" "));
    item.setItemMeta(meta);
    return item;
  }
}
