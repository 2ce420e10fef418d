/*
 * Opens the homes menu for the player who ran the command, and refuses the console. A player with
 * no EssentialsX homes gets the no-homes screen, and any other player gets the homes GUI at page
 * 0.
 */
package com.obritia.essentialsgui.command;

import com.obritia.essentialsgui.EssentialsGuiPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHomes implements CommandExecutor {
    private final EssentialsGuiPlugin plugin;

    public CommandHomes(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.players-only", "&cOnly players can use this command.")));
            return true;
        }
        Player player = (Player) sender;
        // getHomes reads the userdata file on each call, so this check sees homes set since the
        // menu was last opened.
        if (this.plugin.getHomeManager().getHomes(player.getUniqueId()).isEmpty()) {
            this.plugin.getGuiManager().openNoHomesGui(player);
        } else {
            this.plugin.getGuiManager().openHomesGui(player, 0);
        }
        return true;
    }
}
