// Stand-in for Bukkit's ItemStack: a material and a meta that getItemMeta copies and setItemMeta writes back.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : new ItemMeta(meta); }
    public void setItemMeta(ItemMeta meta) { this.meta = new ItemMeta(meta); }
}
