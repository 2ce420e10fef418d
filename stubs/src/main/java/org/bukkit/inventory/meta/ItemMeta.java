// Stand-in for Bukkit's ItemMeta: display name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Bukkit's ItemMeta is an interface, while this stub is a concrete class with a copy constructor.
 */
public class ItemMeta {
    private String displayName = "";
    private List<String> lore;
    private final PersistentDataContainer container;

    public ItemMeta() { container = new PersistentDataContainer(); }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        setLore(other.lore);
        container = new PersistentDataContainer(other.container);
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return container; }
}
