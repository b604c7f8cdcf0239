/*
 * Runs the packaged host jar as a separate process, with the mod jar as its argument and an empty
 * temporary directory as its working directory. A short script is fed to the console on standard
 * input: a player joins, chats, is made an operator and runs /chatformat, and then the server
 * stops. All output is collected and checked for the mod's join, chat and version lines, and for
 * the player data file under world.
 */
package me.andy.chatformatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the built jars as the README does and plays a short session on the console. */
class ConsoleIT {

    @TempDir Path run;

    @Test
    void consoleServerLoadsTheModJar() throws Exception {
        Path target = Path.of("target").toAbsolutePath();
        // Uses the java binary of the JVM that runs the test, so the child process gets the same
        // runtime.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", target.resolve("chatformatmod-1.0.0-host.jar").toString(),
                target.resolve("chatformatmod-1.0.0.jar").toString())
                .directory(run.toFile()).redirectErrorStream(true).start();
        server.getOutputStream().write(String.join("\n", "join Steve", "Steve: hello", "op Steve 2",
                "Steve: /chatformat", "stop", "").getBytes(StandardCharsets.UTF_8));
        // Closing standard input marks the end of the script, so the host cannot wait for more
        // console lines.
        server.getOutputStream().close();
        // All output is read before waitFor, so that the child cannot stall on a full output pipe
        // while the test waits for it to exit.
        List<String> lines = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));

        // A line with a leading "[Steve]" is a message that Steve received, so the welcome must
        // reach him exactly once.
        assertEquals(1, lines.stream().filter(l -> l.equals("[Steve] Steve joined the game for the first time!")).count(), lines::toString);
        // The vanilla join broadcast must be suppressed.
        assertTrue(lines.stream().noneMatch(l -> l.endsWith("Steve joined the game")), lines::toString);
        assertTrue(lines.contains("[Steve] Steve » hello"), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[Steve] [ChatFormatMod] v1.0.0 ")), lines::toString);
        // The data file is written into the world folder when the server stops.
        assertTrue(Files.exists(run.resolve("world/chatformatmod_playerdata.json")));
    }
}
