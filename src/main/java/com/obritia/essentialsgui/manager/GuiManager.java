/*
 * Builds and handles chest-style inventory menus for a player's own homes, server warps, an admin
 * panel for browsing other players' homes, a delete confirmation and a no-homes prompt. Each open
 * method creates an inventory whose holder is a GuiHolder tagged with a menu type, fills it with
 * items built from the plugin config, and stamps every clickable item with persistent-data keys
 * that describe its action. The single click listener recognises its own menus by that holder and
 * cancels every click in them. It then tests those keys in a fixed order, and the first key found
 * decides whether to change page, open another menu, prompt for text or run a sethome, home,
 * delhome or warp command as the player. Text prompts go through the replaceable
 * TextInputProvider, and their results are handled on the main server thread.
 */
package com.obritia.essentialsgui.manager;

import com.obritia.egui.api.TextInputProvider;
import com.obritia.essentialsgui.EssentialsGuiPlugin;
import com.obritia.essentialsgui.object.Home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Implements Listener so that onInventoryClick can be registered as a Bukkit event handler; every
 * open method here returns nothing and shows its result by opening an inventory on the given
 * player.
 */
public class GuiManager implements Listener {

    private final EssentialsGuiPlugin plugin;
    /**
     * Not final so setTextInputProvider can swap it later; both dialog methods read the field when
     * they are called, so a replacement applies to the next prompt that opens.
     */
    private TextInputProvider textInput;
    /**
     * Menu type tags stored on each GuiHolder. The click handler routes on item data keys and
     * checks the tag only to recognise the confirmation menu.
     */
    private static final String GUI_STANDARD = "standard";
    private static final String GUI_ADMIN_PANEL = "admin_panel";
    private static final String GUI_ADMIN_SEARCH = "admin_search";
    private static final String GUI_ADMIN_HOMES = "admin_homes";
    private static final String GUI_CONFIRMATION = "confirmation";
    private static final String GUI_NO_HOMES = "no_homes";

    public GuiManager(EssentialsGuiPlugin plugin, TextInputProvider textInput) {
        this.plugin = plugin;
        this.textInput = textInput;
    }

    public void setTextInputProvider(TextInputProvider textInput) {
        this.textInput = textInput;
    }

    /**
     * Played at the player's own location at volume and pitch 1.0, only for clicks that land in
     * the top inventory of one of these menus.
     */
    private void playClickSound(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
    }

