/*
 * Registers placeholders in the chatformatmod namespace with PlaceholderAPI. Each handler takes
 * the server player from the context and reads nickname, rank, tag, profile or style data from the
 * ChatFormatMod managers each time the placeholder is resolved. The plain variants turn & codes
 * into legacy § strings through toSection. The _component variants instead pass the raw text, with
 * the player and its server, to ChatBridge.format. Per-field profile placeholders are built from
 * the profile field config at the moment doRegister runs.
 */
package me.andy.chatformatmod.placeholder;

import java.util.regex.Pattern;

import eu.pb4.placeholders.api.Placeholder;
import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;

import me.andy.chatformatmod.ChatFormatMod;
import me.andy.chatformatmod.config.FormatStyle;
import me.andy.chatformatmod.config.ProfileField;
import me.andy.chatformatmod.manager.NicknameManager;
import me.andy.chatformatmod.util.ChatBridge;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Registers ChatFormatMod placeholders with PlaceholderAPI.
 *
 * Registration uses {@link Placeholders#registerCommon}.
 * Handlers receive the context as a {@link PlaceholderContext}; when it is a
 * {@link ServerPlaceholderContext} the server player is available.
 *
 * If PAPI itself is absent, {@link #register()} catches the resulting
 * NoClassDefFoundError and logs a warning instead of registering anything.
 */
public final class ChatFormatPlaceholders {

    /**
     * Namespace half of every identifier built by id(), and also used in both log messages.
     */
    private static final String NS = "chatformatmod";

    /**
     * Only static members are used, so there are no instances.
     */
    private ChatFormatPlaceholders() {}

    /**
     * Registers all placeholders. Safe to call when the PAPI jar is absent.
     */
    public static void register() {
        // A missing PlaceholderAPI shows up as NoClassDefFoundError once doRegister first touches
        // one of its classes, so catching it here logs the problem instead of failing the caller.
        try {
            doRegister();
            // Logged only when doRegister returns normally.
            ChatFormatMod.LOGGER
                    .info("[ChatFormatMod] Registered PlaceholderAPI placeholders (namespace: {}).", NS);
        } catch (NoClassDefFoundError e) {
            // Only NoClassDefFoundError is caught, so any other exception thrown by doRegister or
            // the managers it calls still propagates out of register.
            ChatFormatMod.LOGGER
                    .warn("[ChatFormatMod] PlaceholderAPI not found — {}:* placeholders will not be available.", NS);
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private static void doRegister() {

        // ── Nicknames ─────────────────────────────────────────────────────────

        // %chatformatmod:nick%  — nick (if set) else player name, & codes converted to §
        reg("nick", (ctx, arg) -> {
            // The pattern match yields a player only for a ServerPlaceholderContext. Any other
            // context, or one without a player, reaches the null check and resolves as invalid,
            // not as an empty value.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            // A null nickname means none is set, so the account name is used. With nickname
            // "&cBob" the result is "§cBob"; with no nickname and name "Steve" it is "Steve".
            String nick = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String raw  = (nick != null) ? nick : p.getName().getString();
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(raw));
        });

        // %chatformatmod:nick_plain%  — nick with all codes stripped
        reg("nick_plain", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String nick = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String raw  = (nick != null) ? nick : p.getName().getString();
            // The same nick-or-name choice is made, but which codes are removed is up to
            // NicknameManager.stripCodes, and no § conversion is applied.
            return PlaceholderResult.value(NicknameManager.stripCodes(raw));
        });

        // %chatformatmod:displayname%  — nick (if set, with §) else player name
        reg("displayname", (ctx, arg) -> {
            // Produces exactly the same string as nick, so the two stay interchangeable.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String nick = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String raw  = (nick != null) ? nick : p.getName().getString();
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(raw));
        });

        // ── Ranks ─────────────────────────────────────────────────────────────

        // %chatformatmod:prefix%  — rank prefix only (§ converted)
        reg("prefix", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            // The prefix goes straight to toSection, which maps null or empty to "", so a player
            // without a prefix resolves to an empty value rather than invalid.
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(ChatFormatMod.getCustomRankManager().resolveRankPrefix(p)));
        });

        // %chatformatmod:suffix%  — rank suffix only (§ converted)
        reg("suffix", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(ChatFormatMod.getCustomRankManager().resolveRankSuffix(p)));
        });

        // %chatformatmod:rank%  — full rank display name (§ converted)
        reg("rank", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            // Uses the rank's full display text from resolveRankDisplay, not prefix or suffix.
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(ChatFormatMod.getCustomRankManager().resolveRankDisplay(p)));
        });

        // %chatformatmod:chatmod_prefix%  — alias for %chatformatmod:prefix%
        reg("chatmod_prefix", (ctx, arg) -> {
            // Same body as prefix. Any change to one must be copied to the other, or the alias
            // will drift.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(ChatFormatMod.getCustomRankManager().resolveRankPrefix(p)));
        });

        // %chatformatmod:chatmod_suffix%  — alias for %chatformatmod:suffix%
        reg("chatmod_suffix", (ctx, arg) -> {
            // Same body as suffix, kept as a separate registration under the chatmod_ name.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(ChatFormatMod.getCustomRankManager().resolveRankSuffix(p)));
        });

        // ── Combined output placeholders ──────────────────────────────────────

        // %chatformatmod:prefix_displayname%  — prefix + nick-or-name
        reg("prefix_displayname", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String prefix = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            // Conversion runs once over the joined string. For example, prefix "&c[VIP] " plus
            // name "Bob" becomes "§c[VIP] Bob", so a code left open at the end of the prefix still
            // applies to the name in the result.
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(prefix + name));
        });

        // %chatformatmod:prefix_nick%  — prefix + nick-or-name (alias)
        reg("prefix_nick", (ctx, arg) -> {
            // Same output as prefix_displayname, registered under a second name.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String prefix = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(prefix + name));
        });

        // %chatformatmod:nick_suffix%  — nick-or-name + suffix
        reg("nick_suffix", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            String suffix = ChatFormatMod.getCustomRankManager().resolveRankSuffix(p);
            // The order is reversed from the prefix forms: name first, then suffix. For example,
            // "Bob" plus "&7 ✦" gives "Bob§7 ✦".
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(name + suffix));
        });

        // %chatformatmod:prefix_nick_suffix%  — prefix + nick-or-name + suffix
        reg("prefix_nick_suffix", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String prefix = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            String suffix = ChatFormatMod.getCustomRankManager().resolveRankSuffix(p);
            // All three parts are joined before the single toSection pass, in the order prefix,
            // name, suffix.
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(prefix + name + suffix));
        });

        // ── Tags ──────────────────────────────────────────────────────────────

        // %chatformatmod:tag% (or %chatformatmod:chatmod_tag%) — active tag display text (§ converted)
        reg("tag", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String tag = ChatFormatMod.getTagManager().getActiveTagDisplay(p.getUUID());
            // With no active tag the value is an empty string, not an invalid result, so
            // surrounding text still renders.
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(tag != null ? tag : ""));
        });
        // Same body as tag, registered under the chatmod_ name.
        reg("chatmod_tag", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String tag = ChatFormatMod.getTagManager().getActiveTagDisplay(p.getUUID());
            return PlaceholderResult.value(ChatFormatPlaceholders.toSection(tag != null ? tag : ""));
        });

        // ── Component variants ────────────────────────────────────────────────
        //
        // These pass the text through ChatBridge.format() instead of converting
        // it to legacy § codes.

        // %chatformatmod:prefix_component%
        reg("prefix_component", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String raw = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            // The raw prefix skips toSection, and the server comes from the player's level.
            // ChatBridge.format therefore receives the & text as typed.
            return PlaceholderResult.value(
                    ChatBridge.format(raw, p, p.level().getServer()));
        });

        // %chatformatmod:suffix_component%
        reg("suffix_component", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String raw = ChatFormatMod.getCustomRankManager().resolveRankSuffix(p);
            // Mirrors prefix_component but uses the rank suffix.
            return PlaceholderResult.value(
                    ChatBridge.format(raw, p, p.level().getServer()));
        });

        // %chatformatmod:displayname_component%  — nick-or-name as a component
        reg("displayname_component", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String nick = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String raw  = (nick != null) ? nick : p.getName().getString();
            // The same nick-or-name choice as displayname, handed to ChatBridge.format instead of
            // toSection.
            return PlaceholderResult.value(
                    ChatBridge.format(raw, p, p.level().getServer()));
        });

        // %chatformatmod:prefix_displayname_component%
        reg("prefix_displayname_component", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String prefix = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            // Prefix and name are joined first, so ChatBridge.format sees them as one string.
            return PlaceholderResult.value(
                    ChatBridge.format(prefix + name, p, p.level().getServer()));
        });

        // %chatformatmod:prefix_nick_suffix_component%
        reg("prefix_nick_suffix_component", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            String prefix = ChatFormatMod.getCustomRankManager().resolveRankPrefix(p);
            String nick   = ChatFormatMod.getNicknameManager().getNickname(p.getUUID());
            String name   = (nick != null) ? nick : p.getName().getString();
            String suffix = ChatFormatMod.getCustomRankManager().resolveRankSuffix(p);
            return PlaceholderResult.value(
                    ChatBridge.format(prefix + name + suffix,
                            p, p.level().getServer()));
        });

        // ── Profile placeholders ──────────────────────────────────────────────

        // %chatformatmod:profile <field_id>%  (dynamic — field id passed as argument)
        // %chatformatmod:profile_<field_id>%  (one placeholder per field, computed at registration)
        Placeholders.registerCommon(id("profile"), (ctx, arg) -> {
            // Registered directly rather than through reg, but under the same namespace via id().
            // Here the handler actually reads arg.
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            // A null or blank argument gives invalid "no field id". Otherwise the argument is
            // trimmed, so "  bio " looks up field "bio".
            if (arg != null && !arg.isBlank()) {
                String value = ChatFormatMod.getProfileManager().getField(p.getUUID(), arg.trim());
                // Profile values are returned as stored, without & to § conversion. An unknown or
                // unset field yields "".
                return PlaceholderResult.value(value != null ? value : "");
            }
            return PlaceholderResult.invalid("no field id");
        });

        // Register one placeholder per configured profile field
        for (ProfileField pf : ChatFormatMod.getProfileFieldsConfig().getFields()) {
            // The id is read once while registering, so the handler keeps using this string even
            // if pf.id is changed later.
            final String fieldId = pf.id;
            // Field "bio" becomes chatformatmod:profile_bio. Fields added to the config after this
            // loop runs get no per-field placeholder unless doRegister runs again.
            reg("profile_" + fieldId, (ctx, arg) -> {
                ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
                if (p == null) return PlaceholderResult.invalid("no player");
                String value = ChatFormatMod.getProfileManager().getField(p.getUUID(), fieldId);
                // Unlike the dynamic profile placeholder, the field id here is fixed, so the
                // handler ignores arg.
                return PlaceholderResult.value(value != null ? value : "");
            });
        }

        // ── Format style placeholder ──────────────────────────────────────────

        // %chatformatmod:style%  — returns the active format style ID ("default" if none)
        reg("style", (ctx, arg) -> {
            ServerPlayer p = ctx instanceof ServerPlaceholderContext spc ? spc.serverPlayer() : null;
            if (p == null) return PlaceholderResult.invalid("no player");
            // The style is chosen for this player by FormatStyleManager.selectStyle. Only its id
            // is returned, and a null selection falls back to the literal "default".
            FormatStyle style = ChatFormatMod.getFormatStyleManager().selectStyle(p);
            return PlaceholderResult.value(style != null ? style.id : "default");
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Registers a placeholder under the {@code chatformatmod} namespace. */
    private static void reg(String path, Placeholder.Handler<PlaceholderContext, String> handler) {
        // Every placeholder except the dynamic profile one is registered through this helper.
        Placeholders.registerCommon(id(path), handler);
    }

    private static Identifier id(String path) {
        // Identifier only allows lowercase letters, digits and _ - . / in a path. Each path,
        // including profile_ plus a configured field id, must keep to those characters or building
        // the identifier fails during registration.
        return Identifier.fromNamespaceAndPath(NS, path);
    }

    /**
     * Converts {@code &} colour/format codes (including {@code &x} followed by six hex
     * digits) to {@code §}, leaving all other characters unchanged. Returns an empty
     * string for null or empty input.
     */
    static String toSection(@Nullable String raw) {
        // Null and empty input both give "", which is why callers pass manager results here
        // without their own null checks.
        if (raw == null || raw.isEmpty()) return "";
        // Text with no '&' cannot contain a code, so it is returned as-is without running the
        // regex.
        if (!raw.contains("&")) return raw;
        // The x-hex branch is tried first and (?i) accepts either case. Each char of the code gets
        // its own '§' and the matched case is kept: "&aHi &X12AbCd" becomes "§aHi §X§1§2§A§b§C§d".
        // "&x" without six hex digits, "&z" and "&&" stay as typed.
        return Pattern.compile("(?i)&(x[0-9a-fA-F]{6}|[0-9a-fk-or])").matcher(raw)
                .replaceAll(m -> "§" + String.join("§", m.group(1).split("")));
    }
}
