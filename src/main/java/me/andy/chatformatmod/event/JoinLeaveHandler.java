/*
 * Sends configured join and leave lines to every online player and to the server's own output. Two
 * JOIN listeners split the work. The first reads PlayerFormatDataStore to flag a first join or a
 * rename in per-UUID maps, and it must run before the second. The second consumes those flags,
 * records the current name and picks the style. DISCONNECT clears leftover flags and sends the
 * leave line. Each call to register() adds all three listeners again.
 */
package me.andy.chatformatmod.event;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.andy.chatformatmod.ChatFormatMod;
import me.andy.chatformatmod.config.MainConfigManager;
import me.andy.chatformatmod.data.PlayerFormatDataStore;
import me.andy.chatformatmod.util.ChatBridge;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Broadcasts formatted join and leave messages.
 *
 * <ul>
 *   <li>Selects the join style (first join vs name change vs default).</li>
 *   <li>Fills the player placeholders before formatting via {@link ChatBridge#format}.</li>
 * </ul>
 */
public final class JoinLeaveHandler {

    private JoinLeaveHandler() {}

    // -------------------------------------------------------------------------
    // Vanilla cancellation flag
    // -------------------------------------------------------------------------

    /**
     * Exposed via {@link #isSuppressingVanillaMessage()}; defaults to false.
     */
    private static final ThreadLocal<Boolean> SUPPRESSING =
            ThreadLocal.withInitial(() -> false);

    public static boolean isSuppressingVanillaMessage() {
        // Comparing with Boolean.TRUE treats a null slot as false.
        return Boolean.TRUE.equals(SUPPRESSING.get());
    }

    // -------------------------------------------------------------------------
    // Per-player join state
    // -------------------------------------------------------------------------

    private static final ConcurrentMap<UUID, Boolean> FIRST_JOIN_PENDING = new ConcurrentHashMap<>();
    /**
     * Only the presence of a key matters here; the stored Boolean is never read.
     */
    private static final ConcurrentMap<UUID, Boolean> NAME_CHANGE_PENDING = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Registration
    // -------------------------------------------------------------------------

    public static void register() {

        // Step 1: record first-join / name-change status.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            UUID uuid = player.getUUID();
            String currentName = player.getName().getString();

            PlayerFormatDataStore store = ChatFormatMod.getPlayerDataStore();

            // A missing store counts as a first join. A returning player is flagged as renamed
            // only when a previous name was recorded and differs, so a null last-known name never
            // triggers the rename style.
            boolean isFirstJoin = (store == null || !store.hasData(uuid));
            if (isFirstJoin) {
                FIRST_JOIN_PENDING.put(uuid, Boolean.TRUE);
            } else if (store != null) {
                String lastKnown = store.getLastKnownName(uuid);
                if (lastKnown != null && !lastKnown.equals(currentName)) {
                    NAME_CHANGE_PENDING.put(uuid, Boolean.TRUE);
                }
            }
        });

        // Step 2: broadcast join message.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            UUID uuid = player.getUUID();

            MainConfigManager cfg = ChatFormatMod.getMainConfig();
            if (cfg == null || !cfg.enabled) return;

            PlayerFormatDataStore store = ChatFormatMod.getPlayerDataStore();
            if (store != null) {
                // Overwriting the stored name here does not hide a rename, because step 1 already
                // captured the comparison.
                store.setLastKnownName(uuid, player.getName().getString());
            }

            // remove() both reads and clears each flag, so a flag applies to one join only.
            boolean isFirstJoin   = FIRST_JOIN_PENDING.remove(uuid) != null;
            boolean isNameChange  = NAME_CHANGE_PENDING.remove(uuid) != null;

            // Select style: first join > changename > default.
            String style;
            // A first join with the first-join style disabled uses the default style. It cannot
            // fall to the rename style, because step 1 never sets both flags.
            if (isFirstJoin && cfg.joinedForFirstTimeEnabled) {
                style = cfg.joinedForFirstTime;
            } else if (isNameChange) {
                style = cfg.joinedAfterNameChange;
            } else {
                style = cfg.joinedTheGame;
            }

            Component text = buildMessage(style, player);
            broadcastSystemMessage(server, text);
        });

        // Step 3: broadcast leave message.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();

            MainConfigManager cfg = ChatFormatMod.getMainConfig();
            if (cfg == null || !cfg.enabled) return;

            // Drops flags a join never consumed, so they cannot carry into the player's next
            // session.
            FIRST_JOIN_PENDING.remove(player.getUUID());
            NAME_CHANGE_PENDING.remove(player.getUUID());

            Component text = buildMessage(cfg.leftTheGame, player);
            broadcastSystemMessage(server, text);
        });
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private static void broadcastSystemMessage(MinecraftServer server, Component text) {
        // A blank result, such as from an empty style, sends nothing at all.
        if (text == null || text.getString().isBlank()) return;

        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            online.sendSystemMessage(text);
        }
        // The server also receives the line, so it appears in the server's own output as well as
        // in player chat.
        server.sendSystemMessage(text);
    }

    /**
     * Builds the final join/leave message component.
     *
     * <p>Fills the simple %field% placeholders with plain replace() calls, then
     * formats the result via {@link ChatBridge#format}.</p>
     */
    private static Component buildMessage(String style, ServerPlayer player) {
        if (style == null || style.isBlank()) return Component.empty();

        String realName    = player.getName().getString();
        String rawNick     = ChatFormatMod.getNicknameManager() != null
                ? ChatFormatMod.getNicknameManager().getNickname(player.getUUID())
                : null;
        String displayName = (rawNick != null && !rawNick.isBlank()) ? rawNick : realName;
        // A missing tag manager or a null tag both become an empty string. Unlike chat formatting,
        // no profile placeholders or %message% are filled here.
        String tag         = ChatFormatMod.getTagManager() != null
                ? ChatFormatMod.getTagManager().getActiveTagDisplay(player.getUUID())
                : "";
        String rank        = ChatFormatMod.getCustomRankManager() != null
                ? ChatFormatMod.getCustomRankManager().resolveRankDisplay(player)
                : "";
        String prefix      = ChatFormatMod.getCustomRankManager() != null
                ? ChatFormatMod.getCustomRankManager().resolveRankPrefix(player)
                : "";
        String suffix      = ChatFormatMod.getCustomRankManager() != null
                ? ChatFormatMod.getCustomRankManager().resolveRankSuffix(player)
                : "";

        // Fill simple %field% placeholders.
        String result = style
                .replace("%player%",      realName)
                .replace("%displayname%", displayName)
                .replace("%tag%",         tag != null ? tag : "")
                .replace("%custom_rank%", rank)
                .replace("%prefix%",      prefix)
                .replace("%suffix%",      suffix)
                .replaceAll("  +", " ")
                .trim();

        // Spaces were collapsed and trimmed before formatting, so an empty placeholder leaves no
        // gap. For example, "%tag% %player% joined" with no tag becomes "Steve joined". Formatting
        // uses the variant without player or server context.
        return ChatBridge.format(result);
    }
}
