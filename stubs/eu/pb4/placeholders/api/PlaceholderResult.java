// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

import net.minecraft.network.chat.Component;

public final class PlaceholderResult {
    private final Component text;
    private final boolean valid;

    private PlaceholderResult(Component text, boolean valid) {
        this.text = text;
        this.valid = valid;
    }

    public static PlaceholderResult value(String text) {
        return new PlaceholderResult(Component.literal(text), true);
    }

    public static PlaceholderResult value(Component text) {
        return new PlaceholderResult(text, true);
    }

    /** Shown in place of the placeholder as "[invalid: reason]". */
    public static PlaceholderResult invalid(String reason) {
        return new PlaceholderResult(Component.literal("[invalid: " + reason + "]"), false);
    }

    public Component text() {
        return text;
    }

    public boolean isValid() {
        return valid;
    }
}
