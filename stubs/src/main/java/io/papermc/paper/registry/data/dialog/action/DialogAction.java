// Stand-in for Paper's DialogAction: a custom click callback, run no more often than its options' uses allow.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;

import java.util.function.BiConsumer;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

/**
 * Counts uses but ignores the options' lifetime, unlike Paper, where the callback also expires
 * once that lifetime passes.
 */
public final class DialogAction {
    private final BiConsumer<DialogResponseView, Audience> callback;
    private final ClickCallback.Options options;
    private int uses;

    private DialogAction(BiConsumer<DialogResponseView, Audience> callback, ClickCallback.Options options) {
        this.callback = callback;
        this.options = options;
    }

    public static DialogAction customClick(BiConsumer<DialogResponseView, Audience> callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }

    public void click(DialogResponseView response, Audience audience) {
        if (options.uses() != ClickCallback.UNLIMITED_USES && uses >= options.uses()) return;
        uses++;
        callback.accept(response, audience);
    }
}
