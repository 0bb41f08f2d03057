// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/**
 * An open inventory over the player's own. Raw slots count the top inventory first, then the
 * player's slots 9-35, then the hotbar 0-8.
 */
public class InventoryView {

    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Component title() {
        return top.title;
    }

    public ItemStack getItem(int rawSlot) {
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : player.getInventory().getItem(playerSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < top.getSize()) top.setItem(rawSlot, item);
        else player.getInventory().setItem(playerSlot(rawSlot), item);
    }

    private int playerSlot(int rawSlot) {
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }
}
