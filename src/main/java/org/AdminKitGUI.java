/*
 * Builds the chest screens an admin uses to list, create and edit kits stored by KitManager, and
 * reads the edited contents back out of them. openMain shows a paged list of kits sorted by name.
 * openInv, openHotbar, openArmor and openIconScreen each show one stage of a single kit, with Back
 * and Next buttons. The kit name and stage travel only in the screen title, which getKitName and
 * the is*GUI checks read back. Gray glass panes fill the unused slots, and extractSlotItems,
 * extractArmorItem and recoverItems skip any gray pane as filler. The cooldown travels as a
 * "Value: Ns" lore line on the clock at slot 4, and the page number as the "Page X/Y" paper at
 * slot 49.
 */
package org;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminKitGUI {

    /**
     * Item area of the 54-slot edit screen. Slots 9 to 35 are the 27 kit slots; row 0 and slots 36
     * to 53 hold filler and controls.
     */
    public  static final int INV_START       = 9;
    public  static final int INV_END         = 35;
    /**
     * The top row of the 18-slot hotbar screen, inclusive at both ends.
     */
    public  static final int HOTBAR_START    = 0;
    public  static final int HOTBAR_END      = 8;
    /**
     * Slot indexes in the 9-slot armor screen. isArmorItemSlot treats 0 to 4 as one range, so the
     * helmet must stay first and the offhand last.
     */
    public  static final int ARMOR_HELMET      = 0;
    public  static final int ARMOR_CHESTPLATE  = 1;
    public  static final int ARMOR_LEGGINGS    = 2;
    public  static final int ARMOR_BOOTS       = 3;
    public  static final int ARMOR_OFFHAND     = 4;

    /**
     * 36 entries starting at slot 9 end at slot 44, the last slot before the bottom control row at
     * 45.
     */
    private static final int KITS_PER_PAGE = 36;

    /**
     * Turns display components back into plain strings so readCooldown and readPage can parse
     * them.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final KitManager kitManager;

    public AdminKitGUI(KitManager kitManager) {
        this.kitManager = kitManager;
    }

    /**
     * Out-of-range pages are clamped. For example, 37 kits give ceil(37/36) = 2 pages, so a
     * request for page 5 becomes page 1, with start 36, end 37 and a single chest in slot 9. With
     * no kits, totalPages stays 1 and no chests are placed.
     */
    public void openMain(Player player, int page) {
        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Admin Kit Manager"));

        for (int i = 0; i < 9; i++) inv.setItem(i, glass());

        for (int i = 45; i < 54; i++) inv.setItem(i, glass());

        List<String> names = new ArrayList<>(kitManager.getKitNames());
        // Sorting on each build gives a fixed order, so the same index lands on the same page each
        // time the kit set is unchanged.
        names.sort(String::compareToIgnoreCase);
        int totalPages = Math.max(1, (int) Math.ceil((double) names.size() / KITS_PER_PAGE));
        page = Math.max(0, Math.min(page, totalPages - 1));
        int start = page * KITS_PER_PAGE;
        int end = Math.min(start + KITS_PER_PAGE, names.size());

        for (int i = start; i < end; i++) {
            String name = names.get(i);
            // This relies on getKit returning a kit for every name that getKitNames lists; a null
            // would throw at kit.name().
            KitManager.Kit kit = kitManager.getKit(name);
            ItemStack item = new ItemStack(Material.CHEST);
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(kit.name(), NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("Cooldown: " + formatDuration(kit.cooldownSeconds()),
                    NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            lore.add(Component.text("Items: " + kit.itemCount(),
                    NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            lore.add(Component.empty());
            lore.add(Component.text("Click to edit", NamedTextColor.YELLOW)
                    .decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            item.setItemMeta(meta);
            // Index i - start runs from 0 to 35, which maps the page onto slots 9 to 44.
            inv.setItem(9 + (i - start), item);
        }

        // The previous and next arrows appear only when a page exists in that direction.
        if (page > 0) inv.setItem(46, navItem("Previous Page", Material.ARROW));

        // The indicator shows a 1-based page; readPage subtracts 1 to get the 0-based index back.
        inv.setItem(49, pageIndicator(page + 1, totalPages));

        if (page + 1 < totalPages) inv.setItem(52, navItem("Next Page", Material.ARROW));

        ItemStack createBtn = new ItemStack(Material.EMERALD);
        ItemMeta cm = createBtn.getItemMeta();
        cm.displayName(Component.text("Create New Kit", NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> cl = new ArrayList<>();
        cl.add(Component.text("Rename the paper in the anvil.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        cm.lore(cl);
        createBtn.setItemMeta(cm);
        inv.setItem(45, createBtn);

        ItemStack refresh = new ItemStack(Material.CLOCK);
        ItemMeta rm = refresh.getItemMeta();
        rm.displayName(Component.text("Refresh", NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false));
        refresh.setItemMeta(rm);
        inv.setItem(53, refresh);

        player.openInventory(inv);
    }

    /**
     * Non-null prefillItems take priority over the stored kit. An unknown kit name opens an empty
     * screen with a default cooldown of 86400 seconds.
     */
    public void openInv(Player player, String kitName, List<KitManager.Kit.SlotItem> prefillItems) {
        KitManager.Kit kit = kitManager.getKit(kitName);
        long cooldown = kit != null ? kit.cooldownSeconds() : 86400L;
        List<KitManager.Kit.SlotItem> items = prefillItems != null ? prefillItems
                : (kit != null ? kit.slotItems() : List.of());

        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Edit Kit: " + kitName));

        // The two filler loops cover slots 0 and 4 too; the paper and the clock overwrite them
        // just after.
        for (int i = 0; i < 9; i++) inv.setItem(i, glass());
        for (int i = 36; i < 54; i++) inv.setItem(i, glass());

        ItemStack nameItem = new ItemStack(Material.PAPER);
        ItemMeta nm = nameItem.getItemMeta();
        nm.displayName(Component.text("Inventory: " + kitName, NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false));
        nameItem.setItemMeta(nm);
        inv.setItem(0, nameItem);

        // The clock must stay at slot 4, because readCooldown reads the value back from that slot.
        updateCooldownDisplay(inv, cooldown);

        for (KitManager.Kit.SlotItem si : items) {
            // Only entries in slots 9 to 35 are shown, and other slots are ignored. Placing clones
            // keeps edits in the screen off the caller's stacks.
            if (si.slot() >= INV_START && si.slot() <= INV_END)
                inv.setItem(si.slot(), si.item().clone());
        }

        inv.setItem(45, navItem("Back", Material.ARROW));

        ItemStack delBtn = new ItemStack(Material.BARRIER);
        ItemMeta dm = delBtn.getItemMeta();
        dm.displayName(Component.text("Delete Kit", NamedTextColor.RED)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> dl = new ArrayList<>();
        dl.add(Component.text("Click to confirm deletion.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        dm.lore(dl);
        delBtn.setItemMeta(dm);
        inv.setItem(48, delBtn);

        // Slot 50 sits in the filler row; this button replaces the glass there.
        inv.setItem(50, controlItem("Next", Material.EMERALD_BLOCK));

        player.openInventory(inv);
    }

    /**
     * Unlike openInv, this screen never falls back to the stored kit, so a null prefillItems
     * leaves the top row empty.
     */
    public void openHotbar(Player player, String kitName, List<KitManager.Kit.SlotItem> prefillItems) {
        Inventory inv = Bukkit.createInventory(null, 18, Component.text("Hotbar: " + kitName));

        // The bottom row is filler, and the Back button at 15 and the Next button at 17 then
        // replace two of its panes.
        for (int i = 9; i < 18; i++) inv.setItem(i, glass());

        if (prefillItems != null)
            for (KitManager.Kit.SlotItem si : prefillItems)
                if (si.slot() >= HOTBAR_START && si.slot() <= HOTBAR_END)
                    inv.setItem(si.slot(), si.item().clone());

        inv.setItem(15, navItem("Back", Material.ARROW));
        inv.setItem(17, controlItem("Next", Material.EMERALD_BLOCK));
        player.openInventory(inv);
    }

    public void openArmor(Player player, String kitName, KitManager.Kit kit) {
        Inventory inv = Bukkit.createInventory(null, 9, Component.text("Armor: " + kitName));

        // Only slots 5 and 7 get glass. Slots 0 to 4 hold the gear, and slots 6 and 8 are left for
        // the buttons.
        for (int i = 0; i < 9; i++)
            if (i > ARMOR_OFFHAND && i != 6 && i != 8) inv.setItem(i, glass());

        // A null kit or a missing piece leaves that slot empty, and extractArmorItem then reads it
        // as null.
        if (kit != null) {
            if (kit.helmet()     != null) inv.setItem(ARMOR_HELMET,     kit.helmet().clone());
            if (kit.chestplate() != null) inv.setItem(ARMOR_CHESTPLATE, kit.chestplate().clone());
            if (kit.leggings()   != null) inv.setItem(ARMOR_LEGGINGS,   kit.leggings().clone());
            if (kit.boots()      != null) inv.setItem(ARMOR_BOOTS,      kit.boots().clone());
            if (kit.offhand()    != null) inv.setItem(ARMOR_OFFHAND,    kit.offhand().clone());
        }

        inv.setItem(6, navItem("Back", Material.ARROW));
        inv.setItem(8, controlItem("Next", Material.EMERALD_BLOCK));
        player.openInventory(inv);
    }

    public void openIconScreen(Player player, String kitName, KitManager.Kit kit) {
        Inventory inv = Bukkit.createInventory(null, 9, Component.text("Icon: " + kitName));

        // Slot 0 is the one editable icon slot; slots 6 and 8 are skipped for the buttons.
        for (int i = 1; i < 9; i++) if (i != 6 && i != 8) inv.setItem(i, glass());

        if (kit != null && kit.icon() != null) inv.setItem(0, kit.icon().clone());

        inv.setItem(6, navItem("Back", Material.ARROW));
        inv.setItem(8, controlItem("Next", Material.EMERALD_BLOCK));
        player.openInventory(inv);
    }

    public void saveKit(String kitName, long cooldown,
                        List<KitManager.Kit.SlotItem> slotItems,
                        ItemStack helmet, ItemStack chestplate, ItemStack leggings,
                        ItemStack boots, ItemStack offhand, ItemStack icon) {
        // All parts are packed into one KitManager.Kit and handed to KitManager, which stores it.
        kitManager.saveKit(new KitManager.Kit(
                kitName, cooldown, slotItems,
                helmet, chestplate, leggings, boots, offhand, icon));
    }

    public void openCooldownAnvil(Player player, long currentCooldown) {
        // The pre-filled paper's name is the current cooldown in seconds, so the player starts by
        // editing that number. A null view skips the pre-fill.
        InventoryView view = player.openAnvil(null, true);
        if (view != null) {
            ItemStack paper = new ItemStack(Material.PAPER);
            ItemMeta meta = paper.getItemMeta();
            meta.displayName(Component.text(String.valueOf(currentCooldown)));
            paper.setItemMeta(meta);
            view.setItem(0, paper);
        }
    }

    /**
     * Both bounds are inclusive. Each entry keeps the slot it came from, so the openInv and
     * openHotbar filters can put it back in place.
     */
    public List<KitManager.Kit.SlotItem> extractSlotItems(Inventory inv, int startSlot, int endSlot) {
        List<KitManager.Kit.SlotItem> items = new ArrayList<>();
        for (int i = startSlot; i <= endSlot; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR
                    && item.getType() != Material.GRAY_STAINED_GLASS_PANE)
                items.add(new KitManager.Kit.SlotItem(i, item));
        }
        return items;
    }

    public ItemStack extractArmorItem(Inventory inv, int slot) {
        ItemStack item = inv.getItem(slot);
        // A null result stands for an empty armor slot, which matches the null checks in
        // openArmor.
        if (item == null || item.getType() == Material.AIR) return null;
        if (item.getType() == Material.GRAY_STAINED_GLASS_PANE) return null;
        return item;
    }

    /**
     * For example, the line "Value: 3600s" gives substring(7) = "3600s", which becomes "3600" once
     * the s is removed, and so 3600.
     */
    public long readCooldown(Inventory inv) {
        ItemStack clock = inv.getItem(4);
        if (clock != null && clock.getItemMeta() != null
                && clock.getItemMeta().lore() != null) {
            for (Component line : clock.getItemMeta().lore()) {
                String text = PLAIN.serialize(line);
                if (text.startsWith("Value: ")) {
                    try {
                        return Long.parseLong(text.substring(7).replace("s", "").trim());
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        // This default is returned when there is no clock, no "Value: " line, or no line that
        // parses as a number.
        return 86400L;
    }

    public void recoverItems(Inventory inv, Player player, int startSlot, int endSlot) {
        for (int i = startSlot; i <= endSlot; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR
                    && item.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                // addItem returns the stacks that did not fit, and each of them is dropped at the
                // player's position instead.
                player.getInventory().addItem(item).values()
                        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            }
        }
    }

    public void deleteKit(String name) {
        kitManager.deleteKit(name);
    }

    /**
     * For example, "Hotbar: pvp" gives "pvp". A title with none of these prefixes is returned
     * unchanged.
     */
    public String getKitName(String title) {
        if (title.startsWith("Edit Kit: ")) return title.substring(10).trim();
        if (title.startsWith("Hotbar: "))   return title.substring(8).trim();
        if (title.startsWith("Armor: "))    return title.substring(7).trim();
        if (title.startsWith("Icon: "))     return title.substring(6).trim();
        return title;
    }

    /**
     * These prefixes and the main title must match the titles the open methods build, or screens
     * would not be recognised.
     */
    public static boolean isInvGUI(String title) {
        return title.startsWith("Edit Kit: ");
    }

    public static boolean isHotbarGUI(String title) {
        return title.startsWith("Hotbar: ");
    }

    public static boolean isArmorGUI(String title) {
        return title.startsWith("Armor: ");
    }

    public static boolean isIconGUI(String title) {
        return title.startsWith("Icon: ");
    }

    public static boolean isMainGUI(String title) {
        return title.equals("Admin Kit Manager");
    }

    /**
     * Inclusive range checks against the slot constants above.
     */
    public static boolean isInvItemSlot(int slot) {
        return slot >= INV_START && slot <= INV_END;
    }

    public static boolean isHotbarItemSlot(int slot) {
        return slot >= HOTBAR_START && slot <= HOTBAR_END;
    }

    public static boolean isArmorItemSlot(int slot) {
        return slot >= ARMOR_HELMET && slot <= ARMOR_OFFHAND;
    }

    /**
     * Reads the current page from the PAPER indicator at slot 49.
     */
    public int readPage(Inventory inv) {
        ItemStack indicator = inv.getItem(49);
        // Zero, the first page, is also the fallback when no page indicator is present.
        if (indicator == null || indicator.getType() != Material.PAPER) return 0;
        if (indicator.getItemMeta() == null || indicator.getItemMeta().displayName() == null) return 0;

        String text = PLAIN.serialize(indicator.getItemMeta().displayName());
        // text looks like "Page X/Y" - split on '/' and strip the "Page " prefix
        int slash = text.indexOf('/');
        if (slash == -1) return 0;
        try {
            // "Page X" is exactly "Page " (5 chars) before the slash
            return Integer.parseInt(text.substring(5, slash).trim()) - 1;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The first lore line must keep the "Value: Ns" form, because readCooldown parses it. The
     * second line is for display only.
     */
    private void updateCooldownDisplay(Inventory inv, long seconds) {
        ItemStack clock = new ItemStack(Material.CLOCK);
        ItemMeta cm = clock.getItemMeta();
        cm.displayName(Component.text("Cooldown", NamedTextColor.AQUA)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Value: " + seconds + "s", NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("(" + formatDuration(seconds) + ")", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        cm.lore(lore);
        clock.setItemMeta(cm);
        inv.setItem(4, clock);
    }

    private String formatDuration(long seconds) {
        // Duration text is shared with KitGUI, so the same cooldown reads the same on both
        // screens.
        return KitGUI.formatDuration(seconds);
    }

    private ItemStack glass() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // A single-space name keeps the filler pane's default item name from showing.
        meta.displayName(Component.text(" "));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack navItem(String text, Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(text, NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack controlItem(String text, Material mat) {
        // Control buttons are built exactly like navigation buttons.
        return navItem(text, mat);
    }

    private ItemStack pageIndicator(int page, int total) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        // The "Page X/Y" form must stay as it is for readPage, which relies on the five-character
        // "Page " prefix and the slash.
        meta.displayName(Component.text("Page " + page + "/" + total, NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }
}
