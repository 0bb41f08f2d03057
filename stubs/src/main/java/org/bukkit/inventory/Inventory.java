// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

/** Numbered slots; an empty slot holds null. */
public class Inventory {

    private final InventoryType type;
    private final ItemStack[] items;
    final Component title;
    /** addItem fills only the slots below this. */
    private final int storage;

    public Inventory(InventoryType type, int size, Component title) {
        this(type, size, title, size);
    }

    Inventory(InventoryType type, int size, Component title, int storage) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
        this.storage = storage;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    /**
     * Tops up similar stacks to 64, then fills empty slots in order; returns what did not fit, by
     * the index of the argument.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack rest = stacks[n].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < storage && rest.getAmount() > 0; i++) {
                    if (pass == 0 ? items[i] == null || !items[i].isSimilar(rest) : items[i] != null) continue;
                    int have = items[i] == null ? 0 : items[i].getAmount();
                    int move = Math.min(64 - have, rest.getAmount());
                    ItemStack placed = rest.clone();
                    placed.setAmount(have + move);
                    items[i] = placed;
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            if (rest.getAmount() > 0) left.put(n, rest);
        }
        return left;
    }
}
