/*
 * Wires the mod together at startup. It builds six config managers and loads them, then builds the
 * runtime managers and one shared player data store on top of them. It then registers
 * placeholders, the chat decorator, join/leave and lifecycle callbacks, a gate that can block chat
 * broadcasts, and the commands. Every manager lives in a static field, so commands, ChatFormatAPI
 * and other code reach them through the static getters. Player data is only read in
 * SERVER_STARTING and written in SERVER_STOPPING, while config files can be reread at any time
 * through reloadAll.
 */
package me.andy.chatformatmod;

import me.andy.chatformatmod.command.ChatFormatCommand;
import me.andy.chatformatmod.command.NicknameCommand;
import me.andy.chatformatmod.command.ProfileCommand;
import me.andy.chatformatmod.command.TagsCommand;
import me.andy.chatformatmod.config.CustomRanksConfigManager;
import me.andy.chatformatmod.config.FormatsConfigManager;
import me.andy.chatformatmod.config.MainConfigManager;
import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.ProfileFieldsConfigManager;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.data.PlayerFormatDataStore;
import me.andy.chatformatmod.event.ChatDecoratorHandler;
import me.andy.chatformatmod.event.JoinLeaveHandler;
import me.andy.chatformatmod.gui.PendingProfileInput;
import me.andy.chatformatmod.manager.CustomRankManager;
import me.andy.chatformatmod.manager.FormatStyleManager;
import me.andy.chatformatmod.manager.NicknameManager;
import me.andy.chatformatmod.manager.ProfileManager;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.placeholder.ChatFormatPlaceholders;
import me.andy.chatformatmod.util.ChatBridge;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for ChatFormatMod.
 *
 * Initializes all config managers, managers, registers events, and commands.
 * Configs are loaded during initialization; player data is loaded on SERVER_STARTING
 * once the server instance is available.
 */
public class ChatFormatMod implements ModInitializer {

    /**
     * Also used as the logger name, so every log line from the mod is tagged with this id.
     */
    public static final String MOD_ID = "chatformatmod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // ── Config Managers ───────────────────────────────────────────────────────
    private static MainConfigManager mainConfigManager;
    /**
     * These fields stay null until onInitialize assigns them, and reloadAll calls load on the same
     * objects rather than replacing them.
     */
    private static FormatsConfigManager formatsConfigManager;
    private static CustomRanksConfigManager customRanksConfigManager;
    private static TagsConfigManager tagsConfigManager;
    private static ProfileFieldsConfigManager profileFieldsConfigManager;
    private static MessagesManager messagesManager;

    // ── Runtime Managers ──────────────────────────────────────────────────────
    private static FormatStyleManager formatStyleManager;
    private static NicknameManager nicknameManager;
    private static TagManager tagManager;
    private static ProfileManager profileManager;
    private static CustomRankManager customRankManager;
    private static PlayerFormatDataStore playerDataStore;

    /**
     * Assigned in SERVER_STARTING and SERVER_STARTED and cleared in SERVER_STOPPING, so getServer
     * returns null before the first server start and after a stop.
     */
    private static MinecraftServer serverInstance;

