/*
 * Keeps custom home icons in icons.yml inside the plugin folder, loaded into memory at
 * construction and again on each reload. Entries are keyed as uuid.homeName with a material name
 * as the value. setIcon changes memory and then rewrites the whole file.
 */
package com.obritia.essentialsgui.manager;

import com.obritia.essentialsgui.EssentialsGuiPlugin;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class IconManager {
    private final EssentialsGuiPlugin plugin;
    private final File iconsFile;
    private YamlConfiguration icons;

    public IconManager(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
        this.iconsFile = new File(plugin.getDataFolder(), "icons.yml");
        this.reload();
    }

    public void reload() {
        this.icons = YamlConfiguration.loadConfiguration(this.iconsFile);
    }

    public String getIcon(UUID uuid, String homeName) {
        // Returns null for a home that was never given an icon.
        return this.icons.getString(uuid + "." + homeName);
    }

    public void setIcon(UUID uuid, String homeName, String material) {
        // The dot is the YAML path separator, so each home becomes a child key under its owner's
        // UUID section.
        this.icons.set(uuid + "." + homeName, material);
        try {
            this.icons.save(this.iconsFile);
        } catch (IOException e) {
            // A failed save is only logged, and the icon stays set in memory until the next reload
            // rereads the file.
            this.plugin.getLogger().warning("Could not save icons.yml: " + e.getMessage());
        }
    }
}
