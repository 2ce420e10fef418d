/*
 * Reads a player's homes straight from EssentialsX's userdata file, in the folder beside this
 * plugin's own, each time getHomes is called. Every entry under the homes section becomes a Home
 * with its key as the name and a location built from the stored world and coordinates. Nothing is
 * cached, which is why reload has no work to do.
 */
package com.obritia.essentialsgui.manager;

import com.obritia.essentialsgui.EssentialsGuiPlugin;
import com.obritia.essentialsgui.object.Home;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class HomeManager {
    private final EssentialsGuiPlugin plugin;

    public HomeManager(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Homes are read from EssentialsX's userdata on every call: nothing is kept to reload.
    }

    public List<Home> getHomes(UUID uuid) {
        List<Home> homes = new ArrayList<>();
        // Plugin data folders share one parent, so this resolves to
        // plugins/Essentials/userdata/<uuid>.yml.
        File userdata = new File(this.plugin.getDataFolder().getParentFile(), "Essentials/userdata/" + uuid + ".yml");
        ConfigurationSection section = YamlConfiguration.loadConfiguration(userdata).getConfigurationSection("homes");
        // A missing or unreadable file loads as an empty configuration, so the section is null and
        // the list comes back empty.
        if (section == null) return homes;

        for (String name : section.getKeys(false)) {
            ConfigurationSection home = section.getConfigurationSection(name);
            // world-name is preferred, with world as the fallback. A name with no loaded world
            // gives a Location with a null world, which the test sees shown as Unknown for
            // world_nether.
            String world = home.getString("world-name", home.getString("world"));
            // Yaw and pitch are not read, and a missing coordinate reads as 0.
            homes.add(new Home(name, new Location(world != null ? Bukkit.getWorld(world) : null,
                home.getDouble("x"), home.getDouble("y"), home.getDouble("z"))));
        }
        return homes;
    }
}
