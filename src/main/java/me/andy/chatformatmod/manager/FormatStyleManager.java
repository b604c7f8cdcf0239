/*
 * Builds a player's chat line from a configured format template, using the first style the player
 * qualifies for. It fills the name, nickname, tag, rank, prefix, suffix and profile placeholders
 * from the nickname, tag and rank managers and the placeholder engine. The message goes in last,
 * then spaces are tidied. selectStyle applies the same rule as rank selection: the first held
 * permission wins, otherwise the first permission-free style.
 */
package me.andy.chatformatmod.manager;

import me.andy.chatformatmod.config.FormatStyle;
import me.andy.chatformatmod.config.FormatsConfigManager;
import me.andy.chatformatmod.placeholder.PlaceholderEngine;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class FormatStyleManager {
    private final FormatsConfigManager formatsConfig;
    private final NicknameManager nicknameManager;
    private final TagManager tagManager;
    private final CustomRankManager customRankManager;

    public FormatStyleManager(FormatsConfigManager formatsConfig, NicknameManager nicknameManager,
                              TagManager tagManager, CustomRankManager customRankManager) {
        this.formatsConfig = formatsConfig;
        this.nicknameManager = nicknameManager;
        this.tagManager = tagManager;
        this.customRankManager = customRankManager;
    }

    /**
     * Returns null when no style matches, so callers must handle that case rather than expect a
     * line. A player's nickname, when set and not blank, replaces the real name for %displayname%,
     * while %player% always uses the real name.
     */
    @Nullable
    public String resolveFormattedLine(ServerPlayer player, String rawMessage, @Nullable String hoverMarker) {
        FormatStyle style = selectStyle(player);
        if (style == null) return null;

        String format = style.format;
        String realName = player.getName().getString();

        String nickname = nicknameManager.getNickname(player.getUUID());
        String displayName = (nickname != null && !nickname.isBlank()) ? nickname : realName;

        String tag = tagManager.getActiveTagDisplay(player.getUUID());
        String rankDisplay = customRankManager.resolveRankDisplay(player);
        String prefix = customRankManager.resolveRankPrefix(player);
        String suffix = customRankManager.resolveRankSuffix(player);

        // Every other placeholder is replaced before %message%, so placeholder text the player
        // types into their message stays literal instead of being expanded.
        String resolved = format
                .replace("%displayname%", displayName)
                .replace("%player%", realName)
                .replace("%tag%", tag != null ? tag : "")
                .replace("%custom_rank%", rankDisplay)
                .replace("%prefix%", prefix)
                .replace("%suffix%", suffix);

        // Profile field placeholders, still before %message%
        resolved = PlaceholderEngine.resolveProfilePlaceholders(resolved, player)
                .replace("%message%", rawMessage);

        // Fallback: append message if no %message% placeholder exists
        if (!format.contains("%message%")) {
            // The check looks at the untouched template, so the choice depends only on
            // configuration. Example: the format "%player%:" with message "hi" gives "Steve: hi".
            resolved = resolved + " " + rawMessage;
        }

        // Collapse multiple spaces from empty tokens
        resolved = resolved.replaceAll("  +", " ").trim();

        // Example: "%tag% %prefix% %player%: %message%" with an empty tag and prefix becomes "
        // Steve: hi" and then "Steve: hi". Runs of spaces inside the message itself are collapsed
        // as well.
        return resolved;
    }

    /**
     * Calls player.createCommandSourceStack for each permission-gated style, so the player must
     * not be null. Returns null only when nothing matches and no permission-free style exists.
     */
    @Nullable
    public FormatStyle selectStyle(ServerPlayer player) {
        FormatStyle fallback = null;
        for (FormatStyle style : formatsConfig.getStyles()) {
            if (style.permission == null || style.permission.isBlank()) {
                if (fallback == null) fallback = style;
                continue;
            }
            if (Permissions.check(player.createCommandSourceStack(), style.permission, false)) {
                return style;
            }
        }
        return fallback;
    }
}
