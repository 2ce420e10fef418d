/*
 * Lets a player choose the item shown for one of their homes. After the player and feature checks,
 * it finds the home by name among the player's EssentialsX homes and resolves the material. It
 * then stores the material's name through the icon manager, keyed by the player's UUID and the
 * home's stored name. The tab completer suggests home names for the first argument and item
 * materials for the second, narrowed to what has been typed.
 */
package com.obritia.essentialsgui.command;

import com.obritia.essentialsgui.EssentialsGuiPlugin;
import com.obritia.essentialsgui.object.Home;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandSetHomeIcon implements CommandExecutor, TabCompleter {
    private final EssentialsGuiPlugin plugin;

    public CommandSetHomeIcon(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.players-only", "&cOnly players can use this command.")));
            return true;
        }
        Player player = (Player) sender;
        // The feature counts as on when the key is missing from the config.
        if (!this.plugin.getConfig().getBoolean("features.allow-custom-home-icons", true)) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.feature-disabled", "&cThis feature is currently disabled.")));
            return true;
        }
        // A wrong argument count returns false, so Bukkit prints the usage, for example
        // "/sethomeicon <home> <material>" when only the home is given.
        if (args.length != 2) return false;

        // Names match ignoring case and the first match wins, so "Base" finds the home "base".
        Home home = this.plugin.getHomeManager().getHomes(player.getUniqueId()).stream()
            .filter(h -> h.getName().equalsIgnoreCase(args[0])).findFirst().orElse(null);
        if (home == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.unknown-home", "&cYou have no home named &e%home%&c.").replace("%home%", args[0])));
            return true;
        }
        // getMaterial wants the exact enum name, so the input is uppercased: "diamond" becomes
        // DIAMOND. An unknown name such as NOTHING gives null.
        Material material = Material.getMaterial(args[1].toUpperCase());
        // A material that exists but is not an item, such as WATER, gets the same refusal as an
        // unknown name.
        if (material == null || !material.isItem()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.invalid-material", "&e%material% &cis not an item.").replace("%material%", args[1])));
            return true;
        }

        // The key uses the home's stored name rather than the typed one, so "Base" saves under
        // "base", the name the homes list holds.
        this.plugin.getIconManager().setIcon(player.getUniqueId(), home.getName(), material.name());
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.icon-set", "&aThe icon of &e%home% &ais now &e%material%&a.")
            .replace("%home%", home.getName()).replace("%material%", material.name())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // A non-player sender gets an empty list, since only players have homes here.
        if (!(sender instanceof Player)) return completions;

        if (args.length == 1) {
            for (Home home : this.plugin.getHomeManager().getHomes(((Player) sender).getUniqueId())) completions.add(home.getName());
        } else if (args.length == 2) {
            for (Material material : Material.values()) {
                if (material.isItem()) completions.add(material.name());
            }
        }
        // The last argument is the word being typed. Filtering ignores case, so "dia" keeps
        // DIAMOND, while "wat" keeps nothing because WATER was never added. For three or more
        // arguments the list is already empty.
        String typed = args[args.length - 1].toLowerCase();
        completions.removeIf(completion -> !completion.toLowerCase().startsWith(typed));
        return completions;
    }
}
