package me.andy.chatformatmod.api;

import me.andy.chatformatmod.ChatFormatMod;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Public API for external integrations.
 *
 * Methods degrade gracefully if managers are not yet initialized.
 */
public final class ChatFormatAPI {

    private ChatFormatAPI() {}

    // ── Availability ──────────────────────────────────────────────────────────

    /** Returns true if ChatFormatMod is initialized and providing data. */
    public static boolean isActive() {
        // Only formatStyleManager is checked. It is assigned after every other manager, so
        // non-null means the rest are set too.
        return ChatFormatMod.getFormatStyleManager() != null;
    }

    // ── Player Queries ────────────────────────────────────────────────────────

    /**
     * Returns the player's custom nickname, or null if not set.
     */
    @Nullable
    public static String getNickname(ServerPlayer player) {
        if (player == null || ChatFormatMod.getNicknameManager() == null) return null;
        return ChatFormatMod.getNicknameManager().getNickname(player.getUUID());
    }

    /**
     * Returns the player's effective display name (nickname if set, else username).
     */
    public static String getEffectiveDisplayName(ServerPlayer player) {
        // Unlike the other queries, player must be non-null here, because the username fallback
        // calls it directly. A null or blank nickname falls back to the username.
        String nick = getNickname(player);
        return (nick != null && !nick.isBlank()) ? nick : player.getName().getString();
    }

    /**
     * Returns the player's active tag display string (empty if none).
     */
    public static String getActiveTagDisplay(ServerPlayer player) {
        if (player == null || ChatFormatMod.getTagManager() == null) return "";
        String tagId = ChatFormatMod.getTagManager().getActiveTagId(player.getUUID());
        // The tag config needs no null check, because it is assigned before the tag manager.
        if (tagId == null) return "";
        return ChatFormatMod.getTagsConfig().getTagDisplay(tagId);
    }

    /**
     * Returns the player's custom rank display string, or empty if none.
     */
    public static String getCustomRank(ServerPlayer player) {
        if (player == null || ChatFormatMod.getCustomRankManager() == null) return "";
        return ChatFormatMod.getCustomRankManager().resolveRankDisplay(player);
    }

    /**
     * Returns the player's rank prefix.
     */
    public static String getCustomRankPrefix(ServerPlayer player) {
        if (player == null || ChatFormatMod.getCustomRankManager() == null) return "";
        return ChatFormatMod.getCustomRankManager().resolveRankPrefix(player);
    }

    /**
     * Returns the player's rank suffix.
     */
    public static String getCustomRankSuffix(ServerPlayer player) {
        if (player == null || ChatFormatMod.getCustomRankManager() == null) return "";
        return ChatFormatMod.getCustomRankManager().resolveRankSuffix(player);
    }

    /**
     * Returns a specific profile field's raw value for a player, or empty string.
     */
    public static String getProfileField(ServerPlayer player, String fieldId) {
        if (player == null || ChatFormatMod.getProfileManager() == null) return "";
        String value = ChatFormatMod.getProfileManager().getField(player.getUUID(), fieldId);
        // A missing field becomes "", so callers never get null.
        return value != null ? value : "";
    }
}