    @Override
    public void onInitialize() {
        LOGGER.info("[ChatFormatMod] Initializing...");

        // ── Instantiate config managers ─────────────────────────────────────
        mainConfigManager            = new MainConfigManager();
        formatsConfigManager         = new FormatsConfigManager();
        customRanksConfigManager     = new CustomRanksConfigManager();
        tagsConfigManager            = new TagsConfigManager();
        profileFieldsConfigManager   = new ProfileFieldsConfigManager();
        messagesManager              = new MessagesManager();

        // Load configs immediately so managers have data
        mainConfigManager.load();
        // Every config file is read before any runtime manager below is constructed, and reloadAll
        // repeats the same order.
        formatsConfigManager.load();
        customRanksConfigManager.load();
        tagsConfigManager.load();
        profileFieldsConfigManager.load();
        messagesManager.load();

        // ── Instantiate runtime managers ────────────────────────────────────
        // PlayerFormatDataStore is loaded on SERVER_STARTING and saved on SERVER_STOPPING
        playerDataStore  = new PlayerFormatDataStore();
        nicknameManager  = new NicknameManager(playerDataStore);
        tagManager       = new TagManager(playerDataStore, tagsConfigManager);
        profileManager   = new ProfileManager(playerDataStore, profileFieldsConfigManager);
        // Unlike the nickname, tag and profile managers, this one receives only its config and no
        // data store.
        customRankManager = new CustomRankManager(customRanksConfigManager);

        // Built last because it depends on the nickname, tag and rank managers created just above.
        formatStyleManager = new FormatStyleManager(
                formatsConfigManager, nicknameManager, tagManager, customRankManager);

        // ── Register placeholders ───────────────────────────────────────────
        ChatFormatPlaceholders.register();

        // ── Register chat decoration (ServerMessageDecoratorEvent) ───────────
        ServerMessageDecoratorEvent.EVENT.register(
                ServerMessageDecoratorEvent.CONTENT_PHASE,
                new ChatDecoratorHandler(formatStyleManager, nicknameManager,
                        tagManager, customRankManager, mainConfigManager));

        // ── Register join / leave handlers ──────────────────────────────────
        JoinLeaveHandler.register();

        // ── Lifecycle: capture server instance + load persistent data ────────
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Captured at the earliest lifecycle point, so code running during startup can already
            // reach the server through getServer.
            serverInstance = server;
            // Load player data now that the server is up
            playerDataStore.load(server);
            // Runs after playerDataStore.load in the same callback, so the stored data is already
            // in memory when the nickname manager starts.
            nicknameManager.onServerStart(server);
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Sets the field again; getServer is already non-null from SERVER_STARTING onward, so
            // this only repeats that assignment.
            serverInstance = server;
            LOGGER.info("[ChatFormatMod] Server started — configs active.");
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Persist player data
            playerDataStore.save(server);
            // Cleared only after save has run, so the server is still reachable through getServer
            // while data is being written.
            serverInstance = null;
            LOGGER.info("[ChatFormatMod] Saved player data.");
        });

        // ── Handle player join/disconnect for in-memory state ───────────────
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Hands each joining player to the shared data store for its per-player state.
            playerDataStore.onJoin(player);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Besides the data store's own cleanup, a pending profile input for this UUID is
            // dropped, so a prompt started before disconnecting does not survive the connection.
            playerDataStore.onLeave(player);
            PendingProfileInput.clear(player.getUUID());
        });

        // ── Block the normal chat broadcast when a standalone suppression is pending ──
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Checked for every chat message. When the bridge reports a pending suppression for
            // this sender UUID, returning false stops the normal chat broadcast, and any other
            // sender chats as usual.
            if (ChatBridge.consumeStandaloneSuppression(sender.getUUID())) {
                return false; // suppress the vanilla broadcast
            }
            return true; // allow normally
        });

        // ── Register commands ────────────────────────────────────────────────
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // This callback runs whenever a command dispatcher is built, and each register call
            // attaches its nodes to the dispatcher it is given.
            ChatFormatCommand.register(dispatcher);
            // Command handlers get the same manager instances that the chat decorator uses, so
            // changes made through commands are visible in formatted chat.
            NicknameCommand.register(dispatcher, nicknameManager, messagesManager, mainConfigManager);
            TagsCommand.register(dispatcher, tagManager, tagsConfigManager, messagesManager);
            ProfileCommand.register(dispatcher, profileManager, profileFieldsConfigManager,
                    tagManager, tagsConfigManager, messagesManager);
            LOGGER.info("[ChatFormatMod] Commands registered.");
        });

        LOGGER.info("[ChatFormatMod] Initialized successfully.");
    }

    // ── Accessors for commands and other mods ────────────────────────────────

    public static MainConfigManager getMainConfig()               { return mainConfigManager; }
    /**
     * These getters return null until onInitialize has run, and ChatFormatAPI.isActive relies on
     * that by testing getFormatStyleManager for null.
     */
    public static FormatsConfigManager getFormatsConfig()         { return formatsConfigManager; }
    public static CustomRanksConfigManager getCustomRanksConfig() { return customRanksConfigManager; }
    public static TagsConfigManager getTagsConfig()               { return tagsConfigManager; }
    public static ProfileFieldsConfigManager getProfileFieldsConfig() { return profileFieldsConfigManager; }
    public static MessagesManager getMessages()               { return messagesManager; }
    public static FormatStyleManager getFormatStyleManager()       { return formatStyleManager; }
    public static NicknameManager getNicknameManager()            { return nicknameManager; }
    public static TagManager getTagManager()                      { return tagManager; }
    public static ProfileManager getProfileManager()              { return profileManager; }
    public static CustomRankManager getCustomRankManager()        { return customRankManager; }
    public static PlayerFormatDataStore getPlayerDataStore()      { return playerDataStore; }
    /**
     * Returns null before the first SERVER_STARTING and after SERVER_STOPPING, so callers must
     * handle a missing server.
     */
    public static MinecraftServer getServer()                     { return serverInstance; }

    // ── Config Reload ────────────────────────────────────────────────────────
    public static void reloadAll() {
        // Rereads only the config files, in startup order. Player data is neither reloaded nor
        // saved, and no runtime manager is rebuilt.
        mainConfigManager.load();
        formatsConfigManager.load();
        customRanksConfigManager.load();
        tagsConfigManager.load();
        profileFieldsConfigManager.load();
        messagesManager.load();
        LOGGER.info("[ChatFormatMod] All configs reloaded.");
    }
}
