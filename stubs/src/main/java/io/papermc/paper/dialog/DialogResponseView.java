// Stand-in for Paper's DialogResponseView: the texts a player entered, by input key.
package io.papermc.paper.dialog;

import java.util.Map;

public record DialogResponseView(Map<String, String> texts) {
    public String getText(String key) { return texts.get(key); }
}
