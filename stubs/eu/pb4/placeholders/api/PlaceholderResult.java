// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

import net.minecraft.network.chat.Component;

public final class PlaceholderResult {
    private final Component text;

    private PlaceholderResult(Component text) {
        this.text = text;
    }

    public static PlaceholderResult value(String text) {
        return new PlaceholderResult(Component.literal(text));
    }

    public static PlaceholderResult value(Component text) {
        return new PlaceholderResult(text);
    }

    /** Shown in place of the placeholder as "[invalid: reason]". */
    public static PlaceholderResult invalid(String reason) {
        return new PlaceholderResult(Component.literal("[invalid: " + reason + "]"));
    }

    public Component text() {
        return text;
    }
}
