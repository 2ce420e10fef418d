/*
 * Shows the player a Paper dialog with a single text field, keyed input and prefilled with
 * defaultText, under a title that uses & colour codes. It has a Confirm button and a Cancel
 * button. Confirm reads the field, trims it and hands the result to onConfirm. Cancel has no
 * action, so onConfirm is not called for it.
 */
package com.obritia.egui.dialog;

import com.obritia.egui.api.TextInputProvider;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DialogTextInputProvider implements TextInputProvider {
    private JavaPlugin plugin;

    @Override
    public void initialize(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void promptTextInput(Player player, String title, String defaultText, Consumer<String> onConfirm) {
        // builder.empty() starts the dialog with no preset content. The base holds the title and
        // the one input, and the confirmation type supplies exactly two buttons. The click
        // callback is registered for one use, so a repeated click cannot deliver the input twice.
        Dialog dialog = Dialog.create(builder -> builder.empty()
            .base(DialogBase.builder(LegacyComponentSerializer.legacyAmpersand().deserialize(title))
                .inputs(List.of(
                    DialogInput.text("input", LegacyComponentSerializer.legacyAmpersand().deserialize("Input"))
                        .initial(defaultText)
                        .build()
                ))
                .build()
            )
            .type(DialogType.confirmation(
                ActionButton.builder(LegacyComponentSerializer.legacyAmpersand().deserialize("&aConfirm"))
                    .action(DialogAction.customClick((view, audience) -> {
                        // This key must match the id given to DialogInput.text above. When no text
                        // is read the result is null, and onConfirm is skipped.
                        String raw = view.getText("input");
                        if (raw != null) {
                            onConfirm.accept(raw.trim());
                        }
                    }, ClickCallback.Options.builder().uses(1).build()))
                    .build(),
                ActionButton.builder(LegacyComponentSerializer.legacyAmpersand().deserialize("&cCancel"))
                    .action(null)
                    .build()
            ))
        );

        // This call returns right away; onConfirm runs later from the button callback.
        player.showDialog(dialog);
    }
}
