/*
 * Keeps kit definitions from the plugin config's "kits" section in a map keyed by lowercased name,
 * plus two YAML files in the data folder. kitcooldowns.yml holds each player's cooldown end in
 * epoch seconds under "uuid.kitname", and kitlayouts.yml holds each player's chosen slots under
 * "uuid.kitname.items". The constructor loads all three before any accessor is used. Every item
 * passes through one small map format (material, amount, optional plain-text name, optional slot),
 * written by serializeItem and read by deserializeItem, so other item meta such as enchantments is
 * not stored. Each setter writes its file straight away.
 */
package org;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Loads kits from config.yml, persists per-player cooldowns, and supports per-player
 * slot layouts saved via the layout editor.
 */
public class KitManager {

  private final DCore plugin;
  private final File cooldownFile;
  private final File layoutFile;
  /**
   * Loaded once in the constructor and changed in memory afterwards; each change is saved
   * immediately after.
   */
  private FileConfiguration cooldownConfig;
  private FileConfiguration layoutConfig;

  /** kit name (lowercase) → Kit */
  private final Map<String, Kit> kits = new HashMap<>();

  public KitManager(DCore plugin) {
    this.plugin = plugin;
    cooldownFile = new File(plugin.getDataFolder(), "kitcooldowns.yml");
    layoutFile = new File(plugin.getDataFolder(), "kitlayouts.yml");
    // Kits come from the plugin's already loaded config; the two data files are loaded next, so
    // the cooldown and layout accessors have a configuration to read.
    loadKits();
    loadCooldowns();
    loadLayouts();
  }

  // -------------------------------------------------------------------------
  // Kit data model
  // -------------------------------------------------------------------------

  /**
   * @param slotItems  Items with their target inventory slot (-1 for none). Does NOT include armor.
   * @param helmet Armor piece equipped directly; chestplate, leggings and boots likewise.
   * @param offhand Item placed in the off-hand slot.
   */
  public record Kit(
      String name,
      long cooldownSeconds,
      List<SlotItem> slotItems,
      ItemStack helmet,
      ItemStack chestplate,
      ItemStack leggings,
      ItemStack boots,
      ItemStack offhand,
      ItemStack icon) {

    /** An inventory slot index paired with an item. */
    public record SlotItem(int slot, ItemStack item) {}

    /**
     * The off-hand counts too, so a kit with only an off-hand item still shows the Armor/Offhand
     * lore line.
     */
    public boolean hasArmor() {
      return helmet != null || chestplate != null || leggings != null || boots != null
          || offhand != null;
    }

    /**
     * Counts slot entries, not stack amounts: two entries of 64 arrows give 2. Armor and off-hand
     * are excluded.
     */
    public int itemCount() {
      return slotItems.size();
    }
  }

  // -------------------------------------------------------------------------
  // Config loading
  // -------------------------------------------------------------------------

  private void loadKits() {
    // Clearing first means kits removed from the config do not survive a reload.
    kits.clear();
    ConfigurationSection section = plugin.getConfig().getConfigurationSection("kits");
    if (section == null) return;

    for (String key : section.getKeys(false)) {
      // A kit with no cooldown set waits 86400 seconds (one day) between uses.
      long cooldown = section.getLong(key + ".cooldown", 86400L);
      List<Kit.SlotItem> items = new ArrayList<>();
      List<?> raw = section.getList(key + ".items");
      if (raw != null) {
        for (Object obj : raw) {
          // Non-map list entries and entries whose material is missing or unknown are skipped
          // quietly, and the rest of the kit still loads.
          if (obj instanceof Map<?, ?> entry) {
            ItemStack stack = deserializeItem(entry);
            if (stack != null) {
              int slot = entry.containsKey("slot")
                  ? ((Number) entry.get("slot")).intValue() : -1;
              items.add(new Kit.SlotItem(slot, stack));
            }
          }
        }
      }
      ItemStack helmet = readSingleItem(section, key + ".helmet");
      ItemStack chestplate = readSingleItem(section, key + ".chestplate");
      ItemStack leggings = readSingleItem(section, key + ".leggings");
      ItemStack boots = readSingleItem(section, key + ".boots");
      ItemStack offhand = readSingleItem(section, key + ".offhand");
      ItemStack icon = readSingleItem(section, key + ".icon");
      // The map key is lowercased for lookups, while the record keeps the config key's own case,
      // which saveKit and deleteKit use as the config path.
      kits.put(key.toLowerCase(),
          new Kit(key, cooldown, items, helmet, chestplate, leggings, boots, offhand, icon));
    }
  }

