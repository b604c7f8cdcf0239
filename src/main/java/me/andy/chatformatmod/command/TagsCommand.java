/*
 * Registers /tags, which narrows the configured tags to those the running player may use and opens
 * TagsGui with that list. register stores the managers in static fields that execute reads, so it
 * must run before the command is used. An empty list stops with a message instead of opening the
 * GUI.
 */
package me.andy.chatformatmod.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.stream.Collectors;

import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.TagDefinition;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.gui.TagsGui;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /tags opens the tag selection GUI with the tags the player is allowed to use.
 */
public class TagsCommand {

    private static final String PERM_USE = "chatmod.tags";

    /**
     * Assigned by register; null until then.
     */
    private static TagManager        tagManager;
    private static TagsConfigManager tagsConfig;
    private static MessagesManager   messagesManager;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                TagManager tm,
                                TagsConfigManager tc,
                                MessagesManager mm) {
        tagManager      = tm;
        tagsConfig      = tc;
        messagesManager = mm;

        dispatcher.register(
            Commands.literal("tags")
                .requires(src -> Permissions.check(src, PERM_USE, 2))
                .executes(TagsCommand::execute)
        );
    }

    /**
     * getPlayerOrException limits /tags to players, because both the per-tag permission checks and
     * the GUI need one.
     */
    private static int execute(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        // Tags without a permission are available to everyone.
        List<TagDefinition> available = tagsConfig.getTags().stream()
            .filter(t -> t.permission == null || t.permission.isBlank()
                || Permissions.check(player.createCommandSourceStack(), t.permission, false))
            .collect(Collectors.toList());

        // Tag permissions are checked against the player's own command source with false as the
        // default, so an undefined node denies the tag instead of falling back to an operator
        // level. When no tag passes, the player gets the none-available message and 0.
        if (available.isEmpty()) {
            player.sendSystemMessage(format(messagesManager.get().tagsNoneAvailable));
            return 0;
        }

        // Only the filtered list reaches TagsGui, so a tag the filter rejected is not offered in
        // the GUI.
        TagsGui.open(player, available, tagManager, messagesManager);
        return 1;
    }

    /**
     * Turns '&' code strings into Components through ChatBridge.
     */
    private static Component format(String raw) {
        return ChatBridge.format(raw);
    }
}
