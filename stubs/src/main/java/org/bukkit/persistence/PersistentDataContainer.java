// Stand-in for Bukkit's PersistentDataContainer: typed values by key.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer() { values = new HashMap<>(); }

    public PersistentDataContainer(PersistentDataContainer other) { values = new HashMap<>(other.values); }

    /**
     * Bukkit rejects a null value, but this stub stores it, and has then reports false.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }
    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) { return type.type.isInstance(values.get(key)); }
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) { return has(key, type) ? type.type.cast(values.get(key)) : null; }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T def) {
        return has(key, type) ? get(key, type) : def;
    }

    public void remove(NamespacedKey key) { values.remove(key); }
}
