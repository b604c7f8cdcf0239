// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.network.chat;

import net.minecraft.server.level.ServerPlayer;

/** Rewrites a player's chat message before it is sent; a null sender is no player. */
@FunctionalInterface
public interface ChatDecorator {
    Component decorate(ServerPlayer sender, Component message);
}
