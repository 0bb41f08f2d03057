// Stand-in for the Paper server (not the real API): only what DCore calls, done small.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material; its meta is copied in and out. */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        // Air still gets a fresh meta in this stub, while Bukkit gives null for air.
        return type == Material.SPAWNER ? new BlockStateMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here, while Bukkit returns false when the meta does not suit the material.
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new ItemStack(type).getItemMeta());
    }

    /** The same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        ItemMeta m = getItemMeta();
        return amount + " x " + type + (m.hasDisplayName() ? " '" + org.bukkit.Server.render(m.displayName()) + "'" : "")
                + (m instanceof BlockStateMeta b && b.getBlockState() instanceof org.bukkit.block.CreatureSpawner s
                        ? " (" + s.getSpawnedType() + ")" : "");
    }
}
