package me.andy.chatformatmod.placeholder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.andy.chatformatmod.ChatFormatMod;

import net.minecraft.server.level.ServerPlayer;

/**
 * Minimal profile-placeholder resolver.
 *
 * This class handles only {@code %profile:<field_id>%} patterns.
 */
public final class PlaceholderEngine {

    private PlaceholderEngine() {}

    /**
     * Only letters, digits, "_" and "-" are allowed in the field id. Text such as "%profile:a b%"
     * does not match and is left in place.
     */
    private static final Pattern PROFILE_PATTERN = Pattern.compile("%profile:([a-zA-Z0-9_-]+)%");

    /**
     * Resolves all {@code %profile:<field_id>%} patterns in {@code text} to their
     * current values for {@code player}.  All other text is returned unchanged.
     *
     * <p>If there is no player or no profile manager, the patterns are removed.
     */
    public static String resolveProfilePlaceholders(String text, ServerPlayer player) {
        // Null input is returned as null. Text without the marker skips the regex.
        if (text == null || !text.contains("%profile:")) return text;
        if (player == null || ChatFormatMod.getProfileManager() == null) {
            // Without a player or profile manager, the patterns are removed rather than left
            // visible.
            return PROFILE_PATTERN.matcher(text).replaceAll("");
        }
        Matcher m = PROFILE_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String fieldId = m.group(1);
            String value = ChatFormatMod.getProfileManager().getField(player.getUUID(), fieldId);
            // quoteReplacement makes "$" or "\" in a stored value appear literally instead of
            // being read as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
