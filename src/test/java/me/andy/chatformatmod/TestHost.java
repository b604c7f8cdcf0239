package me.andy.chatformatmod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Starts the mod in the stand-in server, in a folder of the test's own. */
final class TestHost {

    private TestHost() {}

    static MinecraftServer start(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        return MinecraftServer.start(TestHost.class.getClassLoader(), System.out);
    }

    /** Writes a config file before the start (or before /chatformat reload). */
    static void config(Path gameDir, String file, String yaml) throws IOException {
        Path path = gameDir.resolve("config/chatformatmod").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, yaml, StandardCharsets.UTF_8);
    }

    static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }
}
