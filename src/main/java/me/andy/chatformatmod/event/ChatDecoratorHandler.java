/*
 * Turns a player's chat line into a styled component, or into a profile-field answer when one is
 * pending. Text with no sender, with the mod disabled or that is blank passes through untouched.
 * Otherwise the sender's style gets its placeholders filled and is split on the first two hover
 * markers. Each piece is formatted through ChatBridge, and the joined result goes to LinkHandler.
 * The constructor's managers supply nickname, tag and rank text, while the profile-input path
 * reads ChatFormatMod's static accessors instead.
 */
package me.andy.chatformatmod.event;

import java.lang.reflect.Method;

import me.andy.chatformatmod.ChatFormatMod;
import me.andy.chatformatmod.config.FormatStyle;
import me.andy.chatformatmod.config.MainConfigManager;
import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.ProfileField;
import me.andy.chatformatmod.gui.PendingProfileInput;
import me.andy.chatformatmod.manager.CustomRankManager;
import me.andy.chatformatmod.manager.FormatStyleManager;
import me.andy.chatformatmod.manager.NicknameManager;
import me.andy.chatformatmod.manager.ProfileManager;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.placeholder.PlaceholderEngine;
import me.andy.chatformatmod.util.ChatBridge;

import net.minecraft.network.chat.ChatDecorator;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Intercepts outgoing chat messages via {@link ChatDecorator}.
 *
 * <h3>Two-pass rendering</h3>
 * <ol>
 *   <li><b>Pass 1:</b> split on {@link MainConfigManager#hoverMarker},
 *       format the before/hovered/after parts via {@link ChatBridge#format}
 *       and store the hovered part in {@link HoverMarkerState}.</li>
 *   <li><b>Pass 2:</b> links are processed via {@link LinkHandler#processComponent}.</li>
 * </ol>
 *
 * <h3>Profile input interception</h3>
 * If a {@link PendingProfileInput} entry exists for the sender, the message is
 * consumed and stored as the field value.
 */
public class ChatDecoratorHandler implements ChatDecorator {

    private final FormatStyleManager formatStyleManager;
    private final NicknameManager    nicknameManager;
    private final TagManager         tagManager;
    private final CustomRankManager  customRankManager;
    private final MainConfigManager  mainConfig;

    public ChatDecoratorHandler(
            FormatStyleManager formatStyleManager,
            NicknameManager    nicknameManager,
            TagManager         tagManager,
            CustomRankManager  customRankManager,
            MainConfigManager  mainConfig) {
        this.formatStyleManager = formatStyleManager;
        this.nicknameManager    = nicknameManager;
        this.tagManager         = tagManager;
        this.customRankManager  = customRankManager;
        this.mainConfig         = mainConfig;
    }

    @Override
    public Component decorate(@Nullable ServerPlayer sender, Component message) {

        // Without a sender there is no player to resolve placeholders for, so the message is
        // returned as-is; the same applies when the mod is disabled.
        if (sender == null) return message;
        if (!mainConfig.enabled) return message;

        String rawContent = message.getString();
        // Blank text is neither formatted nor taken as profile input, so an empty message never
        // consumes a pending entry.
        if (rawContent == null || rawContent.isBlank()) return message;

        // Free-text profile input intercept.
        if (PendingProfileInput.hasPending(sender.getUUID())) {
            // consume may still return null after hasPending said yes, in which case the message
            // falls through to normal formatting.
            PendingProfileInput.Pending pending = PendingProfileInput.consume(sender.getUUID());
            if (pending != null) {
                handleFreeTextInput(sender, pending, rawContent);
                // The typed answer is swapped for an empty component, and ChatBridge is asked to
                // suppress this sender's next message.
                ChatBridge.suppressNextMessage(sender.getUUID());
                return Component.empty();
            }
        }

        FormatStyle style = formatStyleManager.selectStyle(sender);
        // With no style selected for the sender, the original message is kept unchanged.
        if (style == null) return message;

        // Placeholders are filled on the raw string before any formatting, so colour codes inside
        // a nickname, tag or rank are parsed together with the style's own codes.
        String resolved = resolvePlaceholders(style.format, sender, rawContent);

        // -------------------------------------------------------------------
        // Pass 1 — hover marker pre-pass.
        // -------------------------------------------------------------------
        HoverMarkerState.clear();
        MinecraftServer server = sender.level().getServer();
        String marker = mainConfig.hoverMarker;

        Component fullMessage;
        int first = resolved.indexOf(marker);
        // The second search starts after the first marker. With marker "||" and "A||B||C", first
        // is 1 and second is 4, giving before "A", hovered "B" and after "C". Any third marker
        // stays inside the after text.
        int second = first >= 0 ? resolved.indexOf(marker, first + marker.length()) : -1;

        if (first >= 0 && second >= 0) {
            String before   = resolved.substring(0, first);
            String hovered  = resolved.substring(first + marker.length(), second);
            String after    = resolved.substring(second + marker.length());

            // Format each part independently; the hovered part is stored in HoverMarkerState.
            Component beforeComp = fmt(before,  sender, server);
            // The same mutable instance is stored in HoverMarkerState and appended below, so both
            // hold one shared object.
            MutableComponent hoveredComp = fmt(hovered, sender, server).copy();
            Component afterComp  = fmt(after,   sender, server);
            HoverMarkerState.setComponent(hoveredComp);

            // Concatenate in order: before + hovered (sibling) + after.
            MutableComponent assembled = Component.empty();
            // Blank outer parts are left out. The hovered part is always appended, even when
            // blank.
            if (!before.isBlank())  assembled.append(beforeComp);
            assembled.append(hoveredComp);
            if (!after.isBlank())   assembled.append(afterComp);
            fullMessage = assembled;

        } else {
            // No marker (or only one) — strip any stray marker and format everything.
            String stripped = resolved.replace(marker, "");
            fullMessage = fmt(stripped, sender, server);
        }

        // -------------------------------------------------------------------
        // Pass 2 — link post-pass.
        // -------------------------------------------------------------------
        return LinkHandler.processComponent(fullMessage, mainConfig);
    }

    // -------------------------------------------------------------------------

    private String resolvePlaceholders(String format, ServerPlayer sender, String rawMessage) {
        String realName    = sender.getName().getString();
        String rawNick     = nicknameManager.getNickname(sender.getUUID());
        // A null or blank nickname falls back to the account name.
        String displayName = (rawNick != null && !rawNick.isBlank()) ? rawNick : realName;
        String tag         = tagManager.getActiveTagDisplay(sender.getUUID());
        String rank        = customRankManager.resolveRankDisplay(sender);
        String prefix      = customRankManager.resolveRankPrefix(sender);
        String suffix      = customRankManager.resolveRankSuffix(sender);
        String message     = preprocessMessageContent(rawMessage, sender);

        String result = format
                .replace("%displayname%",   displayName)
                .replace("%player%",        realName)
                .replace("%tag%",           tag != null ? tag : "")
                .replace("%custom_rank%",   rank)
                .replace("%prefix%",        prefix)
                .replace("%suffix%",        suffix);

        // Resolve profile placeholders, still before %message%.
        result = PlaceholderEngine.resolveProfilePlaceholders(result, sender)
                .replace("%message%",       message);

        // If the style has no %message%, the unprocessed message is appended after a space. For
        // example, "[%player%]" with "hi" becomes "[Steve] hi". Space runs are then collapsed,
        // including any inside the player's own text.
        if (!format.contains("%message%")) result += " " + rawMessage;
        result = result.replaceAll("  +", " ").trim();
        return result;
    }

    /** Calls ChatMessageDecorator.preprocessMessageContent via reflection. */
    private static String preprocessMessageContent(String rawMessage, ServerPlayer sender) {
        if (rawMessage == null || rawMessage.isEmpty()) return rawMessage;
        // Reflection is tried only when the text contains '@' or '&'. Any other message is
        // returned untouched.
        if (!rawMessage.contains("@") && !rawMessage.contains("&")) return rawMessage;
        try {
            // Loading the class by name avoids a compile-time dependency. If the class is absent,
            // ClassNotFoundException reaches the general catch and is logged at debug level.
            Class<?> cls = Class.forName("me.andy.chatmod.message.ChatMessageDecorator");
            Method m = cls.getMethod(
                    "preprocessMessageContent",
                    String.class, ServerPlayer.class, MinecraftServer.class
            );
            // The null receiver means the looked-up method must be static. Its result is accepted
            // only when it is a String, so null or any other type falls back to the raw text.
            Object result = m.invoke(null, rawMessage, sender, sender.level().getServer());
            return (result instanceof String s) ? s : rawMessage;
        } catch (NoSuchMethodException e) {
            return rawMessage;
        } catch (Exception e) {
            ChatFormatMod.LOGGER.debug(
                    "[ChatFormatMod] preprocessMessageContent reflection failed: {}", e.getMessage());
            return rawMessage;
        }
    }

    private static Component fmt(String raw, @Nullable ServerPlayer player, @Nullable MinecraftServer server) {
        // Blank input yields an empty component without calling ChatBridge.
        if (raw == null || raw.isBlank()) return Component.empty();
        return ChatBridge.format(raw, player, server);
    }

    // -------------------------------------------------------------------------

    private static void handleFreeTextInput(ServerPlayer sender, PendingProfileInput.Pending pending, String value) {
        ProfileManager pm = ChatFormatMod.getProfileManager();
        MessagesManager mm = ChatFormatMod.getMessages();
        // Returning here still leaves the pending entry consumed and the chat line suppressed by
        // the caller.
        if (pm == null || mm == null) return;

        // "cancel" in any letter case, with surrounding spaces ignored, leaves the field
        // unchanged.
        if (value.trim().equalsIgnoreCase("cancel")) {
            sender.sendSystemMessage(ChatBridge.format("&eCancelled — profile field not changed."));
            return;
        }

        // The value is written for the pending entry's target UUID, which may differ from the
        // sender. The confirmation still goes to the sender.
        pm.setField(pending.targetUuid(), pending.fieldId(), value.trim());
        ProfileField field = ChatFormatMod.getProfileFieldsConfig().getField(pending.fieldId());
        // A field missing from the profile-fields config is shown by its ID.
        String displayName = field != null ? field.displayName : pending.fieldId();
        sender.sendSystemMessage(ChatBridge.format(
                mm.get().profileFieldSet
                        .replace("%field%", displayName)
                        .replace("%value%", value.trim())));
    }
}
