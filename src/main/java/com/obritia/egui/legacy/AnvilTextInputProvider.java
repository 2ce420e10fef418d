/*
 * Asks for text through an anvil screen from the bundled AnvilGUI library. The title has its &
 * colour codes translated and the field is prefilled with defaultText. Only a click on the output
 * slot confirms the input and closes the screen.
 */
package com.obritia.egui.legacy;

import com.obritia.egui.api.TextInputProvider;
import com.obritia.egui.libs.anvilgui.AnvilGUI;

import java.util.Collections;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AnvilTextInputProvider implements TextInputProvider {
    private JavaPlugin plugin;

    @Override
    public void initialize(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void promptTextInput(Player player, String title, String defaultText, Consumer<String> onConfirm) {
        new AnvilGUI.Builder()
            .plugin(plugin)
            .title(ChatColor.translateAlternateColorCodes('&', title))
            .text(defaultText)
            .onClick((slot, stateSnapshot) -> {
                // Clicks on any other slot return no actions, so the anvil stays open.
                if (slot != AnvilGUI.Slot.OUTPUT) return Collections.emptyList();
                // The text is passed without trimming. onConfirm is deferred to a scheduler task,
                // so it runs after this handler has returned the close action.
                Bukkit.getScheduler().runTask(plugin, () -> onConfirm.accept(stateSnapshot.getText()));
                return Collections.singletonList(AnvilGUI.ResponseAction.close());
            })
            .open(player);
    }
}
