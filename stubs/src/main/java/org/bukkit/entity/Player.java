// Stand-in for Paper's Player: a player of the stand-in server; what the player sees is printed on its console.
package org.bukkit.entity;

import io.papermc.paper.dialog.Dialog;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player extends CommandSender implements OfflinePlayer, Audience {
    private final UUID uniqueId;
    private Location location = new Location(Bukkit.getWorld("world"), 0, 64, 0);
    private Inventory openInventory;
    private Dialog dialog;

    public Player(String name) {
        super(name, false);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }

    public Location getLocation() { return location; }

    /**
     * Plays nothing here, whereas in Paper the player hears the sound.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }

    /**
     * Only stores the location and prints it, with no teleport event, whereas Bukkit's version
     * fires one and returns a boolean.
     */
    public void teleport(Location location) {
        this.location = location;
        sendMessage("teleported to " + location);
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        sendMessage("opened \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) showSlot(slot);
    }

    private void showSlot(int slot) {
        ItemStack item = openInventory.getItem(slot);
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " \"" + meta.getDisplayName() + "\"");
        if (meta.getLore() != null) for (String lore : meta.getLore()) line.append(" | ").append(lore);
        Bukkit.getServer().print(line.toString());
    }

    public void closeInventory() {
        // No close event is fired here, unlike Bukkit.
        if (openInventory != null) sendMessage("closed \"" + openInventory.getTitle() + "\"");
        openInventory = null;
    }

    @Override
    public void showDialog(DialogLike dialog) {
        this.dialog = (Dialog) dialog;
        sendMessage("dialog " + dialog);
    }

    @Override
    public void closeDialog() {
        if (dialog != null) sendMessage("closed dialog");
        dialog = null;
    }

    /** A click on a slot of the open inventory. */
    public void click(int slot, boolean right) {
        if (openInventory != null) Bukkit.getPluginManager().callEvent(new InventoryClickEvent(this, openInventory, slot, right));
    }

    /** Text typed into the open dialog (which then presses its first button) or the open anvil (which renames). */
    public void type(String text) {
        Dialog typedInto = dialog;
        if (typedInto != null) {
            // Cleared first, so a dialog that the button shows stays open afterwards.
            closeDialog();
            typedInto.press(this, text);
        } else if (openInventory != null && openInventory.getType() == InventoryType.ANVIL) {
            ItemStack input = openInventory.getItem(0);
            ItemStack output = new ItemStack(input.getType());
            ItemMeta meta = input.getItemMeta();
            meta.setDisplayName(text);
            output.setItemMeta(meta);
            openInventory.setItem(2, output);
            showSlot(2);
        }
    }
}
