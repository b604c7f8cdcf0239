// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.server.players;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.impl.MixinInjectors;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The online players, the op list, and the permission nodes set on the console, which the
 * permissions stand-in reads.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> ops = new ConcurrentHashMap<>();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Sends a system message to the console and every online player; the mods' HEAD injectors may cancel it. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        CallbackInfo ci = MixinInjectors.callHead(this,
                "broadcastSystemMessage(Lnet/minecraft/network/chat/Component;Z)V", message, overlay);
        if (ci.isCancelled()) return;
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }

    public void op(String name, int level) {
        ops.put(name, level);
    }

    public int getOpLevel(String name) {
        return ops.getOrDefault(name, 0);
    }

    public void setPermission(String name, String node, boolean value) {
        permissions.put(name + " " + node, value);
    }

    /** Null when the node was never set for that player. */
    public Boolean getPermission(String name, String node) {
        return permissions.get(name + " " + node);
    }
}
