/*
 * Registers the admin command /chatformat with reload and debug subcommands, plus a /cf alias that
 * redirects to it. Each node is guarded by a permission node that falls back to operator level 2.
 * Reload delegates to ChatFormatMod.reloadAll. Debug asks the style, nickname, tag and rank
 * managers about one player and sends each answer through a configurable message template rendered
 * by ChatBridge.
 */
package me.andy.chatformatmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.andy.chatformatmod.ChatFormatMod;
import me.andy.chatformatmod.config.FormatStyle;
import me.andy.chatformatmod.config.MessagesConfig;
import me.andy.chatformatmod.util.ChatBridge;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /chatformat  — admin info / reload
 * /cf          — shortcut alias for /chatformat
 * /chatformat reload  — reload all configs
 * /chatformat debug <player>  — print debug info for a player
 */
public class ChatFormatCommand {

    /**
     * Brigadier checks a parent node's requirement before its children, so reload and debug need
     * both PERM_ADMIN and their own node.
     */
    private static final String PERM_ADMIN = "chatmod.admin";
    private static final String PERM_RELOAD = "chatmod.admin.reload";
    private static final String PERM_DEBUG = "chatmod.admin.debug";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> baseNode = Commands.literal("chatformat")
                .requires(src -> Permissions.check(src, PERM_ADMIN, 2))
                .executes(ChatFormatCommand::showInfo);

        baseNode.then(Commands.literal("reload")
                .requires(src -> Permissions.check(src, PERM_RELOAD, 2))
                .executes(ChatFormatCommand::executeReload));

        baseNode.then(Commands.literal("debug")
                .requires(src -> Permissions.check(src, PERM_DEBUG, 2))
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> executeDebug(ctx, EntityArgument.getPlayer(ctx, "target")))));

        dispatcher.register(baseNode);

        // The redirect looks up the registered chatformat node, so it must run after that
        // registration. Because of the redirect, /cf reload and /cf debug reach the same children.
        dispatcher.register(Commands.literal("cf")
                .requires(src -> Permissions.check(src, PERM_ADMIN, 2))
                .redirect(dispatcher.getRoot().getChild("chatformat")));
    }

    private static int showInfo(CommandContext<CommandSourceStack> ctx) {
        // The version is read from the mod package's implementation version attribute.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[ChatFormatMod] v" + ChatFormatMod.class.getPackage().getImplementationVersion() +
                " — use /chatformat reload or /chatformat debug <player>")
                .withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int executeReload(CommandContext<CommandSourceStack> ctx) {
        // The first message goes only to the sender. The completion message passes true, so it is
        // also broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("[ChatFormatMod] Reloading configurations...")
                .withStyle(ChatFormatting.GRAY), false);
        ChatFormatMod.reloadAll();
        ctx.getSource().sendSuccess(() -> Component.literal("[ChatFormatMod] All configurations reloaded.")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int executeDebug(CommandContext<CommandSourceStack> ctx, ServerPlayer target)
            throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // Each template has one placeholder, replaced with a plain String.replace, e.g. debugNick
        // with %nick% becomes the nickname or "none".
        MessagesConfig msgs = ChatFormatMod.getMessages().get();

        // Header
        source.sendSuccess(() -> format(msgs.debugHeader.replace("%player%",
                target.getName().getString())), false);

        // Format style
        FormatStyle style =
                ChatFormatMod.getFormatStyleManager().selectStyle(target);
        // When no style matches the target, the line reads "none" instead of a style id.
        source.sendSuccess(() -> format(msgs.debugStyle.replace("%style%",
                style != null ? style.id : "none")), false);

        // Nickname
        String nick = ChatFormatMod.getNicknameManager().getNickname(target.getUUID());
        source.sendSuccess(() -> format(msgs.debugNick.replace("%nick%",
                nick != null ? nick : "none")), false);

        // Active tag
        String tagDisplay = ChatFormatMod.getTagManager().getActiveTagDisplay(target.getUUID());
        // A blank tag display is reported as "none", and the rank line below does the same.
        source.sendSuccess(() -> format(msgs.debugTag.replace("%tag%",
                tagDisplay.isBlank() ? "none" : tagDisplay)), false);

        // Custom rank
        String rank = ChatFormatMod.getCustomRankManager().resolveRankDisplay(target);
        source.sendSuccess(() -> format(msgs.debugRank.replace("%rank%",
                rank.isBlank() ? "none" : rank)), false);

        // Returns a success count of 1, as showInfo and executeReload also do.
        return 1;
    }

    /**
     * Every debug line goes through ChatBridge.format, so templates are rendered the same way as
     * the mod's other formatted text.
     */
    private static Component format(String raw) {
        return ChatBridge.format(raw);
    }
}
