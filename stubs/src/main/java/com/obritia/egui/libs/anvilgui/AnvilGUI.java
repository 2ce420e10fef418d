// Stand-in for AnvilGUI (which EGUI's real build relocates here): an anvil that asks a player for a line of text.
package com.obritia.egui.libs.anvilgui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class AnvilGUI implements Listener {
    private final Inventory inventory;
    private final BiFunction<Integer, StateSnapshot, List<ResponseAction>> onClick;

    private AnvilGUI(Builder builder, Player player) {
        this.onClick = builder.onClick;
        this.inventory = Bukkit.createInventory(null, InventoryType.ANVIL, builder.title);
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName(builder.text);
        paper.setItemMeta(meta);
        inventory.setItem(0, paper);
        // This listener is never unregistered in this stub, whereas AnvilGUI unregisters its
        // listener when the anvil closes.
        Bukkit.getPluginManager().registerEvents(this, builder.plugin);
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory() != inventory) return;
        event.setCancelled(true);
        ItemStack output = inventory.getItem(Slot.OUTPUT);
        StateSnapshot state = new StateSnapshot(output == null ? "" : output.getItemMeta().getDisplayName());
        for (ResponseAction action : onClick.apply(event.getSlot(), state)) action.accept(this, event.getWhoClicked());
    }

    public static class Builder {
        private Plugin plugin;
        private String title = "";
        private String text = "";
        private BiFunction<Integer, StateSnapshot, List<ResponseAction>> onClick;

        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder onClick(BiFunction<Integer, StateSnapshot, List<ResponseAction>> onClick) {
            this.onClick = onClick;
            return this;
        }

        public AnvilGUI open(Player player) { return new AnvilGUI(this, player); }
    }

    public static final class Slot {
        public static final int OUTPUT = 2;
    }

    public interface ResponseAction extends BiConsumer<AnvilGUI, Player> {
        static ResponseAction close() { return (gui, player) -> player.closeInventory(); }
    }

    public record StateSnapshot(String text) {
        public String getText() { return text; }
    }
}
