/*
 * Registers /profile, which opens ProfileGui on the sender's own profile or, with the view-others
 * node, on a named online player's profile. register stores the managers in static fields that
 * execute later hands to ProfileGui.open, so register must run first.
 */
package me.andy.chatformatmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.ProfileFieldsConfigManager;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.gui.ProfileGui;
import me.andy.chatformatmod.manager.ProfileManager;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /profile opens the profile GUI for the sender or, with permission, for another player.
 */
public class ProfileCommand {

    /**
     * Both nodes fall back to operator level 2 when the permission provider leaves them undefined.
     */
    private static final String PERM_USE        = "chatmod.profile";
    private static final String PERM_VIEW_OTHERS = "chatmod.profile.view.others";

    /**
     * Held only to be passed through to ProfileGui; null until register runs.
     */
    private static ProfileManager          profileManager;
    private static ProfileFieldsConfigManager profileFieldsConfig;
    private static TagManager               tagManager;
    private static TagsConfigManager        tagsConfig;
    private static MessagesManager          messagesManager;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                ProfileManager pm,
                                ProfileFieldsConfigManager pfc,
                                TagManager tm,
                                TagsConfigManager tc,
                                MessagesManager mm) {
        profileManager         = pm;
        profileFieldsConfig    = pfc;
        tagManager             = tm;
        tagsConfig             = tc;
        messagesManager        = mm;

        // /profile  — opens your own profile GUI
        // /profile <player>  — views another player's profile
        dispatcher.register(
            Commands.literal("profile")
                .requires(src -> Permissions.check(src, PERM_USE, 2))
                .executes(ctx -> execute(ctx, null))
                .then(Commands.argument("target", EntityArgument.player())
                    .requires(src -> Permissions.check(src, PERM_VIEW_OTHERS, 2))
                    .executes(ctx -> execute(ctx, EntityArgument.getPlayer(ctx, "target"))))
        );
    }

    /**
     * Both the bare and the targeted form end up here. getPlayerOrException makes the command
     * player-only, since the GUI always opens for the sender.
     */
    private static int execute(CommandContext<CommandSourceStack> ctx, ServerPlayer explicitTarget)
            throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().getPlayerOrException();
        ServerPlayer target = explicitTarget != null ? explicitTarget : sender;

        // Naming yourself counts as viewing your own profile, because the UUIDs match.
        boolean isViewOther = !target.getUUID().equals(sender.getUUID());
        if (isViewOther && !Permissions.check(ctx.getSource(), PERM_VIEW_OTHERS, 2)) {
            // The denial goes to the sender as a system message rather than through sendFailure,
            // and returns 0.
            sender.sendSystemMessage(format(messagesManager.get().profileNoPermViewOther));
            return 0;
        }

        // The GUI is shown to the sender and describes the target; isViewOther tells it the two
        // differ.
        ProfileGui.open(sender, target,
            profileManager, profileFieldsConfig,
            tagManager, tagsConfig, messagesManager, isViewOther);
        return 1;
    }

    /**
     * Renders '&' code strings through ChatBridge.
     */
    private static Component format(String raw) {
        return ChatBridge.format(raw);
    }
}
