// Stand-in for Bukkit's InventoryClickEvent: a left or right click on a slot of the player's open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player whoClicked;
    private final Inventory top;
    private final int slot;
    private final boolean right;

    public InventoryClickEvent(Player whoClicked, Inventory top, int slot, boolean right) {
        this.whoClicked = whoClicked;
        this.top = top;
        this.slot = slot;
        this.right = right;
    }

    public Player getWhoClicked() { return whoClicked; }
    public InventoryView getView() { return new InventoryView(top); }
    public int getSlot() { return slot; }
    /**
     * Slots past the top give null here, where Bukkit gives the player's inventory.
     */
    public Inventory getClickedInventory() { return slot >= 0 && slot < top.getSize() ? top : null; }
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : top.getItem(slot); }
    public boolean isLeftClick() { return !right; }
    public boolean isRightClick() { return right; }

    /** Items never move in the stand-in, so there is nothing to cancel. */
    public void setCancelled(boolean cancel) {
    }
}
