// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A dedicated server without a world: players join, chat, run commands and leave, and the Fabric
 * events fire as they would. The world folder is world/ under the game folder.
 */
public class MinecraftServer {
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** What the console received. */
    public final List<Component> messages = new ArrayList<>();

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    /**
     * Loads the mods the class loader holds as Fabric does, then builds the command tree and fires
     * SERVER_STARTING and SERVER_STARTED.
     */
    public static MinecraftServer start(ClassLoader mods, PrintStream out) throws Exception {
        FabricLoader.getInstance().loadMods(mods);
        MinecraftServer server = new MinecraftServer(out);
        Files.createDirectories(server.getWorldPath(LevelResource.ROOT));
        CommandRegistrationCallback.EVENT.invoker().register(server.commands, null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServer(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServer(server);
        return server;
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServer(this);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return FabricLoader.getInstance().getGameDir().resolve("world").resolve(resource.id()).normalize();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        print("[Server] " + describe(message));
    }

    public void print(String line) {
        out.println(line);
    }

    /** A player connects; without a UUID, the offline-mode UUID derived from the name is used. */
    public ServerPlayer join(String name, UUID uuid) {
        if (uuid == null) uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        print(name + " connected with UUID " + uuid);
        ServerPlayer player = new ServerPlayer(this, name, uuid);
        playerList.getPlayers().add(player);
        playerList.broadcastSystemMessage(Component.literal(name + " joined the game"), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), null, this);
        return player;
    }

    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), this);
        playerList.getPlayers().remove(player);
        playerList.broadcastSystemMessage(Component.literal(player.getName().getString() + " left the game"), false);
    }

    /** A chat line: decorated, then allowed or not, then delivered to every online player. A leading / runs a command. */
    public void chat(ServerPlayer sender, String text) {
        if (text.startsWith("/")) {
            runCommand(sender.createCommandSourceStack(), text.substring(1));
            return;
        }
        Component message = ServerMessageDecoratorEvent.EVENT.invoker().decorate(sender, Component.literal(text));
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, "chat")) return;
        for (ServerPlayer player : playerList.getPlayers()) player.sendSystemMessage(message);
    }

    public void runCommand(CommandSourceStack source, String command) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** The plain text, then each link in it with its URL and hover text. */
    public static String describe(Component message) {
        StringBuilder line = new StringBuilder(message.getString());
        appendLinks(message, line);
        return line.toString();
    }

    private static void appendLinks(Component component, StringBuilder line) {
        if (component.getStyle().getClickEvent() instanceof ClickEvent.OpenUrl url) {
            line.append("  [link \"").append(component.getString()).append("\" -> ").append(url.uri());
            if (component.getStyle().getHoverEvent() instanceof HoverEvent.ShowText hover) {
                line.append(", hover \"").append(hover.value().getString()).append('"');
            }
            line.append(']');
        }
        for (Component sibling : component.getSiblings()) appendLinks(sibling, line);
    }
}
