// Stand-in for Bukkit's static entry point: hands each call on to the running stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Collection<Player> getOnlinePlayers() { return server.online.values(); }
    public static OfflinePlayer[] getOfflinePlayers() { return server.players.values().toArray(new OfflinePlayer[0]); }
    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }
    /**
     * Always false here, whereas Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() { return false; }
    public static String getVersion() { return server.getMinecraftVersion(); }
    public static String getName() { return "EGUI stand-in server"; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title, InventoryType.CHEST);
    }

    public static Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        // Always three slots, whatever the type, whereas Bukkit sizes by type, so a CHEST gets 27.
        return new Inventory(holder, 3, title, type);
    }
}