  private ItemStack readSingleItem(ConfigurationSection section, String path) {
    ConfigurationSection itemSection = section.getConfigurationSection(path);
    if (itemSection == null) return null;
    // getValues(false) gives the section's top-level keys as a map, the same shape as one entry of
    // the items list.
    return deserializeItem(itemSection.getValues(false));
  }

  private ItemStack deserializeItem(Map<?, ?> entry) {
    String matName = (String) entry.get("material");
    if (matName == null) return null;
    int amount = entry.containsKey("amount") ? ((Number) entry.get("amount")).intValue() : 1;
    // Upper-casing lets "diamond_sword" resolve; an unknown name returns null, so the item is left
    // out.
    Material mat = Material.getMaterial(matName.toUpperCase());
    if (mat == null) return null;
    ItemStack stack = new ItemStack(mat, amount);
    // The name becomes a plain text component with no colour or decoration.
    if (entry.containsKey("name")) {
      ItemMeta meta = stack.getItemMeta();
      meta.displayName(
          Component.text((String) entry.get("name")));
      stack.setItemMeta(meta);
    }
    return stack;
  }

  // -------------------------------------------------------------------------
  // Cooldown persistence
  // -------------------------------------------------------------------------

  private void loadCooldowns() {
    // With replace set to false, an existing file is never overwritten; the resource is written
    // only when the file is missing.
    if (!cooldownFile.exists()) plugin.saveResource("kitcooldowns.yml", false);
    cooldownConfig = YamlConfiguration.loadConfiguration(cooldownFile);
  }

  public void saveCooldowns() {
    try {
      cooldownConfig.save(cooldownFile);
    } catch (IOException e) {
      plugin.getLogger().severe("Could not save kitcooldowns.yml!");
    }
  }

  // -------------------------------------------------------------------------
  // Layout persistence (per-player custom layouts)
  // -------------------------------------------------------------------------

  private void loadLayouts() {
    if (!layoutFile.exists()) plugin.saveResource("kitlayouts.yml", false);
    layoutConfig = YamlConfiguration.loadConfiguration(layoutFile);
  }

  private void saveLayouts() {
    try {
      layoutConfig.save(layoutFile);
    } catch (IOException e) {
      plugin.getLogger().severe("Could not save kitlayouts.yml!");
    }
  }

  /**
   * Returns the saved layout for a player+kit, or an empty list if none is set.
   */
  public List<Kit.SlotItem> getPlayerLayout(UUID uuid, String kitName) {
    List<Kit.SlotItem> items = new ArrayList<>();
    // The path matches what setPlayerLayout writes, with the kit name lowercased in both.
    List<?> raw = layoutConfig.getList(uuid.toString() + "." + kitName.toLowerCase() + ".items");
    if (raw != null) {
      for (Object obj : raw) {
        if (obj instanceof Map<?, ?> entry) {
          ItemStack stack = deserializeItem(entry);
          if (stack != null) {
            int slot = entry.containsKey("slot")
                ? ((Number) entry.get("slot")).intValue() : -1;
            items.add(new Kit.SlotItem(slot, stack));
          }
        }
      }
    }
    return items;
  }

  /**
   * Persists a player's custom kit layout, preserving which inventory slot each item occupied.
   */
  public void setPlayerLayout(UUID uuid, String kitName, List<Kit.SlotItem> items) {
    String path = uuid.toString() + "." + kitName.toLowerCase() + ".items";
    List<Map<String, Object>> serialized = new ArrayList<>();
    for (Kit.SlotItem si : items) {
      // Null and air stacks are skipped, and a negative slot is left out, so it reads back as -1.
      if (si.item() == null || si.item().getType() == Material.AIR) continue;
      Map<String, Object> entry = serializeItem(si.item());
      if (si.slot() >= 0) entry.put("slot", si.slot());
      serialized.add(entry);
    }
    // Setting null removes the player's entry instead of storing an empty list, so getPlayerLayout
    // returns empty.
    layoutConfig.set(path, serialized.isEmpty() ? null : serialized);
    saveLayouts();
  }

