// Stand-in for Paper's Dialog: a base (title and text inputs) and a type (buttons), built through Dialog.create.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class Dialog implements DialogLike {
    private DialogBase base;
    private DialogType type;

    /**
     * Paper's Dialog.create passes the consumer a registry builder factory whose empty() returns a
     * separate entry builder. In this stub the Dialog is its own builder and empty() returns it.
     */
    public static Dialog create(Consumer<Dialog> builder) {
        Dialog dialog = new Dialog();
        builder.accept(dialog);
        return dialog;
    }

    public Dialog empty() { return this; }

    public Dialog base(DialogBase base) {
        this.base = base;
        return this;
    }

    public Dialog type(DialogType type) {
        this.type = type;
        return this;
    }

    /** Fills the text inputs with the text and presses the first button. */
    public void press(Audience audience, String text) {
        Map<String, String> texts = new HashMap<>();
        for (DialogInput input : base.inputs()) texts.put(input.key(), text);
        ActionButton button = type.buttons().get(0);
        if (button.action() != null) button.action().click(new DialogResponseView(texts), audience);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("\"" + legacy(base.title()) + "\"");
        for (DialogInput input : base.inputs()) {
            text.append(" input ").append(input.key()).append(" \"").append(legacy(input.label())).append("\" = \"").append(input.initial()).append('"');
        }
        for (ActionButton button : type.buttons()) text.append(" [").append(legacy(button.label())).append(']');
        return text.toString();
    }

    private static String legacy(Component component) { return LegacyComponentSerializer.legacySection().serialize(component); }
}
