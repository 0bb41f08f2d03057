// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** Hotbar 0-8 (the main hand is 0), 9-35, armor 36-39 from boots to helmet, offhand 40. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(InventoryType.PLAYER, 41, Component.text("Inventory"), 36);
    }

    public ItemStack getItemInMainHand() {
        return getItem(0) != null ? getItem(0) : new ItemStack(Material.AIR);
    }

    public ItemStack getItemInOffHand() {
        return getItem(40) != null ? getItem(40) : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }
}
