// Stand-in for Paper's DialogBase and its builder: a dialog's title and inputs.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<DialogInput> inputs) {
    public static DialogBase builder(Component title) { return new DialogBase(title, List.of()); }
    public DialogBase inputs(List<? extends DialogInput> inputs) { return new DialogBase(title, List.copyOf(inputs)); }
    public DialogBase build() { return this; }
}
