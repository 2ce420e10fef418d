/*
 * Defines how a player is asked for one line of text, which is then passed to onConfirm.
 */
package com.obritia.egui.api;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public interface TextInputProvider {
    void initialize(JavaPlugin plugin);
    void promptTextInput(Player player, String title, String defaultText, Consumer<String> onConfirm);
}