    /**
     * The holder must exist before Bukkit.createInventory, which takes it as the owner, and must
     * be linked back afterwards so getInventory returns this very inventory. The click handler
     * later finds the holder through the inventory, so both directions of the link matter.
     */
    private Inventory createGuiInventory(String type, int size, String title) {
        GuiHolder holder = new GuiHolder(type);
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);
        return inventory;
    }

    /**
     * Marker owner for every inventory opened here; the instanceof check in onInventoryClick uses
     * it to tell these menus apart from player inventories and from any other plugin's menus.
     */
    private static class GuiHolder implements InventoryHolder {
        private final String type;
        private Inventory inventory;

        private GuiHolder(String type) {
            this.type = type;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        /**
         * Exact, case-sensitive comparison. type is never null here because createGuiInventory is
         * only ever given one of the constants.
         */
        private boolean is(String type) {
            return this.type.equals(type);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    // ==========================================
    // STANDARD /HOMES AND /WARPS GUI
    // ==========================================

    public void openHomesGui(Player player, int page) {
        FileConfiguration config = plugin.getConfig();
        // Home entries are read fresh on every open, so each page change reflects the current
        // list.
        List<Home> allHomes = plugin.getHomeManager().getHomes(player.getUniqueId());
        
        int totalSlots;
        
        // With the unlimited permission only existing homes are shown. Otherwise the count is
        // padded up to the player's limit so unused slots appear as empty-home placeholders: 2
        // homes with a limit of 3 gives 3 slots, one of them empty, while 5 homes with a limit of
        // 3 still shows all 5.
        if (player.hasPermission("essentials.sethome.multiple.unlimited")) {
            totalSlots = allHomes.size(); 
        } else {
            totalSlots = Math.max(allHomes.size(), getMaxHomes(player)); 
        }

        int itemsPerPage = 5;
        // Five entries per page, rounded up: 7 slots gives ceil(1.4) = 2 pages. With no slots at
        // all the result is 0, which is raised to 1 so the clamping below lands on page 0 and the
        // menu still opens.
        int maxPages = (int) Math.ceil((double) totalSlots / itemsPerPage);
        if (maxPages == 0) maxPages = 1;

        // An out-of-range page is clamped instead of rejected, so a stale page number from an
        // older menu opens the nearest valid page.
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        // Case-insensitive: "one_row" also selects a single row, and any other value, including a
        // typo, gives three rows.
        String style = config.getString("gui-style", "THREE_ROWS").toUpperCase();
        int rows = style.equals("ONE_ROW") ? 1 : 3;
        int size = rows * 9;

        String guiName = ChatColor.translateAlternateColorCodes('&', config.getString("gui-titles.homes", "&8Your homes"));
        // The page suffix is one-based and only added when there is more than one page, e.g. "
        // (2/3)" on the second of three pages.
        Inventory inv = createGuiInventory(GUI_STANDARD, size, guiName + (maxPages > 1 ? " (" + (page + 1) + "/" + maxPages + ")" : ""));

        // Passing the real home count and the padded slot count separately lets the filler tell
        // real homes from placeholders; the warp list is null because this is the home menu.
        fillStandardGui(inv, player, page, maxPages, "home", allHomes.size(), totalSlots, allHomes, null, rows);
        player.openInventory(inv);
    }

    /**
     * Same paging and layout as the home menu, but with no placeholders, because the slot count
     * equals the number of warps.
     */
    public void openWarpsGui(Player player, int page) {
        FileConfiguration config = plugin.getConfig();
        List<String> allWarps = plugin.getWarpManager().getWarps();
        
        int itemsPerPage = 5;
        int maxPages = (int) Math.ceil((double) allWarps.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;
        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        String style = config.getString("gui-style", "THREE_ROWS").toUpperCase();
        int rows = style.equals("ONE_ROW") ? 1 : 3;
        int size = rows * 9;

        String guiName = ChatColor.translateAlternateColorCodes('&', config.getString("gui-titles.warps", "&8Server Warps"));
        Inventory inv = createGuiInventory(GUI_STANDARD, size, guiName + (maxPages > 1 ? " (" + (page + 1) + "/" + maxPages + ")" : ""));

        // actualCount and totalSlots are both the warp count, so the placeholder branch in
        // fillStandardGui is never reached for warps.
        fillStandardGui(inv, player, page, maxPages, "warp", allWarps.size(), allWarps.size(), null, allWarps, rows);
        player.openInventory(inv);
    }

    /**
     * Fills the whole inventory with the background item first, then overwrites the navigation and
     * content slots of a single row. Entries use columns 2 to 6 and arrows use columns 0 and 8, so
     * the two never share a slot.
     */
    private void fillStandardGui(Inventory inv, Player player, int page, int maxPages, String type, int actualCount, int totalSlots, List<Home> homes, List<String> warps, int rows) {
        // May be null when no background-item section exists; setItem with null leaves the slot
        // empty.
        ItemStack bgItem = createCustomItem("background-item");
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, bgItem);
        }

        // In the three-row layout everything goes on the middle row, which starts at slot 9; the
        // one-row layout uses slots 0 to 8.
        int rowStart = (rows == 3) ? 9 : 0;

        // Arrows only appear when there is more than one page's worth of slots. The previous arrow
        // is omitted on the first page and the next arrow on the last page.
        if (totalSlots > 5) {
            // The arrows carry their target page and menu type, so the click handler can reopen
            // the right menu without remembering any state.
            if (page > 0) inv.setItem(rowStart + 0, createPageItem("item-for-previous-page", page - 1, type));
            if (page < maxPages - 1) inv.setItem(rowStart + 8, createPageItem("item-for-next-page", page + 1, type));
        }

        int startIndex = page * 5;
        // Number of entries on this page: with 12 slots on page 2 (zero-based), startIndex is 10
        // and visibleSlots is min(5, 2) = 2. Page clamping keeps this at zero or above, and it is
        // zero only when there are no slots at all.
        int visibleSlots = Math.min(5, totalSlots - startIndex); 
        
        int[] contentSlots = shouldCenterItems(type) ? getCenteredContentSlots(rowStart, visibleSlots) : getDefaultContentSlots(rowStart, visibleSlots);

        for (int i = 0; i < contentSlots.length; i++) {
            int currentAbsoluteIndex = startIndex + i;
            int slotIndex = contentSlots[i];
            
            // Indices below actualCount are real entries and the rest up to totalSlots are
            // placeholders. For example, with 2 homes, 3 slots and page 0, indices 0 and 1 become
            // home items and index 2 becomes an empty-home item.
            if (currentAbsoluteIndex < actualCount) {
                if ("home".equals(type) && homes != null) {
                    inv.setItem(slotIndex, createHomeItem(homes.get(currentAbsoluteIndex), player));
                } else if ("warp".equals(type) && warps != null) {
                    inv.setItem(slotIndex, createWarpItem(warps.get(currentAbsoluteIndex)));
                }
            } else if (currentAbsoluteIndex < totalSlots) {
                if ("home".equals(type)) {
                    // When no item-for-empty-home section is configured, the slot is left showing
                    // the background item.
                    ItemStack emptyItem = createCustomItem("item-for-empty-home");
                    if (emptyItem != null) {
                        ItemMeta emptyMeta = emptyItem.getItemMeta();
                        if (emptyMeta != null) {
                            // This tag is what makes a click on the placeholder open the set-home
                            // dialog.
                            emptyMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "is_empty_home"), PersistentDataType.BYTE, (byte) 1);
                            emptyItem.setItemMeta(emptyMeta);
                        }
                        inv.setItem(slotIndex, emptyItem);
                    }
                }
            }
        }
    }
    
    /**
     * A per-type key such as center-homes overrides the global center-items key only when it is
     * present. contains() is needed because getBoolean with a default cannot tell a missing key
     * from an explicit false. If center-homes is false and center-items is true, homes are
     * left-aligned and warps are centred unless center-warps is set.
     */
    private boolean shouldCenterItems(String type) {
        String configKey = "home".equals(type) ? "center-homes" : "center-warps";
        if (plugin.getConfig().contains(configKey)) {
            return plugin.getConfig().getBoolean(configKey, false);
        }
        return plugin.getConfig().getBoolean("center-items", false);
    }
    
    /**
     * Slots placed symmetrically around column 4 of the row. Two items use columns 3 and 5 and
     * leave the centre empty, four items skip column 4, and any count of 5 or more falls into the
     * default case of columns 2 to 6.
     */
    private int[] getCenteredContentSlots(int rowStart, int itemCount) {
        switch (itemCount) {
            case 0: return new int[] {};
            case 1: return new int[] { rowStart + 4 };
            case 2: return new int[] { rowStart + 3, rowStart + 5 };
            case 3: return new int[] { rowStart + 3, rowStart + 4, rowStart + 5 };
            case 4: return new int[] { rowStart + 2, rowStart + 3, rowStart + 5, rowStart + 6 };
            default: return new int[] { rowStart + 2, rowStart + 3, rowStart + 4, rowStart + 5, rowStart + 6 };
        }
    }
    
    /**
     * Left-aligned from column 2: three items with rowStart 9 give slots 11, 12 and 13. Math.max
     * makes a negative count produce an empty array instead of throwing.
     */
    private int[] getDefaultContentSlots(int rowStart, int itemCount) {
        int[] slots = new int[Math.max(0, itemCount)];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = rowStart + 2 + i; 
        }
        return slots;
    }

    /**
     * Takes the highest value in the sethome-multiple section whose permission the player holds,
     * starting from the section's default value. For example, with default 3 and vip 5, a player
     * holding essentials.sethome.multiple.vip gets 5. The key is used in the permission exactly as
     * written, and a missing Essentials config or section gives a limit of 1.
     */
    private int getMaxHomes(Player player) {
        if (player.hasPermission("essentials.sethome.multiple.unlimited")) {
            // openHomesGui checks this permission itself before calling here, so from that caller
            // this branch is not reached.
            return 100;
        }

        YamlConfiguration essConfig = plugin.getEssentialsConfig();
        if (essConfig == null) return 1;

        ConfigurationSection multiSection = essConfig.getConfigurationSection("sethome-multiple");
        if (multiSection == null) return 1;

        int max = multiSection.getInt("default", 1);
        Set<String> keys = multiSection.getKeys(false);

        for (String key : keys) {
            // Skipped case-insensitively, so the default entry only ever acts as the starting
            // value and never as a permission tier.
            if (key.equalsIgnoreCase("default")) continue;

            if (player.hasPermission("essentials.sethome.multiple." + key)) {
                // Math.max means a tier lower than the default cannot reduce the limit.
                max = Math.max(max, multiSection.getInt(key));
            }
        }
        return max;
    }

    /**
     * Builds one home icon from the item-for-home template. The player argument is used only for
     * custom icons, and the admin view passes null to skip them.
     */
    private ItemStack createHomeItem(Home home, Player player) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("item-for-home");
        // This fallback bed has no name, no lore and no home_name tag.
        if (section == null) return new ItemStack(Material.RED_BED);

        ItemStack item = createItemFromSection(section);

        // Check for Custom Icons feature
        if (player != null && plugin.getConfig().getBoolean("features.allow-custom-home-icons", true)) {
            // getIcon is given the owner's UUID and the home name; a null result keeps the
            // configured material.
            String customIconStr = plugin.getIconManager().getIcon(player.getUniqueId(), home.getName());
            if (customIconStr != null) {
                // The stored icon name is matched case-insensitively. Unknown names and materials
                // that cannot exist as items leave the template's material in place.
                Material customMat = Material.getMaterial(customIconStr.toUpperCase());
                if (customMat != null && customMat.isItem()) {
                    item.setType(customMat); 
                }
            }
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Fills in placeholders; the lore also gets world and coordinates. The int cast
            // truncates toward zero, so x = -12.7 shows as -12, and a home whose world is unloaded
            // shows "Unknown".
            meta.setDisplayName(meta.getDisplayName().replace("%home%", home.getName()));

            List<String> lore = meta.getLore();
            if (lore != null) {
                List<String> newLore = new ArrayList<>();
                for (String line : lore) {
                    newLore.add(line
                            .replace("%world%", home.getLocation().getWorld() != null ? home.getLocation().getWorld().getName() : "Unknown")
                            .replace("%x%", String.valueOf((int) home.getLocation().getX()))
                            .replace("%y%", String.valueOf((int) home.getLocation().getY()))
                            .replace("%z%", String.valueOf((int) home.getLocation().getZ()))
                            .replace("%home%", home.getName()));
                }
                meta.setLore(newLore);
            }

            // The click handler reads this key to teleport the player or to delete the home.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_name"), PersistentDataType.STRING, home.getName());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Icon lookup runs from the warp's own section under warps.<name> in the warps config, to
     * default-item-for-warp in the main config, and finally to a plain ender pearl that carries no
     * warp_name tag.
     */
    private ItemStack createWarpItem(String warpName) {
        ConfigurationSection section = plugin.getWarpsConfig().getConfigurationSection("warps." + warpName);
        if (section == null) section = plugin.getConfig().getConfigurationSection("default-item-for-warp");
        if (section == null) return new ItemStack(Material.ENDER_PEARL);

        ItemStack item = createItemFromSection(section);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(meta.getDisplayName().replace("%warp%", warpName));
            List<String> lore = meta.getLore();
            if (lore != null) {
                List<String> newLore = new ArrayList<>();
                for (String line : lore) newLore.add(line.replace("%warp%", warpName));
                meta.setLore(newLore);
            }
            // Read by the click handler, which closes the menu and runs /warp with this name.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "warp_name"), PersistentDataType.STRING, warpName);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Tags an arrow with the zero-based page to open and with the menu type ("home" or "warp"),
     * which the click handler uses to choose openHomesGui or openWarpsGui. The plain ARROW
     * fallback carries no tags.
     */
    private ItemStack createPageItem(String configKey, int targetPage, String type) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(configKey);
        if (section == null) return new ItemStack(Material.ARROW);

        ItemStack item = createItemFromSection(section);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "page_target"), PersistentDataType.INTEGER, targetPage);
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "page_type"), PersistentDataType.STRING, type);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Returns null when the section is absent; callers treat null as leaving the slot empty or
     * skipping the item.
     */
    private ItemStack createCustomItem(String configKey) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(configKey);
        return section != null ? createItemFromSection(section) : null;
    }

    /**
     * Shared item template reader. The material name is upper-cased and unknown names become
     * STONE. The name defaults to a single space, so the item shows a blank name instead of the
     * material's own name. A missing lore list comes back from getStringList as an empty list and
     * gives no lore lines.
     */
    private ItemStack createItemFromSection(ConfigurationSection section) {
        String matName = section.getString("material", "STONE");
        Material mat = Material.getMaterial(matName.toUpperCase());
        if (mat == null) mat = Material.STONE;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', section.getString("name", " ")));

        List<String> lore = section.getStringList("lore");
        List<String> coloredLore = new ArrayList<>();
        for (String line : lore) coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
        meta.setLore(coloredLore);

        item.setItemMeta(meta);
        return item;
    }

    // ==========================================
    // ADMIN PANEL GUIS
    // ==========================================

    public void openAdminPanel(Player player, int page) {
        // Copied into a list so the page offsets index one stable snapshot during this call.
        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        int itemsPerPage = 45; 
        int size = 54; 

        // 45 heads per page: 46 online players gives 2 pages, and the second page shows one head
        // in slot 0.
        int maxPages = (int) Math.ceil((double) onlinePlayers.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;

        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        String guiName = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui-titles.admin-panel", "&4Admin Panel"));
        Inventory inv = createGuiInventory(GUI_ADMIN_PANEL, size, guiName + (maxPages > 1 ? " (" + (page + 1) + "/" + maxPages + ")" : ""));

        int startIndex = page * itemsPerPage;
        for (int i = 0; i < itemsPerPage; i++) {
            if (startIndex + i < onlinePlayers.size()) {
                Player target = onlinePlayers.get(startIndex + i);
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                ItemMeta meta = skull.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.AQUA + target.getName());
                    meta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getConfig().getString("messages.admin-player-head-lore", "&7Click to view homes"))));
                    
                    // The UUID is stored as a string, and the click handler parses it back to open
                    // that player's homes; the name is kept for the title of the next menu.
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_target_uuid"), PersistentDataType.STRING, target.getUniqueId().toString());
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_target_name"), PersistentDataType.STRING, target.getName());
                    skull.setItemMeta(meta);
                }
                inv.setItem(i, skull);
            }
        }

        ConfigurationSection prevSec = plugin.getConfig().getConfigurationSection("item-for-previous-page");
        // Previous and next arrows only exist where a page in that direction exists; the fallback
        // arrow is still tagged, so it still works.
        if (page > 0) {
            ItemStack prev = prevSec != null ? createItemFromSection(prevSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            // Uses admin_page_target rather than page_target, so the click handler sends it back
            // to openAdminPanel instead of the home or warp menus.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_page_target"), PersistentDataType.INTEGER, page - 1);
            prev.setItemMeta(meta);
            inv.setItem(45, prev);
        }

        ConfigurationSection nextSec = plugin.getConfig().getConfigurationSection("item-for-next-page");
        if (page < maxPages - 1) {
            ItemStack next = nextSec != null ? createItemFromSection(nextSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_page_target"), PersistentDataType.INTEGER, page + 1);
            next.setItemMeta(meta);
            inv.setItem(53, next);
        }

        ConfigurationSection searchOnlineSec = plugin.getConfig().getConfigurationSection("admin-panel-items.search-online-button");
        if (searchOnlineSec != null) {
            ItemStack searchOnline = createItemFromSection(searchOnlineSec);
            ItemMeta meta = searchOnline.getItemMeta();
            // Each search button is added only if its config section exists; the byte flag is what
            // the click handler looks for.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_online"), PersistentDataType.BYTE, (byte) 1);
            searchOnline.setItemMeta(meta);
            inv.setItem(48, searchOnline);
        }

        ConfigurationSection searchOfflineSec = plugin.getConfig().getConfigurationSection("admin-panel-items.search-offline-button");
        if (searchOfflineSec != null) {
            ItemStack searchOffline = createItemFromSection(searchOfflineSec);
            ItemMeta meta = searchOffline.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_offline"), PersistentDataType.BYTE, (byte) 1);
            searchOffline.setItemMeta(meta);
            inv.setItem(50, searchOffline);
        }

        ConfigurationSection fillerSec = plugin.getConfig().getConfigurationSection("admin-panel-items.background-item");
        if (fillerSec != null) {
            ItemStack filler = createItemFromSection(fillerSec);
            // Only empty slots in the bottom two rows are filled, so on a short page the rows
            // above 36 stay empty.
            for (int i = 36; i < size; i++) {
                if (inv.getItem(i) == null) inv.setItem(i, filler);
            }
        }

        player.openInventory(inv);
    }

    /**
     * Opens a text prompt titled from config, with a single space as the starting text. The answer
     * is trimmed, so leaving that space unchanged gives an empty query, which is rejected.
     */
    public void openAdminSearchDialog(Player player, boolean isOnline) {
        String titleKey = isOnline ? "gui-titles.admin-search-online-player" : "gui-titles.admin-search-offline-player";
        String defTitle = isOnline ? "&fSearch Online Player" : "&fSearch Offline Player";
        String title = plugin.getConfig().getString(titleKey, defTitle);

        // runTask moves the answer handling onto the main server thread on the next tick, where
        // menus are opened and messages sent.
        textInput.promptTextInput(player, title, " ", text -> Bukkit.getScheduler().runTask(plugin, () -> {
            String query = text.trim();
            // A query that is empty after trimming, or that still contains an inner space, gets
            // the sethome-invalid-name message and opens nothing.
            if (query.isEmpty() || query.contains(" ")) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.sethome-invalid-name", "Enter a valid name")));
                return;
            }
            openAdminSearchResultsGui(player, query, 0, isOnline);
        }));
    }

    /**
     * Matches by case-insensitive name: full equality when features.admin-search-exact-match is
     * true, otherwise substring containment. With no matches it only sends a message, so whatever
     * menu was open stays open. The search runs again on every page change, so the results can
     * shift if players join or leave between pages.
     */
    public void openAdminSearchResultsGui(Player player, String query, int page, boolean isOnline) {
        boolean exact = plugin.getConfig().getBoolean("features.admin-search-exact-match", false);
        List<OfflinePlayer> matches = new ArrayList<>();

        // Online mode looks only at players currently on the server.
        if (isOnline) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (exact) {
                    if (p.getName().equalsIgnoreCase(query)) matches.add(p);
                } else {
                    if (p.getName().toLowerCase().contains(query.toLowerCase())) matches.add(p);
                }
            }
        } else {
            for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
                // Offline mode skips players with no known name and anyone currently online, so
                // the two modes never list the same player.
                if (p.getName() != null && !p.isOnline()) {
                    if (exact) {
                        if (p.getName().equalsIgnoreCase(query)) matches.add(p);
                    } else {
                        if (p.getName().toLowerCase().contains(query.toLowerCase())) matches.add(p);
                    }
                }
            }
        }

        if (matches.isEmpty()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.player-not-found", "&cPlayer not found.")));
            return;
        }

        int itemsPerPage = 45;
        int size = 54;
        int maxPages = (int) Math.ceil((double) matches.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;

        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        // %query% is substituted before colour translation, so colour codes typed in the query are
        // also translated in the title.
        String searchTitle = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui-titles.admin-search-results", "&8Search: %query%").replace("%query%", query));
        Inventory inv = createGuiInventory(GUI_ADMIN_SEARCH, size, searchTitle + (maxPages > 1 ? " (" + (page + 1) + "/" + maxPages + ")" : ""));

        int startIndex = page * itemsPerPage;
        for (int i = 0; i < itemsPerPage; i++) {
            if (startIndex + i < matches.size()) {
                OfflinePlayer target = matches.get(startIndex + i);
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                ItemMeta meta = skull.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.AQUA + target.getName());
                    meta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.admin-player-head-lore", "&7Click to view homes"))));
                    // Result heads carry the same keys as admin panel heads, so clicking one goes
                    // through the same branch and opens that player's homes.
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_target_uuid"), PersistentDataType.STRING, target.getUniqueId().toString());
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_target_name"), PersistentDataType.STRING, target.getName());
                    skull.setItemMeta(meta);
                }
                inv.setItem(i, skull);
            }
        }

        ConfigurationSection prevSec = plugin.getConfig().getConfigurationSection("item-for-previous-page");
        if (page > 0) {
            ItemStack prev = prevSec != null ? createItemFromSection(prevSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            // Each arrow carries the query and the mode so the click handler can repeat the search
            // for the target page without any saved state.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_page_target"), PersistentDataType.INTEGER, page - 1);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_query"), PersistentDataType.STRING, query);
            // Stored as 1 or 0; the click handler treats anything other than 1, including a
            // missing key, as offline mode.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_is_online"), PersistentDataType.BYTE, (byte) (isOnline ? 1 : 0));
            prev.setItemMeta(meta);
            inv.setItem(45, prev);
        }

        ConfigurationSection nextSec = plugin.getConfig().getConfigurationSection("item-for-next-page");
        if (page < maxPages - 1) {
            ItemStack next = nextSec != null ? createItemFromSection(nextSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_page_target"), PersistentDataType.INTEGER, page + 1);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_query"), PersistentDataType.STRING, query);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_search_is_online"), PersistentDataType.BYTE, (byte) (isOnline ? 1 : 0));
            next.setItemMeta(meta);
            inv.setItem(53, next);
        }

        // The back button is always placed in slot 49, falling back to a BARRIER, and its
        // admin_back tag returns to page 0 of the admin panel.
        ConfigurationSection backSec = plugin.getConfig().getConfigurationSection("admin-panel-items.back-button");
        ItemStack back = backSec != null ? createItemFromSection(backSec) : new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_back"), PersistentDataType.BYTE, (byte) 1);
        back.setItemMeta(backMeta);
        inv.setItem(49, back);

        ConfigurationSection fillerSec = plugin.getConfig().getConfigurationSection("admin-panel-items.background-item");
        if (fillerSec != null) {
            ItemStack filler = createItemFromSection(fillerSec);
            for (int i = 36; i < size; i++) if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    /**
     * Lists another player's homes 45 per page for an admin. Home icons come from createHomeItem
     * with no player, so custom icons are skipped. targetName is used only for the title and for
     * tags on the items.
     */
    public void openAdminPlayerHomesGui(Player player, UUID targetId, String targetName, int page) {
        List<Home> allHomes = plugin.getHomeManager().getHomes(targetId);
        int itemsPerPage = 45;
        int maxPages = (int) Math.ceil((double) allHomes.size() / itemsPerPage);
        if (maxPages == 0) maxPages = 1;

        if (page < 0) page = 0;
        if (page >= maxPages) page = maxPages - 1;

        int size = 54;
        String guiName = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui-titles.admin-homes", "&cHomes: &e%player%").replace("%player%", targetName));
        Inventory inv = createGuiInventory(GUI_ADMIN_HOMES, size, guiName + (maxPages > 1 ? " (" + (page + 1) + "/" + maxPages + ")" : ""));

        int startIndex = page * itemsPerPage;

        for (int i = 0; i < itemsPerPage; i++) {
            if (startIndex + i < allHomes.size()) {
                Home home = allHomes.get(startIndex + i);
                ItemStack item = createHomeItem(home, null); // Use the built-in method

                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    // Removing home_name leaves the admin keys as the item's only identity, so the
                    // item is not treated as one of the viewer's own homes.
                    meta.getPersistentDataContainer().remove(new NamespacedKey(plugin, "home_name"));
                    
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_name"), PersistentDataType.STRING, home.getName());
                    // The target's UUID and name travel on every item, so teleport, delete and
                    // paging clicks all know whose homes are shown.
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_uuid"), PersistentDataType.STRING, targetId.toString());
                    meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_name"), PersistentDataType.STRING, targetName);
                    item.setItemMeta(meta);
                }
                inv.setItem(i, item);
            }
        }

        ConfigurationSection prevSec = plugin.getConfig().getConfigurationSection("item-for-previous-page");
        if (page > 0) {
            ItemStack prev = prevSec != null ? createItemFromSection(prevSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = prev.getItemMeta();
            // Page arrows here carry admin_homes_page_target plus the target keys; they lack
            // admin_home_name, so the click handler routes them to its paging branch instead of
            // the home actions.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_homes_page_target"), PersistentDataType.INTEGER, page - 1);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_uuid"), PersistentDataType.STRING, targetId.toString());
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_name"), PersistentDataType.STRING, targetName);
            prev.setItemMeta(meta);
            inv.setItem(45, prev);
        }

        ConfigurationSection nextSec = plugin.getConfig().getConfigurationSection("item-for-next-page");
        if (page < maxPages - 1) {
            ItemStack next = nextSec != null ? createItemFromSection(nextSec) : new ItemStack(Material.ARROW);
            ItemMeta meta = next.getItemMeta();
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_homes_page_target"), PersistentDataType.INTEGER, page + 1);
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_uuid"), PersistentDataType.STRING, targetId.toString());
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_home_target_name"), PersistentDataType.STRING, targetName);
            next.setItemMeta(meta);
            inv.setItem(53, next);
        }

        ConfigurationSection backSec = plugin.getConfig().getConfigurationSection("admin-panel-items.back-button");
        ItemStack back = backSec != null ? createItemFromSection(backSec) : new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "admin_back"), PersistentDataType.BYTE, (byte) 1);
        back.setItemMeta(backMeta);
        inv.setItem(49, back);

        ConfigurationSection fillerSec = plugin.getConfig().getConfigurationSection("admin-panel-items.background-item");
        if (fillerSec != null) {
            ItemStack filler = createItemFromSection(fillerSec);
            for (int i = 36; i < size; i++) if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    // ==========================================
    // CONFIRMATION GUI
    // ==========================================

    public void openConfirmationGui(Player player, String homeName, String targetName, String targetUuidStr) {
        FileConfiguration config = plugin.getConfig();
        
        String titleFormat = config.getString("messages.confirm-delete-title", "&4Delete %home%?");
        String finalTitle = ChatColor.translateAlternateColorCodes('&', titleFormat.replace("%home%", homeName));
        
        if (targetName != null) {
            String adminTitleFormat = config.getString("messages.admin-confirm-delete-title", "&4Delete &e%player%'s &4%home%?");
            finalTitle = ChatColor.translateAlternateColorCodes('&', adminTitleFormat.replace("%home%", homeName).replace("%player%", targetName));
        }

        // The title is cut to 32 characters after colour translation, so each colour code uses two
        // of those characters: "&4Delete verylonghomename?" keeps only its first 32 translated
        // characters.
        if (finalTitle.length() > 32) finalTitle = finalTitle.substring(0, 32);

        Inventory inv = createGuiInventory(GUI_CONFIRMATION, 9, finalTitle);

        ConfigurationSection confirmSec = config.getConfigurationSection("confirm-gui.confirm-item");
        ItemStack confirm = confirmSec != null ? createItemFromSection(confirmSec) : new ItemStack(Material.LIME_WOOL);
        ItemMeta confirmMeta = confirm.getItemMeta();
        // The %home% placeholder is filled in the confirm and cancel names; the lore is left as
        // configured.
        confirmMeta.setDisplayName(confirmMeta.getDisplayName().replace("%home%", homeName));
        confirmMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_name_delete"), PersistentDataType.STRING, homeName);
        
        // Target keys are added only when both name and UUID are given; the click handler then
        // takes the admin deletion path instead of deleting the viewer's own home.
        if (targetName != null && targetUuidStr != null) {
            confirmMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_target_name_delete"), PersistentDataType.STRING, targetName);
            confirmMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_target_uuid_delete"), PersistentDataType.STRING, targetUuidStr);
        }
        confirm.setItemMeta(confirmMeta);

        ConfigurationSection cancelSec = config.getConfigurationSection("confirm-gui.cancel-item");
        ItemStack cancel = cancelSec != null ? createItemFromSection(cancelSec) : new ItemStack(Material.RED_WOOL);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(cancelMeta.getDisplayName().replace("%home%", homeName));
        
        // Store data to return to the correct GUI on cancel
        if (targetName != null && targetUuidStr != null) {
            cancelMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_target_name_cancel"), PersistentDataType.STRING, targetName);
            cancelMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "home_target_uuid_cancel"), PersistentDataType.STRING, targetUuidStr);
        } else {
            // The own-home cancel carries only this flag, which the click handler uses to return
            // to page 0 of the viewer's home menu.
            cancelMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "is_cancel_button"), PersistentDataType.BYTE, (byte) 1);
        }
        cancel.setItemMeta(cancelMeta);

        inv.setItem(3, cancel);
        inv.setItem(5, confirm);

        // Filling is on by default; a missing or unknown material name falls back to black glass
        // panes, and only empty slots are filled, so both buttons stay visible.
        if (config.getBoolean("confirm-gui.fill-background", true)) {
            String matName = config.getString("confirm-gui.background-material", "BLACK_STAINED_GLASS_PANE");
            Material mat = Material.getMaterial(matName.toUpperCase());
            if (mat == null) mat = Material.BLACK_STAINED_GLASS_PANE;
            
            ItemStack filler = new ItemStack(mat);
            ItemMeta fillerMeta = filler.getItemMeta();
            fillerMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("confirm-gui.background-name", " ")));
            filler.setItemMeta(fillerMeta);

            for (int i = 0; i < 9; i++) {
                if (inv.getItem(i) == null) inv.setItem(i, filler);
            }
        }

        player.openInventory(inv);
    }
    
    // ==========================================
    // EMPTY HOMES & CREATION GUIS
    // ==========================================

    public void openSetHomeDialog(Player player) {
        String title = plugin.getConfig().getString("gui-titles.sethome", "&fEnter Home Name");

        textInput.promptTextInput(player, title, "home", text -> Bukkit.getScheduler().runTask(plugin, () -> {
            if (text.isEmpty()) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.sethome-invalid-name", "Enter a valid name")));
                return;
            }
            if (text.contains(" ")) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.sethome-no-spaces", "No spaces allowed")));
                return;
            }

            String finalName = text;
            List<Home> homes = plugin.getHomeManager().getHomes(player.getUniqueId());
            // Compared case-insensitively against the homes fetched just above; a clash gets the
            // lowest free "(n)" suffix starting at 2. With "base" and "base(2)" already saved,
            // typing "Base" gives "Base(3)". The loop always ends because the list is finite.
            boolean exists = homes.stream().anyMatch(h -> h.getName().equalsIgnoreCase(text));
            if (exists) {
                int count = 2;
                while (true) {
                    String checkName = text + "(" + count + ")";
                    if (homes.stream().noneMatch(h -> h.getName().equalsIgnoreCase(checkName))) {
                        finalName = checkName;
                        break;
                    }
                    count++;
                }
            }

            // The home is created by running /sethome as the player; the menu is closed after the
            // command is dispatched.
            player.performCommand("sethome " + finalName);
            player.closeInventory();
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.sethome-success", "&aYour new home &e%home%&a was added!").replace("%home%", finalName)));
        }));
    }

    /**
     * A 9-slot prompt with a create button in slot 3 and a close button in slot 5, both read from
     * no-homes-gui sections. The title is cut to 32 characters as in the confirmation menu.
     */
    public void openNoHomesGui(Player player) {
        FileConfiguration config = plugin.getConfig();
        String title = ChatColor.translateAlternateColorCodes('&', config.getString("no-homes-gui.title", "&8No Homes Set"));
        if (title.length() > 32) title = title.substring(0, 32);

        Inventory inv = createGuiInventory(GUI_NO_HOMES, 9, title);

        ConfigurationSection createSec = config.getConfigurationSection("no-homes-gui.create-item");
        ItemStack create = createItemFromSection(createSec);
        ItemMeta createMeta = create.getItemMeta();
        // The create button's flag makes the click handler close this menu and open the set-home
        // dialog; the close button's flag only closes it.
        createMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "no_homes_create"), PersistentDataType.BYTE, (byte) 1);
        create.setItemMeta(createMeta);

        ConfigurationSection closeSec = config.getConfigurationSection("no-homes-gui.close-item");
        ItemStack close = createItemFromSection(closeSec);
        ItemMeta closeMeta = close.getItemMeta();
        closeMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "no_homes_close"), PersistentDataType.BYTE, (byte) 1);
        close.setItemMeta(closeMeta);

        inv.setItem(3, create);
        inv.setItem(5, close);

        if (config.getBoolean("no-homes-gui.fill-background", true)) {
            String matName = config.getString("no-homes-gui.background-material", "BLACK_STAINED_GLASS_PANE");
            Material mat = Material.getMaterial(matName.toUpperCase());
            if (mat == null) mat = Material.BLACK_STAINED_GLASS_PANE;
            
            ItemStack filler = new ItemStack(mat);
            ItemMeta fillerMeta = filler.getItemMeta();
            fillerMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString("no-homes-gui.background-name", " ")));
            filler.setItemMeta(fillerMeta);

            for (int i = 0; i < 9; i++) {
                if (inv.getItem(i) == null) inv.setItem(i, filler);
            }
        }

        player.openInventory(inv);
    }

    // ==========================================
    // EVENT HANDLER
    // ==========================================

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        // Inventories without a GuiHolder, such as chests or other plugins' menus, are left alone
        // entirely.
        if (event.getView().getTopInventory().getHolder() instanceof GuiHolder) {
            GuiHolder holder = (GuiHolder) event.getView().getTopInventory().getHolder();
            // Cancelled before checking which inventory was clicked, so clicks in the player's own
            // inventory while a menu is open, such as shift-clicks, are blocked too.
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            ItemStack clicked = event.getCurrentItem();

            // After cancelling, only clicks in the menu itself lead to any action.
            if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;

            // The sound plays for any click in the menu, including background slots and empty
            // slots.
            playClickSound(player);

            // Items without meta, such as untagged fallback items, cause no action.
            if (clicked == null || !clicked.hasItemMeta()) return;
            ItemMeta meta = clicked.getItemMeta();

            // 1. NO HOMES GUI
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "no_homes_create"), PersistentDataType.BYTE)) {
                player.closeInventory();
                openSetHomeDialog(player);
                return;
            }
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "no_homes_close"), PersistentDataType.BYTE)) {
                player.closeInventory();
                return;
            }

            // 2. ADMIN SEARCH RESULTS GUI
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_search_page_target"), PersistentDataType.INTEGER)) {
                // get is unboxed to int safely here because has() has just confirmed the key
                // exists with that type.
                int targetPage = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_search_page_target"), PersistentDataType.INTEGER);
                String query = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_search_query"), PersistentDataType.STRING);
                byte isOnlineByte = meta.getPersistentDataContainer().getOrDefault(new NamespacedKey(plugin, "admin_search_is_online"), PersistentDataType.BYTE, (byte) 0);
                openAdminSearchResultsGui(player, query, targetPage, isOnlineByte == 1);
                return;
            }

            // 3. ADMIN PANEL GUI (Player selection)
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_target_uuid"), PersistentDataType.STRING)) {
                String uuidStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_target_uuid"), PersistentDataType.STRING);
                String name = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_target_name"), PersistentDataType.STRING);
                // The name shown in the next menu's title comes from the head's tag, not from a
                // fresh lookup.
                openAdminPlayerHomesGui(player, UUID.fromString(uuidStr), name, 0);
                return;
            }

            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_page_target"), PersistentDataType.INTEGER)) {
                int targetPage = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_page_target"), PersistentDataType.INTEGER);
                openAdminPanel(player, targetPage);
                return;
            }

            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_search_online"), PersistentDataType.BYTE)) {
                openAdminSearchDialog(player, true);
                return;
            }

            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_search_offline"), PersistentDataType.BYTE)) {
                openAdminSearchDialog(player, false);
                return;
            }

            // 4. ADMIN PLAYER HOMES GUI & CONFIRMATION (Managing homes)
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_home_name"), PersistentDataType.STRING)) {
                String homeName = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_home_name"), PersistentDataType.STRING);
                String targetUuidStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_home_target_uuid"), PersistentDataType.STRING);
                String targetNameStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_home_target_name"), PersistentDataType.STRING);

                // Left click teleports the admin to the first home whose name matches exactly,
                // with case counting. If that home no longer exists, nothing happens and the menu
                // stays open.
                if (event.isLeftClick()) {
                    UUID targetUuid = UUID.fromString(targetUuidStr);
                    List<Home> homes = plugin.getHomeManager().getHomes(targetUuid);
                    for (Home h : homes) {
                        if (h.getName().equals(homeName)) {
                            player.closeInventory();
                            player.teleport(h.getLocation());
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                    plugin.getConfig().getString("messages.admin-teleport-home", "&aTeleported to &e%player%&a's home: &e%home%&a.")
                                            .replace("%player%", targetNameStr)
                                            .replace("%home%", homeName)));
                            break;
                        }
                    }
                } else if (event.isRightClick()) {
                    // Confirmation is on by default; when it is off, the home is deleted
                    // immediately with the delhome player:home form, run as the admin.
                    if (plugin.getConfig().getBoolean("features.delete-home-confirmation", true)) {
                        openConfirmationGui(player, homeName, targetNameStr, targetUuidStr);
                    } else {
                        player.performCommand("delhome " + targetNameStr + ":" + homeName);
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getConfig().getString("messages.admin-delete-home", "&cDeleted &e%player%&c's home: &e%home%&c.")
                                        .replace("%player%", targetNameStr)
                                        .replace("%home%", homeName)));
                        
                        // Refresh page 0 safely after dispatch
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            UUID targetUuid = UUID.fromString(targetUuidStr);
                            openAdminPlayerHomesGui(player, targetUuid, targetNameStr, 0);
                        }, 5L);
                    }
                }
                return;
            }

            // 5. ADMIN HOMES GUI Page Navigation & Back
            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_homes_page_target"), PersistentDataType.INTEGER)) {
                int targetPage = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_homes_page_target"), PersistentDataType.INTEGER);
                String uuidStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_home_target_uuid"), PersistentDataType.STRING);
                String name = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "admin_home_target_name"), PersistentDataType.STRING);
                // Reopens the same target's homes at the page the arrow carries; the
                // openAdminPlayerHomesGui clamping handles a page that has since disappeared.
                openAdminPlayerHomesGui(player, UUID.fromString(uuidStr), name, targetPage);
                return;
            }

            if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "admin_back"), PersistentDataType.BYTE)) {
                // Both the search results menu and the admin homes menu return to the first page
                // of the admin panel.
                openAdminPanel(player, 0);
                return;
            }

            // 6. STANDARD GUI ITEMS (Homes and Warps)
            NamespacedKey pageKey = new NamespacedKey(plugin, "page_target");
            // page_type selects the menu to reopen; an unknown type does nothing but still stops
            // further checks.
            if (meta.getPersistentDataContainer().has(pageKey, PersistentDataType.INTEGER)) {
                int targetPage = meta.getPersistentDataContainer().get(pageKey, PersistentDataType.INTEGER);
                String type = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "page_type"), PersistentDataType.STRING);
                if ("home".equals(type)) {
                    openHomesGui(player, targetPage);
                } else if ("warp".equals(type)) {
                    openWarpsGui(player, targetPage);
                }
                return;
            }

            NamespacedKey homeKey = new NamespacedKey(plugin, "home_name");
            if (meta.getPersistentDataContainer().has(homeKey, PersistentDataType.STRING)) {
                String homeName = meta.getPersistentDataContainer().get(homeKey, PersistentDataType.STRING);
                // Left click closes the menu and runs /home; right click deletes, through the
                // confirmation menu by default.
                if (event.isLeftClick()) {
                    player.closeInventory();
                    player.performCommand("home " + homeName);
                } else if (event.isRightClick()) {
                    if (plugin.getConfig().getBoolean("features.delete-home-confirmation", true)) {
                        openConfirmationGui(player, homeName, null, null);
                    } else {
                        player.closeInventory();
                        player.performCommand("delhome " + homeName);
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                                plugin.getConfig().getString("messages.deleted", "&cDeleted %home%").replace("%home%", homeName)));
                    }
                }
                return;
            }

            NamespacedKey warpKey = new NamespacedKey(plugin, "warp_name");
            if (meta.getPersistentDataContainer().has(warpKey, PersistentDataType.STRING)) {
                String warpName = meta.getPersistentDataContainer().get(warpKey, PersistentDataType.STRING);
                player.closeInventory();
                // The menu is closed before /warp runs, so the player is not left looking at it.
                player.performCommand("warp " + warpName);
                return;
            }

            // 7. HANDLE CONFIRMATION GUI AFTER CLICK
            NamespacedKey deleteKey = new NamespacedKey(plugin, "home_name_delete");
            // The confirm button deletes: with both target keys present it runs the admin form and
            // reopens that player's homes after five ticks; otherwise it closes the menu and
            // deletes the clicker's own home.
            if (meta.getPersistentDataContainer().has(deleteKey, PersistentDataType.STRING)) {
                String homeName = meta.getPersistentDataContainer().get(deleteKey, PersistentDataType.STRING);
                String targetName = null;
                String targetUuidStr = null;
                
                if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "home_target_name_delete"), PersistentDataType.STRING)) {
                    targetName = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "home_target_name_delete"), PersistentDataType.STRING);
                    targetUuidStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "home_target_uuid_delete"), PersistentDataType.STRING);
                }

                if (targetName != null && targetUuidStr != null) {
                    player.performCommand("delhome " + targetName + ":" + homeName);
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getConfig().getString("messages.admin-delete-home", "&cDeleted &e%player%&c's home: &e%home%&c.")
                                    .replace("%player%", targetName)
                                    .replace("%home%", homeName)));

                    // Copies into final locals because the lambda below may only capture
                    // effectively final variables, and these two were reassigned above.
                    String finalTargetUuidStr = targetUuidStr;
                    String finalTargetName = targetName;
                    Bukkit.getScheduler().runTaskLater(plugin, () -> openAdminPlayerHomesGui(player, UUID.fromString(finalTargetUuidStr), finalTargetName, 0), 5L);
                } else {
                    player.closeInventory();
                    player.performCommand("delhome " + homeName);
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getConfig().getString("messages.deleted", "&cDeleted %home%").replace("%home%", homeName)));
                }
                return;
            }

            NamespacedKey emptyHomeKey = new NamespacedKey(plugin, "is_empty_home");
            if (meta.getPersistentDataContainer().has(emptyHomeKey, PersistentDataType.BYTE)) {
                // The set-home dialog from a placeholder is on by default; when it is off, a
                // feature-disabled message is sent and the menu stays open.
                if (plugin.getConfig().getBoolean("features.enable-set-home-gui", true)) {
                    openSetHomeDialog(player);
                } else {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                            plugin.getConfig().getString("messages.feature-disabled", "&cThis feature is currently disabled.")));
                }
                return;
            }

            // Handle cancel click (Always last, prevents overriding others)
            if (holder.is(GUI_CONFIRMATION) || clicked.getType() == Material.getMaterial(plugin.getConfig().getString("confirm-gui.cancel-item.material", "RED_WOOL"))) {
                // Inside the confirmation menu, the cancel item's tags decide where to go: target
                // keys return to page 0 of that player's homes, the cancel flag returns to page 0
                // of the viewer's own homes, and filler panes carry neither and do nothing. An
                // item that only matches the material still needs one of these keys to act.
                NamespacedKey cancelTargetKey = new NamespacedKey(plugin, "home_target_name_cancel");
                if (meta.getPersistentDataContainer().has(cancelTargetKey, PersistentDataType.STRING)) {
                    String targetName = meta.getPersistentDataContainer().get(cancelTargetKey, PersistentDataType.STRING);
                    String targetUuidStr = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "home_target_uuid_cancel"), PersistentDataType.STRING);
                    openAdminPlayerHomesGui(player, UUID.fromString(targetUuidStr), targetName, 0);
                } else if (meta.getPersistentDataContainer().has(new NamespacedKey(plugin, "is_cancel_button"), PersistentDataType.BYTE)) {
                    openHomesGui(player, 0);
                }
            }
        }
    }
}
