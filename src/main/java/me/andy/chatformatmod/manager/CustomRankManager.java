/*
 * Picks one configured rank per player and exposes its display, prefix and suffix as strings that
 * are never null. The three public methods each call resolveRank on their own, so each one scans
 * the configured ranks again.
 */
package me.andy.chatformatmod.manager;

import me.andy.chatformatmod.config.CustomRank;
import me.andy.chatformatmod.config.CustomRanksConfigManager;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CustomRankManager {
    private final CustomRanksConfigManager config;

    public CustomRankManager(CustomRanksConfigManager config) {
        this.config = config;
    }

    public String resolveRankDisplay(ServerPlayer player) {
        CustomRank rank = resolveRank(player);
        return rank != null ? rank.getDisplay() : "";
    }

    public String resolveRankPrefix(ServerPlayer player) {
        CustomRank rank = resolveRank(player);
        return rank != null && rank.prefix != null ? rank.prefix : "";
    }

    public String resolveRankSuffix(ServerPlayer player) {
        CustomRank rank = resolveRank(player);
        return rank != null && rank.suffix != null ? rank.suffix : "";
    }

    /**
     * Scans ranks in config order and returns the first whose permission the player holds.
     * Permission-free ranks only become the default, so the scan goes on past them. Example: with
     * ranks [A (none), B "x", C "y"], a player holding only y gets C, and a player holding neither
     * gets A. Returns null for a null player, or when no rank matches and none is permission-free.
     */
    @Nullable
    private CustomRank resolveRank(ServerPlayer player) {
        if (player == null) return null;
        CustomRank fallback = null;
        for (CustomRank rank : config.getRanks()) {
            if (rank.permission == null || rank.permission.isBlank()) {
                if (fallback == null) fallback = rank;
                continue;
            }
            if (Permissions.check(player.createCommandSourceStack(), rank.permission, false)) {
                return rank;
            }
        }
        return fallback;
    }
}
