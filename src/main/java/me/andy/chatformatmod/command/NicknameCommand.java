/*
 * Registers the /nickname command and its /nick alias with Brigadier and runs them. A player can
 * set a nickname for themselves, or for someone else by naming an online player at the end, and a
 * nickname can be reset. register fills the static manager fields, so it must run before either
 * command executes. Setting passes through target resolution, permission-gated code processing, a
 * visible-length limit and a taken check before NicknameManager stores the value. A reset first
 * checks that a stored nickname exists.
 */
package me.andy.chatformatmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.andy.chatformatmod.config.MainConfigManager;
import me.andy.chatformatmod.config.MessagesConfig;
import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.manager.NicknameManager;
import me.andy.chatformatmod.util.ChatBridge;
import me.andy.chatformatmod.util.PermissionUtil;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * /nickname, /nickname <nick>, /nickname <nick> <player>, /nickname reset [player],
 * /nick <...> (short aliases for the above).
 */
public class NicknameCommand {
    /**
     * Each node is checked with 2 as the fallback level, so a source at operator level 2 or above
     * passes when the permission provider leaves the node undefined.
     */
    private static final String PERM_USE             = "chatmod.nick";
    private static final String PERM_OTHERS           = "chatmod.nick.others";
    private static final String PERM_COLOR            = "chatmod.nick.color";
    private static final String PERM_HEX              = "chatmod.nick.hexa";
    private static final String PERM_FORMAT           = "chatmod.nick.format";
    private static final String PERM_LENGTH_PREFIX    = "chatmod.nick.length.";
    private static final String PERM_LENGTH_UNLIM     = "chatmod.nick.length.unlimited";
    private static final String PERM_BYPASS_TAKEN     = "chatmod.nick.bypass.taken";

