// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the console (player null). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final String name;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, String name, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer()  { return server; }
    public String getTextName()         { return name; }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayer()     { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** With broadcastToAdmins, a player's result is also logged on the console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        send(text);
        if (broadcastToAdmins && player != null) {
            server.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]"));
        }
    }

    public void sendFailure(Component message) {
        send(message.copy().withStyle(net.minecraft.ChatFormatting.RED));
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
