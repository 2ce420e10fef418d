// Stand-in for Paper's DialogType: the buttons of a confirmation dialog.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

public record DialogType(List<ActionButton> buttons) {
    public static DialogType confirmation(ActionButton yesButton, ActionButton noButton) { return new DialogType(List.of(yesButton, noButton)); }
}
