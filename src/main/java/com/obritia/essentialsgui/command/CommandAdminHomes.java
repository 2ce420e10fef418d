/*
 * Serves the admin homes command. A sender that is not a player, or that lacks egui.admin, gets a
 * configured message with & colour codes translated. Any other sender gets the admin panel opened
 * at page 0 through the plugin's GUI manager.
 */
package com.obritia.essentialsgui.command;

import com.obritia.essentialsgui.EssentialsGuiPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandAdminHomes implements CommandExecutor {
    private final EssentialsGuiPlugin plugin;

    public CommandAdminHomes(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The player check runs first, so the console gets the players-only message even though it
        // would pass the permission check.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.players-only", "&cOnly players can use this command.")));
            return true;
        }
        if (!sender.hasPermission("egui.admin")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to do that.")));
            return true;
        }
        this.plugin.getGuiManager().openAdminPanel((Player) sender, 0);
        // The method returns true on every path, so Bukkit never prints a usage line for this
        // command.
        return true;
    }
}
