/*
 * Lists warp names by reading each .yml file in EssentialsX's warps folder on every call. The
 * result is sorted ignoring case, and nothing is cached.
 */
package com.obritia.essentialsgui.manager;

import com.obritia.essentialsgui.EssentialsGuiPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

public class WarpManager {
    private final EssentialsGuiPlugin plugin;

    public WarpManager(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Warps are read from EssentialsX's warps folder on every call: nothing is kept to reload.
    }

    public List<String> getWarps() {
        List<String> warps = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which yields an
        // empty list.
        File[] files = new File(this.plugin.getDataFolder().getParentFile(), "Essentials/warps").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return warps;

        for (File file : files) {
            String fileName = file.getName().substring(0, file.getName().length() - ".yml".length());
            // The name key gives the warp's display name; without it, the file name minus .yml is
            // used, so mine.yml gives "mine".
            warps.add(YamlConfiguration.loadConfiguration(file).getString("name", fileName));
        }
        // The sort ignores case, so "mine" comes before "Spawn".
        warps.sort(String.CASE_INSENSITIVE_ORDER);
        return warps;
    }
}
