// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player: inventory, cursor, open view, location and the messages received. The UUID
 * comes from the name, as on an offline-mode server, so it is the same after a restart.
 */
public class Player implements HumanEntity, OfflinePlayer {

    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView;
    public final List<String> messages = new ArrayList<>();
    private Location location;
    private boolean op;
    private ItemStack cursor;
    private InventoryView view;

    public Player(String name, Location location) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.ownView = new InventoryView(this,
                new Inventory(InventoryType.CRAFTING, 5, Component.text("Crafting")));
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(Component message) {
        String text = Server.render(message);
        messages.add(text);
        Server.print("[" + name + "] " + text);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location to) {
        location = to;
        Server.print(name + " teleported to " + to);
        return true;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    /** Opening over another view closes that one first. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        view = new InventoryView(this, inventory);
        Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(view));
        return view;
    }

    public InventoryView openAnvil(Location at, boolean force) {
        return openInventory(new Inventory(InventoryType.ANVIL, 3, Component.text("Repairing")));
    }

    /** A plug-in closes the open view. */
    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    /** What is left on the cursor goes back into the inventory, or is dropped. */
    public void closeInventory(InventoryCloseEvent.Reason reason) {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed, reason));
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItemNaturally(location, left));
            cursor = null;
        }
    }

    /** The player's own view, with its crafting grid on top, when nothing is open. */
    public InventoryView getOpenInventory() {
        return view != null ? view : ownView;
    }
}
