// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;

import net.minecraft.server.level.ServerPlayer;

/**
 * The console of the stand-in dedicated server. Arguments: the mod jars to load (default: every
 * jar in mods/). Lines read from standard input:
 * <pre>
 *   join NAME [UUID]            leave NAME
 *   NAME: TEXT                  chat, or a command when TEXT starts with /
 *   op NAME LEVEL               perm NAME NODE true|false
 *   click NAME SLOT [BUTTON]    placeholder NAME TEXT
 *   stop                        anything else runs as a console command
 * </pre>
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        List<URL> jars = new ArrayList<>();
        if (args.length > 0) {
            for (String arg : args) jars.add(Path.of(arg).toUri().toURL());
        } else if (Files.isDirectory(Path.of("mods"))) {
            try (Stream<Path> files = Files.list(Path.of("mods"))) {
                for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).toList()) jars.add(jar.toUri().toURL());
            }
        }
        MinecraftServer server = MinecraftServer.start(
                new URLClassLoader(jars.toArray(URL[]::new), Main.class.getClassLoader()),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.print("Server started. Type a line (join NAME, NAME: TEXT, stop, ...).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) continue;
            try {
                handle(server, line.trim());
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
        server.print("Server stopped.");
    }

    private static void handle(MinecraftServer server, String line) {
        String[] words = line.split(" ");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            server.chat(player(server, line.substring(0, colon)), line.substring(colon + 2));
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 ? UUID.fromString(words[2]) : null);
            case "leave" -> server.leave(player(server, words[1]));
            case "op" -> server.getPlayerList().op(words[1], Integer.parseInt(words[2]));
            case "perm" -> server.getPlayerList().setPermission(words[1], words[2], Boolean.parseBoolean(words[3]));
            case "click" -> player(server, words[1]).clickSlot(Integer.parseInt(words[2]),
                    words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "placeholder" -> server.print(MinecraftServer.describe(Placeholders.parseText(
                    line.split(" ", 3)[2], new ServerPlaceholderContext(player(server, words[1])))));
            default -> server.runCommand(server.createCommandSourceStack(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }
}