  // -------------------------------------------------------------------------
  // Accessors
  // -------------------------------------------------------------------------

  public Set<String> getKitNames() {
    // A read-only view of the lowercased keys; it reflects later saveKit and deleteKit calls.
    return Collections.unmodifiableSet(kits.keySet());
  }

  public Kit getKit(String name) {
    return kits.get(name.toLowerCase());
  }

  public long getCooldownEnd(UUID uuid, String kitName) {
    // 0 means no record, and callers treat any end not after now as available.
    return cooldownConfig.getLong(uuid.toString() + "." + kitName.toLowerCase(), 0L);
  }

  public void setCooldown(UUID uuid, String kitName, long endTime) {
    cooldownConfig.set(uuid.toString() + "." + kitName.toLowerCase(), endTime);
    saveCooldowns();
  }

  // -------------------------------------------------------------------------
  // Kit saving + item serialization helpers
  // -------------------------------------------------------------------------

  /**
   * Saves a Kit to config.yml and updates it in memory.
   */
  public void saveKit(Kit kit) {
    // The config path uses the name as given, while the in-memory key below is lowercased.
    String prefix = "kits." + kit.name();
    plugin.getConfig().set(prefix + ".cooldown", kit.cooldownSeconds());
    List<Map<String, Object>> serialized = new ArrayList<>();
    for (Kit.SlotItem si : kit.slotItems()) {
      if (si.item() == null || si.item().getType() == Material.AIR) continue;
      Map<String, Object> entry = serializeItem(si.item());
      if (si.slot() >= 0) entry.put("slot", si.slot());
      serialized.add(entry);
    }
    // The items list is replaced as a whole; null and air entries are dropped, and slots are kept
    // only when non-negative.
    plugin.getConfig().set(prefix + ".items", serialized);
    writeSingleItem(prefix + ".helmet", kit.helmet());
    writeSingleItem(prefix + ".chestplate", kit.chestplate());
    writeSingleItem(prefix + ".leggings", kit.leggings());
    writeSingleItem(prefix + ".boots", kit.boots());
    writeSingleItem(prefix + ".offhand", kit.offhand());
    writeSingleItem(prefix + ".icon", kit.icon());
    plugin.saveConfig();
    // Replacing the map entry makes the change visible to getKit at once, without reloading.
    kits.put(kit.name().toLowerCase(), kit);
  }

  private void writeSingleItem(String path, ItemStack item) {
    if (item != null && item.getType() != Material.AIR) {
      plugin.getConfig().set(path, serializeItem(item));
    } else {
      // A null or air piece removes the key, so a later load reads that piece as absent.
      plugin.getConfig().set(path, null);
    }
  }

  private Map<String, Object> serializeItem(ItemStack item) {
    Map<String, Object> entry = new HashMap<>();
    entry.put("material", item.getType().name());
    entry.put("amount", item.getAmount());
    ItemMeta meta = item.getItemMeta();
    // The display name is flattened to plain text, so colours and decorations do not survive a
    // save and reload.
    if (meta != null && meta.hasDisplayName()) {
      entry.put("name",
          PlainTextComponentSerializer.plainText()
              .serialize(meta.displayName()));
    }
    return entry;
  }

  /**
   * Removes a kit from config.yml and memory.
   */
  public void deleteKit(String name) {
    // Config keys keep the kit's original case
    Kit kit = kits.get(name.toLowerCase());
    // For an unknown kit, the lowercased name is used as the config key.
    String key = kit != null ? kit.name() : name.toLowerCase();
    plugin.getConfig().set("kits." + key, null);
    plugin.saveConfig();
    kits.remove(name.toLowerCase());
  }
}
