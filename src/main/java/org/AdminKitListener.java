/*
 * Runs a kit editor spread over several screens: a main list, a name anvil, then inventory,
 * hotbar, armor and icon screens, and finally a cooldown anvil. Screens are told apart by their
 * plain-text titles or by the anvil type. Moving forward or back takes the current screen's items
 * into a per-player PendingSave, closes the view and opens the next screen one tick later. The
 * save is built up step by step and is written only when a valid cooldown is confirmed. Two sets
 * and a map keyed by player UUID carry the state between events, and onClose hands items back
 * whenever the flow is abandoned.
 */
package org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminKitListener implements Listener {

    /**
     * Turns titles and display names into plain text without formatting, so they can be compared
     * and parsed as strings.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final DCore plugin;
    private final AdminKitGUI gui;
    private final KitManager kitManager;

    /**
     * Players whose open anvil is the kit-name prompt; the entry is added only after the main
     * screen has closed, since every non-anvil close clears it.
     */
    private final Set<UUID> pendingNameAnvil       = new HashSet<>();
    /**
     * Players whose open anvil is the cooldown prompt that ends the save flow.
     */
    private final Set<UUID> pendingCooldownAnvil   = new HashSet<>();
    /**
     * One in-progress kit per player, replaced by a new PendingSave at each step and removed when
     * the kit is saved or the edit is abandoned.
     */
    private final Map<UUID, PendingSave> pendingSaves = new HashMap<>();

    public AdminKitListener(DCore plugin, AdminKitGUI gui, KitManager kitManager) {
        this.plugin      = plugin;
        this.gui         = gui;
        this.kitManager  = kitManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        InventoryView view = event.getView();

        // Any anvil is checked before the titles, since both prompts are plain anvils;
        // handleAnvilClick does nothing unless the player is marked for one of the two prompts.
        if (view.getTopInventory().getType() == InventoryType.ANVIL) {
            handleAnvilClick(event, player);
            return;
        }

        String title = PLAIN.serialize(view.title());

        // The first title test that matches picks the handler; a view matching none of them is
        // left untouched.
        if (AdminKitGUI.isMainGUI(title))          handleMainClick(event, player);
        else if (AdminKitGUI.isInvGUI(title))      handleInvClick(event, player, view, title);
        else if (AdminKitGUI.isHotbarGUI(title))   handleHotbarClick(event, player, view, title);
        else if (AdminKitGUI.isArmorGUI(title))    handleArmorClick(event, player, view, title);
        else if (AdminKitGUI.isIconGUI(title))     handleIconClick(event, player, view, title);
    }

    /**
     * In the prompts, raw slots 0 and 1 are the anvil inputs, 2 is the result and higher slots are
     * the player's inventory; every click is cancelled so nothing can be taken, and only a click
     * on the result is read as input.
     */
    private void handleAnvilClick(InventoryClickEvent event, Player player) {
        int slot = event.getRawSlot();

        if (pendingNameAnvil.contains(player.getUniqueId())) {
            if (slot == 0 || slot == 1) { event.setCancelled(true); return; }
            if (slot == 2) {
                ItemStack result = event.getCurrentItem();
                String name = null;
                if (result != null && result.hasItemMeta() && result.getItemMeta().displayName() != null) {
                    name = PLAIN.serialize(result.getItemMeta().displayName());
                }
                // The name is the plain text of the renamed result. It must be 1–32 chars, not
                // whitespace only, and hold no dot, which would split its config path. Length counts
                // UTF-16 units, so a 20-char name is accepted and a 33-char one is not.
                if (name == null || name.isBlank() || name.length() > 32 || name.contains(".")) {
                    event.setCancelled(true);
                    player.sendMessage(Component.text("! Invalid kit name (1-32 chars, no dots).", NamedTextColor.YELLOW));
                    return;
                }
                // Cancelled so the renamed paper never reaches the cursor; the marker is removed
                // so the prompt is not read a second time.
                event.setCancelled(true);
                pendingNameAnvil.remove(player.getUniqueId());
                String kitName = name;
                // Closing and opening inventories is done one tick later through the scheduler
                // rather than inside the click event; the editor opens for the chosen name with
                // null items.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.closeInventory();
                    gui.openInv(player, kitName, null);
                });
                return;
            }
            event.setCancelled(true);
            return;
        }

        if (pendingCooldownAnvil.contains(player.getUniqueId())) {
            if (slot == 0 || slot == 1) { event.setCancelled(true); return; }
            if (slot == 2) {
                ItemStack result = event.getCurrentItem();
                String text = null;
                if (result != null && result.hasItemMeta() && result.getItemMeta().displayName() != null) {
                    text = PLAIN.serialize(result.getItemMeta().displayName());
                }
                // A result with no typed text is ignored without a message.
                if (text == null || text.isBlank()) { event.setCancelled(true); return; }
                try {
                    // Surrounding spaces are trimmed before parsing: " 3600 " gives 3600 seconds,
                    // "-5" is refused below, and "1h" falls to the NumberFormatException branch.
                    long cooldown = Long.parseLong(text.trim());
                    if (cooldown < 0) {
                        event.setCancelled(true);
                        player.sendMessage(Component.text("! Cooldown must be 0 or positive.", NamedTextColor.YELLOW));
                        return;
                    }
                    event.setCancelled(true);
                    pendingCooldownAnvil.remove(player.getUniqueId());
                    // The marker and the save are both taken out before the anvil closes, so
                    // onClose finds nothing to hand back, since the items now belong to the saved
                    // kit; with no save, the anvil just closes.
                    PendingSave save = pendingSaves.remove(player.getUniqueId());
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.closeInventory();
                        if (save != null) {
                            gui.saveKit(save.kitName, cooldown, save.allItems(),
                                    save.helmet, save.chestplate, save.leggings, save.boots, save.offhand, save.icon);
                            player.sendMessage(Component.text("📦 Kit '" + save.kitName + "' saved.", NamedTextColor.GOLD));
                            gui.openMain(player, 0);
                        }
                    });
                } catch (NumberFormatException e) {
                    event.setCancelled(true);
                    player.sendMessage(Component.text("! Enter a valid number (seconds).", NamedTextColor.YELLOW));
                }
                return;
            }
            // Any other slot in the cooldown prompt is blocked.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        Inventory inv = event.getInventory();
        String title  = PLAIN.serialize(event.getView().title());

        if (inv.getType() == InventoryType.ANVIL) {
            // Emptying the anvil's slots keeps the placeholder paper and any renamed result from
            // staying behind as items for the player.
            for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, null);

            // Closing the cooldown anvil without confirming drops the whole collected kit and
            // hands its items back.
            if (pendingCooldownAnvil.remove(player.getUniqueId())) {
                PendingSave save = pendingSaves.remove(player.getUniqueId());
                if (save != null) recoverPending(player, save, title);
                player.sendMessage(Component.text("! Kit save cancelled.", NamedTextColor.YELLOW));
            }
            // The name marker is dropped on any anvil close, so escaping the name prompt ends it.
            pendingNameAnvil.remove(player.getUniqueId());
            return;
        }

        // Every non-anvil close clears the name marker, which is why handleMainClick closes the
        // main screen before adding it.
        pendingNameAnvil.remove(player.getUniqueId());

        // The save flow's own screen switches close through the plug-in, and the items are
        // carried in the pending save to the next screen. Any other close (escape, Back, Delete,
        // leaving) abandons the edit: the pending save is dropped and its items handed back.
        if (event.getReason() == InventoryCloseEvent.Reason.PLUGIN) return;
        PendingSave save = pendingSaves.remove(player.getUniqueId());
        if (save != null) recoverPending(player, save, title);
        // Editor closed outside the save flow: hand the placed items back to the player
        if (AdminKitGUI.isInvGUI(title))
            gui.recoverItems(inv, player, AdminKitGUI.INV_START, AdminKitGUI.INV_END);
        if (AdminKitGUI.isHotbarGUI(title))
            gui.recoverItems(inv, player, AdminKitGUI.HOTBAR_START, AdminKitGUI.HOTBAR_END);
        if (AdminKitGUI.isArmorGUI(title))
            gui.recoverItems(inv, player, AdminKitGUI.ARMOR_HELMET, AdminKitGUI.ARMOR_OFFHAND);
        if (AdminKitGUI.isIconGUI(title))
            gui.recoverItems(inv, player, 0, 0);
    }

    /**
     * Hands back the items a pending save carries from the screens other than the one just
     * closed, whose own items recoverItems takes from the screen. What does not fit is dropped.
     */
    private void recoverPending(Player player, PendingSave save, String title) {
        // For example, escaping the armor screen takes the armor from the screen through
        // recoverItems, while this method adds the pending inventory, hotbar and icon; a title
        // that matches no editor screen hands back every part the save carries.
        List<ItemStack> items = new ArrayList<>();
        if (!AdminKitGUI.isInvGUI(title))    save.invItems.forEach(si -> items.add(si.item()));
        if (!AdminKitGUI.isHotbarGUI(title)) save.hotbarItems.forEach(si -> items.add(si.item()));
        if (!AdminKitGUI.isArmorGUI(title))
            items.addAll(Arrays.asList(save.helmet, save.chestplate, save.leggings, save.boots, save.offhand));
        if (!AdminKitGUI.isIconGUI(title))   items.add(save.icon);
        for (ItemStack item : items) {
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // location.
            if (item != null) player.getInventory().addItem(item).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
    }

    private void handleMainClick(InventoryClickEvent event, Player player) {
        // Every click on the main list is cancelled, including clicks in the player's own
        // inventory; empty slots and gray glass panes do nothing.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        if (clicked.getType() == Material.GRAY_STAINED_GLASS_PANE) return;

        int slot      = event.getRawSlot();
        Inventory inv = event.getInventory();

        // Page turns read the current page from the inventory and open the page before or after
        // it; keeping the page in range is left to openMain.
        if (slot == 46 && clicked.getType() == Material.ARROW) {
            int page = gui.readPage(inv);
            gui.openMain(player, page - 1);
            return;
        }

        if (slot == 52 && clicked.getType() == Material.ARROW) {
            int page = gui.readPage(inv);
            gui.openMain(player, page + 1);
            return;
        }

        // Slot 53 always returns to the first page.
        if (slot == 53) { gui.openMain(player, 0); return; }

        if (slot == 45 && clicked.getType() == Material.EMERALD) {
            // The main screen is closed first and the name marker added after, because onClose
            // clears that marker; the anvil then opens on the next tick.
            player.closeInventory();
            pendingNameAnvil.add(player.getUniqueId());
            Bukkit.getScheduler().runTask(plugin, () -> openNameAnvil(player));
            return;
        }

        // Slots 9 to 44 hold the kit chests, whose display name is the kit name; a name with no
        // stored kit opens the editor empty.
        if (slot >= 9 && slot <= 44 && clicked.getType() == Material.CHEST
                && clicked.getItemMeta() != null && clicked.getItemMeta().displayName() != null) {
            String name = PLAIN.serialize(clicked.getItemMeta().displayName());
            KitManager.Kit kit = kitManager.getKit(name);
            List<KitManager.Kit.SlotItem> items = kit != null ? kit.slotItems() : new ArrayList<>();
            gui.openInv(player, name, items);
        }
    }

    private void openNameAnvil(Player player) {
        // Forces an anvil open with no location; the named paper in input slot 0 gives the player
        // something to rename, and the result in slot 2 carries the typed name.
        InventoryView view = player.openAnvil(null, true);
        if (view != null) {
            ItemStack paper = new ItemStack(Material.PAPER);
            ItemMeta meta = paper.getItemMeta();
            meta.displayName(Component.text("Kit Name"));
            paper.setItemMeta(meta);
            view.setItem(0, paper);
        }
    }

    private void handleInvClick(InventoryClickEvent event, Player player, InventoryView view, String title) {
        int slot = event.getRawSlot();
        // Clicks in the editable item slots and in the player's own inventory run normally so
        // items can be placed; every other top slot is a control and is cancelled.
        if (AdminKitGUI.isInvItemSlot(slot)) return;
        if (slot >= view.getTopInventory().getSize()) return;

        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        Inventory inv = view.getTopInventory();

        if (slot == 45 && clicked.getType() == Material.ARROW) {
            // The close fired by switching screens abandons the edit and hands the items back,
            // once.
            gui.openMain(player, 0);
            return;
        }

        // Delete removes the stored kit named in the title; reopening the main list then closes
        // this screen, which hands back the placed items.
        if (slot == 48 && clicked.getType() == Material.BARRIER) {
            String kitName = gui.getKitName(title);
            gui.deleteKit(kitName);
            player.sendMessage(Component.text("📦 Kit '" + kitName + "' deleted.", NamedTextColor.GOLD));
            gui.openMain(player, 0);
            return;
        }

        // Forward step: takes the items placed between INV_START and INV_END into the pending save
        // and moves on to the hotbar screen.
        if (slot == 50 && clicked.getType() == Material.EMERALD_BLOCK) {
            String kitName = gui.getKitName(title);
            List<KitManager.Kit.SlotItem> items = gui.extractSlotItems(inv, AdminKitGUI.INV_START, AdminKitGUI.INV_END);
            PendingSave existing = pendingSaves.get(player.getUniqueId());
            // A pending save of another kit is stale and is not used.
            if (existing != null && !existing.kitName.equals(kitName)) existing = null;
            List<KitManager.Kit.SlotItem> hotbar;
            // Coming back from the hotbar screen keeps the pending hotbar, armor and icon.
            // Otherwise the stored kit's slots 0–8 are loaded.
            if (existing != null && existing.hotbarItems != null) {
                hotbar = existing.hotbarItems;
            } else {
                hotbar = loadKitSlots(kitName, AdminKitGUI.HOTBAR_START, AdminKitGUI.HOTBAR_END);
            }
            // The pending save is stored before the close, which the plug-in makes, so onClose
            // leaves the just-extracted items to it.
            pendingSaves.put(player.getUniqueId(), existing != null
                    ? new PendingSave(kitName, items, hotbar, existing.helmet, existing.chestplate,
                            existing.leggings, existing.boots, existing.offhand, existing.icon)
                    : new PendingSave(kitName, items, hotbar, null, null, null, null, null, null));
            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> gui.openHotbar(player, kitName, hotbar));
        }
    }

    private void handleHotbarClick(InventoryClickEvent event, Player player, InventoryView view, String title) {
        int slot = event.getRawSlot();
        // As on the inventory screen, only the hotbar item slots and the player's own inventory
        // stay free.
        if (AdminKitGUI.isHotbarItemSlot(slot)) return;
        if (slot >= view.getTopInventory().getSize()) return;

        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Back to the inventory screen: the hotbar items go into the pending save so they return
        // on the way forward; without a pending save, the inventory screen opens empty.
        if (slot == 15 && clicked.getType() == Material.ARROW) {
            List<KitManager.Kit.SlotItem> hotbarItems = gui.extractSlotItems(view.getTopInventory(), AdminKitGUI.HOTBAR_START, AdminKitGUI.HOTBAR_END);
            PendingSave save = pendingSaves.get(player.getUniqueId());
            if (save != null) {
                // Armor and icon are kept, so the next step forward shows them again.
                pendingSaves.put(player.getUniqueId(),
                        new PendingSave(save.kitName, save.invItems, hotbarItems,
                                save.helmet, save.chestplate, save.leggings, save.boots, save.offhand, save.icon));
            }
            List<KitManager.Kit.SlotItem> invItems = save != null ? save.invItems : new ArrayList<>();
            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> gui.openInv(player, gui.getKitName(title), invItems));
            return;
        }

        // Forward to the armor screen, carrying the inventory items from the pending save and the
        // hotbar items from this screen.
        if (slot == 17 && clicked.getType() == Material.EMERALD_BLOCK) {
            String kitName = gui.getKitName(title);
            PendingSave save = pendingSaves.get(player.getUniqueId());
            List<KitManager.Kit.SlotItem> invItems    = save != null ? save.invItems : new ArrayList<>();
            List<KitManager.Kit.SlotItem> hotbarItems = gui.extractSlotItems(view.getTopInventory(), AdminKitGUI.HOTBAR_START, AdminKitGUI.HOTBAR_END);

            // Prefer pending edits, otherwise fall back to the stored kit
            KitManager.Kit existingKit = kitManager.getKit(kitName);
            // Each piece takes the pending value when it is not null, otherwise the stored kit's,
            // otherwise null; for a new kit on its first pass, all six come out null.
            ItemStack helmet     = save != null && save.helmet     != null ? save.helmet     : existingKit != null ? existingKit.helmet()     : null;
            ItemStack chestplate = save != null && save.chestplate != null ? save.chestplate : existingKit != null ? existingKit.chestplate() : null;
            ItemStack leggings   = save != null && save.leggings   != null ? save.leggings   : existingKit != null ? existingKit.leggings()   : null;
            ItemStack boots      = save != null && save.boots      != null ? save.boots      : existingKit != null ? existingKit.boots()      : null;
            ItemStack offhand    = save != null && save.offhand    != null ? save.offhand    : existingKit != null ? existingKit.offhand()    : null;
            ItemStack icon       = save != null && save.icon       != null ? save.icon       : existingKit != null ? existingKit.icon()       : null;

            pendingSaves.put(player.getUniqueId(),
                    new PendingSave(kitName, invItems, hotbarItems, helmet, chestplate, leggings, boots, offhand, icon));

            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The Kit built here only carries armor and icon to the screen; its cooldown of 0
                // and empty slot list are never saved.
                KitManager.Kit kit = new KitManager.Kit(kitName, 0L, new ArrayList<>(),
                        helmet, chestplate, leggings, boots, offhand, icon);
                gui.openArmor(player, kitName, kit);
            });
        }
    }

    private void handleArmorClick(InventoryClickEvent event, Player player, InventoryView view, String title) {
        int slot = event.getRawSlot();
        // As on the inventory screen, only the armor item slots and the player's own inventory
        // stay free.
        if (AdminKitGUI.isArmorItemSlot(slot)) return;
        if (slot >= view.getTopInventory().getSize()) return;

        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Back to the hotbar: the armor placed here is kept in the pending save; with no pending
        // save, the click stays cancelled and nothing opens.
        if (slot == 6 && clicked.getType() == Material.ARROW) {
            Inventory inv = view.getTopInventory();
            ItemStack helmet     = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_HELMET);
            ItemStack chestplate = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_CHESTPLATE);
            ItemStack leggings   = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_LEGGINGS);
            ItemStack boots      = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_BOOTS);
            ItemStack offhand    = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_OFFHAND);

            PendingSave save = pendingSaves.get(player.getUniqueId());
            if (save != null) {
                pendingSaves.put(player.getUniqueId(),
                        new PendingSave(save.kitName, save.invItems, save.hotbarItems,
                                helmet, chestplate, leggings, boots, offhand, save.icon));
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () ->
                        gui.openHotbar(player, save.kitName, save.hotbarItems));
            }
            return;
        }

        // Forward to the icon screen, which needs a pending save; the icon is the pending one,
        // otherwise the stored kit's, otherwise null.
        if (slot == 8 && clicked.getType() == Material.EMERALD_BLOCK) {
            String kitName = gui.getKitName(title);
            PendingSave save = pendingSaves.get(player.getUniqueId());
            if (save == null) return;

            Inventory inv = view.getTopInventory();
            ItemStack helmet     = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_HELMET);
            ItemStack chestplate = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_CHESTPLATE);
            ItemStack leggings   = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_LEGGINGS);
            ItemStack boots      = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_BOOTS);
            ItemStack offhand    = gui.extractArmorItem(inv, AdminKitGUI.ARMOR_OFFHAND);
            ItemStack icon       = save.icon != null ? save.icon
                    : kitManager.getKit(kitName) != null ? kitManager.getKit(kitName).icon() : null;

            pendingSaves.put(player.getUniqueId(),
                    new PendingSave(kitName, save.invItems, save.hotbarItems,
                            helmet, chestplate, leggings, boots, offhand, icon));

            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> {
                KitManager.Kit kit = new KitManager.Kit(kitName, 0L, new ArrayList<>(),
                        helmet, chestplate, leggings, boots, offhand, icon);
                gui.openIconScreen(player, kitName, kit);
            });
        }
    }

    private void handleIconClick(InventoryClickEvent event, Player player, InventoryView view, String title) {
        int slot = event.getRawSlot();
        // Slot 0 is the only editable slot on the icon screen and is read back with
        // extractArmorItem at index 0.
        if (slot == 0) return;
        if (slot >= view.getTopInventory().getSize()) return;

        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Back to armor keeps the icon just placed and shows the pending armor again.
        if (slot == 6 && clicked.getType() == Material.ARROW) {
            PendingSave save = pendingSaves.get(player.getUniqueId());
            if (save != null) {
                ItemStack icon = gui.extractArmorItem(view.getTopInventory(), 0);
                pendingSaves.put(player.getUniqueId(),
                        new PendingSave(save.kitName, save.invItems, save.hotbarItems,
                                save.helmet, save.chestplate, save.leggings, save.boots, save.offhand, icon));
                player.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> {
                    KitManager.Kit kit = new KitManager.Kit(save.kitName, 0L, new ArrayList<>(),
                            save.helmet, save.chestplate, save.leggings, save.boots, save.offhand, icon);
                    gui.openArmor(player, save.kitName, kit);
                });
            }
            return;
        }

        // Forward to the cooldown prompt: storing the icon completes the last PendingSave before
        // the cooldown is asked for.
        if (slot == 8 && clicked.getType() == Material.EMERALD_BLOCK) {
            String kitName = gui.getKitName(title);
            PendingSave save = pendingSaves.get(player.getUniqueId());
            if (save == null) return;

            ItemStack icon = gui.extractArmorItem(view.getTopInventory(), 0);
            pendingSaves.put(player.getUniqueId(),
                    new PendingSave(kitName, save.invItems, save.hotbarItems,
                            save.helmet, save.chestplate, save.leggings, save.boots, save.offhand, icon));

            // New kits default to a one-day cooldown
            KitManager.Kit existingKit = kitManager.getKit(kitName);
            // 86400 is 24 × 60 × 60 seconds; an existing kit offers its current cooldown instead.
            long currentCooldown = existingKit != null ? existingKit.cooldownSeconds() : 86400L;

            // The cooldown marker is set before closing; this screen's close is made by the
            // plug-in, so onClose keeps the pending save.
            pendingCooldownAnvil.add(player.getUniqueId());
            player.closeInventory();
            Bukkit.getScheduler().runTask(plugin, () -> gui.openCooldownAnvil(player, currentCooldown));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag is cancelled as a whole if any raw slot it covers lies in the top inventory
        // outside that screen's editable slots, while raw slots at or above topSize are the
        // player's own inventory. For example, on the hotbar screen a drag over an item slot and
        // slot 15 is cancelled. Drags on the main list are always cancelled.
        String title = PLAIN.serialize(event.getView().title());
        int topSize  = event.getView().getTopInventory().getSize();

        if (AdminKitGUI.isInvGUI(title)) {
            for (int slot : event.getRawSlots()) {
                if (slot < topSize && !AdminKitGUI.isInvItemSlot(slot)) { event.setCancelled(true); return; }
            }
        }
        if (AdminKitGUI.isHotbarGUI(title)) {
            for (int slot : event.getRawSlots()) {
                if (slot < topSize && !AdminKitGUI.isHotbarItemSlot(slot)) { event.setCancelled(true); return; }
            }
        }
        if (AdminKitGUI.isArmorGUI(title)) {
            for (int slot : event.getRawSlots()) {
                if (slot < topSize && !AdminKitGUI.isArmorItemSlot(slot)) { event.setCancelled(true); return; }
            }
        }
        if (AdminKitGUI.isIconGUI(title)) {
            for (int slot : event.getRawSlots()) {
                if (slot < topSize && slot != 0) { event.setCancelled(true); return; }
            }
        }
        if (AdminKitGUI.isMainGUI(title)) event.setCancelled(true);
    }

    /**
     * Returns the stored kit's slot items whose slot lies in min..max inclusive, in stored order;
     * an unknown kit gives an empty list.
     */
    private List<KitManager.Kit.SlotItem> loadKitSlots(String kitName, int min, int max) {
        KitManager.Kit kit = kitManager.getKit(kitName);
        List<KitManager.Kit.SlotItem> result = new ArrayList<>();
        if (kit != null) {
            for (KitManager.Kit.SlotItem si : kit.slotItems())
                if (si.slot() >= min && si.slot() <= max) result.add(si);
        }
        return result;
    }

    /** Kit data collected across the editor screens until the cooldown is entered. */
    private static class PendingSave {
        final String  kitName;
        final List<KitManager.Kit.SlotItem> invItems;
        final List<KitManager.Kit.SlotItem> hotbarItems;
        /**
         * A null piece or icon means none was placed or collected yet; the hotbar and armor steps
         * then fall back to the stored kit for it.
         */
        final ItemStack helmet, chestplate, leggings, boots, offhand, icon;

        PendingSave(String kitName,
                    List<KitManager.Kit.SlotItem> invItems,
                    List<KitManager.Kit.SlotItem> hotbarItems,
                    ItemStack helmet, ItemStack chestplate,
                    ItemStack leggings, ItemStack boots, ItemStack offhand, ItemStack icon) {
            this.kitName      = kitName;
            this.invItems     = invItems;
            this.hotbarItems  = hotbarItems;
            this.helmet       = helmet;
            this.chestplate   = chestplate;
            this.leggings     = leggings;
            this.boots        = boots;
            this.offhand      = offhand;
            this.icon         = icon;
        }

        /**
         * Joins the inventory items and then the hotbar items into a new list for saveKit; the two
         * stored lists are not changed.
         */
        List<KitManager.Kit.SlotItem> allItems() {
            List<KitManager.Kit.SlotItem> all = new ArrayList<>(invItems);
            all.addAll(hotbarItems);
            return all;
        }
    }
}
