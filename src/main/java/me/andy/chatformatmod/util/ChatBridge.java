package me.andy.chatformatmod.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.chatformatmod.ChatFormatMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Reflection-based bridge to ChatMod.
 *
 * When ChatMod is present, formatting is delegated to its MessageFormatter
 * and suppression to its PlayerDataManager. When ChatMod is absent (or the
 * reflective call fails) every method degrades gracefully: format() returns
 * the text with colour codes stripped, and suppressNextMessage() uses a local
 * one-shot flag instead.
 */
public final class ChatBridge {

    private ChatBridge() {}

    /**
     * Null means presence has not been checked yet.
     */
    private static Boolean chatModPresent = null;

    /**
     * The result is cached after the first lookup, so the class check and the "not found" log run
     * at most once while the cache holds a value.
     */
    public static boolean isChatModPresent() {
        if (chatModPresent != null) return chatModPresent;
        try {
            Class.forName("me.andy.chatmod.Broadcaster");
            chatModPresent = true;
        } catch (ClassNotFoundException e) {
            chatModPresent = false;
            ChatFormatMod.LOGGER.info("[ChatFormatMod] ChatMod not found — running standalone.");
        }
        return chatModPresent;
    }

    // ─── Format ──────────────────────────────────────────────────────────────

    /**
     * Format a raw template without player or server context.
     *
     * @param raw the raw format template
     */
    public static Component format(String raw) {
        return format(raw, null, null);
    }

    /**
     * Format a raw template using ChatMod's MessageFormatter; falls back to the
     * text with colour codes stripped if ChatMod is absent or the call fails.
     */
    public static Component format(String raw,
                                   @Nullable ServerPlayer player,
                                   @Nullable MinecraftServer server) {
        // Never returns null, so callers can append the result directly.
        if (raw == null) return Component.empty();

        if (!isChatModPresent()) {
            return Component.literal(stripCodes(raw));
        }

        try {
            Class<?> formatterClass = Class.forName("me.andy.chatmod.message.MessageFormatter");
            Class<?> pdmClass       = Class.forName("me.andy.chatmod.data.PlayerDataManager");

            Method formatMethod = formatterClass.getMethod(
                    "formatForChatFormat",
                    String.class, ServerPlayer.class,
                    MinecraftServer.class,
                    pdmClass);

            Object pdm    = getPdm();
            // Null receiver because the method is invoked as static. pdm may be null if the lookup
            // failed.
            Component result = (Component) formatMethod.invoke(null, raw, player, server, pdm);
            return result != null ? result : Component.literal(stripCodes(raw));
        } catch (Exception e) {
            ChatFormatMod.LOGGER.debug("[ChatFormatMod] ChatBridge.format failed: {}", e.getMessage());
            return Component.literal(stripCodes(raw));
        }
    }

    private static Object getPdm() {
        try {
            Class<?> broadcasterClass = Class.forName("me.andy.chatmod.Broadcaster");
            return broadcasterClass.getMethod("getPlayerDataManager").invoke(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    // ─── Suppress next chat message for a player ────────────────────────────

    /**
     * When ChatMod is present: flags the player via ChatMod's
     * PlayerDataManager.flagPlayerForChatHandling.
     *
     * When ChatMod is absent or the reflective call fails: sets an internal
     * one-shot flag in {@link StandaloneSuppressor}.
     */
    public static void suppressNextMessage(UUID playerUuid) {
        if (isChatModPresent()) {
            try {
                Class<?> broadcasterClass = Class.forName("me.andy.chatmod.Broadcaster");
                Object pdm = broadcasterClass.getMethod("getPlayerDataManager").invoke(null);
                if (pdm != null) {
                    pdm.getClass().getMethod("flagPlayerForChatHandling", UUID.class)
                            .invoke(pdm, playerUuid);
                }
                // Returns even when the data manager is null, so the standalone flag is set only
                // when ChatMod is absent or the reflective call throws.
                return;
            } catch (Exception e) {
                ChatFormatMod.LOGGER.debug("[ChatFormatMod] suppressNextMessage reflection failed: {}", e.getMessage());
            }
        }
        // Standalone path: set the one-shot flag directly
        StandaloneSuppressor.flag(playerUuid);
    }

    /** Returns true (and clears) if the player was flagged for suppression. */
    public static boolean consumeStandaloneSuppression(UUID playerUuid) {
        return StandaloneSuppressor.consume(playerUuid);
    }

    /**
     * One-shot per-player suppression flag used when ChatMod is not available.
     * Flags are set by {@link ChatBridge#suppressNextMessage} and cleared by
     * {@link ChatBridge#consumeStandaloneSuppression}.
     */
    private static final class StandaloneSuppressor {
        /**
         * Backed by a concurrent map so flag and consume may run on different threads. Flagging
         * twice before a consume still suppresses only one message, because remove returns true
         * just once.
         */
        private static final Set<UUID> FLAGGED = Collections.newSetFromMap(new ConcurrentHashMap<>());

        static void flag(UUID uuid)  { FLAGGED.add(uuid); }
        static boolean consume(UUID uuid) { return FLAGGED.remove(uuid); }
    }

    // ─── Utility ─────────────────────────────────────────────────────────────

    public static String stripCodes(String s) {
        if (s == null) return "";
    // Removes & or § followed by one of 0-9, a-f, k-o or r, in either case, and &#/§# followed by
    // six hex digits. For example "&aHi §lX &#FF00aaY" becomes "Hi X Y".
    return s.replaceAll("(?i)[&§][0-9a-fk-or]|[&§]#[0-9a-fA-F]{6}", "");
    }
}
