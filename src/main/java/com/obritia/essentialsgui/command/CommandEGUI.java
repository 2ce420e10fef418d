/*
 * Serves the egui command, whose only subcommand is reload. A sender with egui.admin gets the
 * plugin's configs reloaded and a confirmation, and the tab completer offers reload as the first
 * argument.
 */
package com.obritia.essentialsgui.command;

import com.obritia.essentialsgui.EssentialsGuiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class CommandEGUI implements CommandExecutor, TabCompleter {
    private final EssentialsGuiPlugin plugin;

    public CommandEGUI(EssentialsGuiPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before the arguments, so a sender without egui.admin gets the
        // no-permission message even for a wrong subcommand.
        if (!sender.hasPermission("egui.admin")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to do that.")));
            return true;
        }
        // Returning false makes Bukkit send the command's usage line, which the test sees as
        // "/egui reload" for a bare "egui". The word reload is accepted in any case.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) return false;

        this.plugin.reloadConfigs();
        // The message is read after reloadConfigs, so an edited reloaded text shows at once.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.plugin.getConfig().getString("messages.reloaded", "&aEGUI reloaded.")));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // This is a prefix match on the lowercased argument: "re" or "RE" offers reload, "x"
        // offers nothing, and nothing is offered past the first argument.
        if (args.length == 1 && "reload".startsWith(args[0].toLowerCase())) completions.add("reload");
        return completions;
    }
}