    /**
     * Assigned by register and read by the handlers; until register runs they are null, and a
     * command would throw on its first manager call.
     */
    private static NicknameManager nicknameManager;
    private static MessagesManager messagesManager;
    private static MainConfigManager mainConfig;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                NicknameManager nm, MessagesManager mm, MainConfigManager mc) {
        nicknameManager = nm;
        messagesManager = mm;
        mainConfig = mc;

        // /nickname [<nickname> [<player>]]   /nickname reset [<player>]
        LiteralArgumentBuilder<CommandSourceStack> nicknameNode =
                Commands.literal("nickname")
                        .requires(src -> Permissions.check(src, PERM_USE, 2))
                        .executes(NicknameCommand::sendUsage)
                        .then(Commands.literal("reset")
                                .executes(ctx -> executeReset(ctx, null))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .requires(src -> Permissions.check(src, PERM_OTHERS, 2))
                                        .executes(ctx -> executeReset(ctx,
                                                EntityArgument.getPlayer(ctx, "target")))))
                        .then(Commands.argument("nickname", StringArgumentType.greedyString())
                                .executes(ctx -> executeSet(ctx, null)));

        // The /nick tree repeats this shape, so any change to arguments or permissions must be
        // mirrored there. The nickname argument is greedy and takes the rest of the input, spaces
        // included. For that reason both nodes pass null as the explicit target and executeSet
        // splits a player name off the text itself.
        dispatcher.register(nicknameNode);

        // /nick  — short alias
        dispatcher.register(
                Commands.literal("nick")
                        .requires(src -> Permissions.check(src, PERM_USE, 2))
                        .executes(NicknameCommand::sendUsage)
                        .then(Commands.literal("reset")
                                .executes(ctx -> executeReset(ctx, null))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .requires(src -> Permissions.check(src, PERM_OTHERS, 2))
                                        .executes(ctx -> executeReset(ctx,
                                                EntityArgument.getPlayer(ctx, "target")))))
                        .then(Commands.argument("nickname", StringArgumentType.greedyString())
                                .executes(ctx -> executeSet(ctx, null))));
    }

    // -----------------------------------------------------------------------
    // Execution logic
    // -----------------------------------------------------------------------

    private static int executeSet(CommandContext<CommandSourceStack> ctx, ServerPlayer explicitTarget)
            throws CommandSyntaxException {
        // getPlayerOrException makes setting a nickname player-only; a console source fails here
        // before anything else runs.
        ServerPlayer sender = ctx.getSource().getPlayerOrException();
        String rawInput = StringArgumentType.getString(ctx, "nickname");
        MessagesConfig msgs = messagesManager.get();

        // Parse optional trailing player target: /nick <nick> <player>
        ServerPlayer target = explicitTarget;
        String nickInput = rawInput;
        if (target == null) {
            // The split happens only at the last space and only when the source holds the others
            // node. For "&cBob Steve" with Steve online, the target is Steve and the nick is
            // "&cBob". If Steve is not online, the whole string, space included, becomes the
            // nickname.
            int lastSpace = rawInput.lastIndexOf(' ');
            if (lastSpace > 0 && Permissions.check(ctx.getSource(), PERM_OTHERS, 2)) {
                String maybePlayer = rawInput.substring(lastSpace + 1).trim();
                String maybeNick   = rawInput.substring(0, lastSpace).trim();
                MinecraftServer srv = ctx.getSource().getServer();
                if (srv != null) {
                    ServerPlayer found = srv.getPlayerList().getPlayerByName(maybePlayer);
                    if (found != null) {
                        target     = found;
                        nickInput  = maybeNick;
                    }
                }
            }
        }
        ServerPlayer finalTarget = target != null ? target : sender;
        boolean isSettingOther = !finalTarget.getUUID().equals(sender.getUUID());

        // Changing another player's nickname without the others node fails, and returning 0 marks
        // the command as unsuccessful.
        if (isSettingOther && !Permissions.check(ctx.getSource(), PERM_OTHERS, 2)) {
            ctx.getSource().sendFailure(format(msgs.nickNoPermOthers));
            return 0;
        }

        // Process colour codes
        boolean canColor  = Permissions.check(ctx.getSource(), PERM_COLOR,  2);
        boolean canHex    = Permissions.check(ctx.getSource(), PERM_HEX,    2);
        boolean canFormat = Permissions.check(ctx.getSource(), PERM_FORMAT, 2);
        // The three flags decide which kinds of code processNicknameCodes honours; input without
        // any '&' skips processing and is kept as typed.
        String processed  = nickInput.contains("&")
                ? NicknameManager.processNicknameCodes(nickInput, canColor, canHex, canFormat)
                : nickInput;

        // The &r reset code is appended unless the nickname already ends with it, so a plain "Bob"
        // is stored as "Bob&r".
        if (!processed.endsWith("&r")) processed = processed + "&r";

        // Length check (after stripping all colour codes)
        String visible    = NicknameManager.stripCodes(processed);
        // The limit is compared against the stripCodes result, so the codes themselves do not
        // count toward it.
        int    maxLength  = resolveMaxLength(ctx.getSource());

        if (visible.length() > maxLength) {
            ctx.getSource().sendFailure(format(msgs.nickTooLong.replace("%limit%", String.valueOf(maxLength))));
            return 0;
        }

        // Taken check
        if (!Permissions.check(ctx.getSource(), PERM_BYPASS_TAKEN, 2)
                && nicknameManager.isNicknameTaken(visible, finalTarget.getUUID())) {
            // Reached only when the source lacks the bypass node and NicknameManager reports the
            // visible text as taken for the target's UUID.
            ctx.getSource().sendFailure(format(msgs.nickTaken));
            return 0;
        }

        // The stored value keeps its codes and trailing &r, and the same string fills %nick% in
        // the confirmation sent to the source.
        nicknameManager.setNickname(finalTarget.getUUID(), processed);
        String confirmMsg = msgs.nickSet.replace("%nick%", processed);
        ctx.getSource().sendSuccess(() -> format(confirmMsg), false);

        if (isSettingOther) {
            finalTarget.sendSystemMessage(format(msgs.nickNotifiedSet));
        }
        return 1;
    }

    private static int executeReset(CommandContext<CommandSourceStack> ctx, ServerPlayer explicitTarget)
            throws CommandSyntaxException {
        // A named target can be reset from the console too; only a self reset needs a player.
        ServerPlayer sender = explicitTarget != null
                ? ctx.getSource().getPlayer() : ctx.getSource().getPlayerOrException();
        ServerPlayer target = explicitTarget != null ? explicitTarget : sender;
        MessagesConfig msgs = messagesManager.get();
        // A null sender, a console reset with a named target, counts as resetting someone else, so
        // it still needs the others node and gets the other-player messages.
        boolean isOther = sender == null || !target.getUUID().equals(sender.getUUID());

        if (isOther && !Permissions.check(ctx.getSource(), PERM_OTHERS, 2)) {
            ctx.getSource().sendFailure(format(msgs.nickNoPermOthers));
            return 0;
        }

        // Resetting a player who has no stored nickname fails with 0 instead of clearing anything.
        if (nicknameManager.getNickname(target.getUUID()) == null) {
            ctx.getSource().sendFailure(format(msgs.nickNoNickToReset));
            return 0;
        }

        nicknameManager.clearNickname(target.getUUID());

        // On a reset of someone else, the source is told the target's name through %player% and
        // the target is notified; a self reset only confirms to the source.
        if (isOther) {
            ctx.getSource().sendSuccess(
                    () -> format(msgs.nickOthersReset.replace("%player%", target.getName().getString())),
                    false);
            target.sendSystemMessage(format(msgs.nickNotifiedReset));
        } else {
            ctx.getSource().sendSuccess(() -> format(msgs.nickReset), false);
        }
        return 1;
    }

    private static int sendUsage(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(
                () -> format("&eUsage: /nickname <nick> | /nickname reset"),
                false);
        return 1;
    }

    /**
     * An unlimited holder gets Integer.MAX_VALUE, so the length check can never reject them.
     * Otherwise PermissionUtil receives the length prefix, the candidate lengths 8 to 64 and 16 as
     * the fallback.
     */
    private static int resolveMaxLength(CommandSourceStack source) {
        if (Permissions.check(source, PERM_LENGTH_UNLIM, 2)) return Integer.MAX_VALUE;
        return PermissionUtil.highestGrantedLength(source, PERM_LENGTH_PREFIX,
                new int[]{8, 12, 16, 20, 24, 32, 48, 64}, 16);
    }

    /**
     * Turns the '&' code strings from MessagesConfig into a chat Component through ChatBridge.
     */
    private static Component format(String raw) {
        return ChatBridge.format(raw);
    }
}
