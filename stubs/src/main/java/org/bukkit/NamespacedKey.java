// Stand-in for Bukkit's NamespacedKey: a plug-in's name and a key.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // This stub does no character check. Bukkit throws on an invalid key.
        this.key = plugin.getDescription().getName().toLowerCase() + ":" + key.toLowerCase();
    }

    @Override
    public boolean equals(Object other) { return other instanceof NamespacedKey && key.equals(((NamespacedKey) other).key); }

    @Override
    public int hashCode() { return key.hashCode(); }
}
