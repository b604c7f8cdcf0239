/*
 * Covers the admin command under /chatformat and its short alias /cf, sent as chat lines through
 * the test host. Each test starts a server with a gold custom rank, two players and an operator
 * named Admin at level 2. The run helper returns only the lines a command added to Admin's inbox,
 * which lets the tests compare the exact replies. The tests check the version line, that reload
 * rereads formats.yml and messages.yml while the server runs, the debug summary for a player, and
 * the per-subcommand permission nodes.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.last;
import static me.andy.chatformatmod.TestHost.start;
import static me.andy.chatformatmod.TestHost.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatFormatCommandTest {

    @TempDir Path dir;

    private MinecraftServer server;
    private ServerPlayer admin;
    private ServerPlayer alex;

    @BeforeEach
    void startServer() throws Exception {
        // The gold rank is used later to check the Custom Rank line of the debug output.
        config(dir, "custom_ranks.yml", "ranks: [{id: gold, permission: rank.gold, prefix: '&6[G]', suffix: ''}]");
        server = start(dir);
        admin = server.join("Admin", null);
        alex = server.join("Alex", null);
        server.getPlayerList().op("Admin", 2);
    }

    private List<String> run(String command) {
        // Takes the inbox size before the command, so that earlier join or chat lines are left out
        // of the result.
        int had = admin.messages.size();
        server.chat(admin, command);
        return texts(admin.messages.subList(had, admin.messages.size()));
    }

    @Test
    void infoReloadAndDebug() throws Exception {
        assertTrue(run("/chatformat").get(0).startsWith("[ChatFormatMod] v"));

        // These files are replaced only after the server has started, so the assertions below pass
        // only if reload rereads them from disk.
        config(dir, "formats.yml", "styles: [{id: fresh, permission: '', format: 'NEW %displayname%: %message%'}]");
        config(dir, "messages.yml", "nick_set: 'Now called %nick%'");
        assertEquals(List.of("[ChatFormatMod] Reloading configurations...", "[ChatFormatMod] All configurations reloaded."),
                run("/chatformat reload"));
        server.chat(alex, "hi");
        assertEquals("NEW Alex: hi", last(admin));
        // nick_set comes from the reloaded messages.yml, with %nick% filled in with the visible
        // name.
        assertEquals(List.of("Now called Boss"), run("/nick Boss"));

        server.getPlayerList().setPermission("Alex", "rank.gold", true);
        // Only Alex has rank.gold, so the rank shows by its visible prefix "[G]" with the colour
        // code removed.
        assertEquals(List.of("--- ChatFormatMod Debug: Alex ---", "Style: fresh", "Nickname: none",
                "Active Tag: none", "Custom Rank: [G]"), run("/chatformat debug Alex"));
        // An unknown name fails at argument parsing and gives the standard no-player error, not a
        // mod message.
        assertEquals(List.of("No player was found"), run("/chatformat debug Nobody"));
    }

    @Test
    void cfRedirectsToChatformat() throws Exception {
        config(dir, "formats.yml", "styles: [{id: fresh, permission: '', format: '%message%'}]");
        assertEquals(List.of("[ChatFormatMod] Reloading configurations...", "[ChatFormatMod] All configurations reloaded."),
                run("/cf reload"));
        // The second line of the debug output is the style line.
        assertEquals("Style: fresh", run("/cf debug Alex").get(1));
    }

    @Test
    void adminNodesDecideWhoMayUseIt() {
        // Without any admin node the command is hidden, so the player gets the unknown-command
        // reply and not a permission message.
        server.chat(alex, "/chatformat");
        assertEquals("Unknown or incomplete command", last(alex));
        // The bare admin node is not enough for debug, so each subcommand is checked against a
        // node of its own.
        server.getPlayerList().setPermission("Alex", "chatmod.admin", true);
        server.chat(alex, "/cf debug Admin");
        assertEquals("Unknown or incomplete command", last(alex));
        server.getPlayerList().setPermission("Alex", "chatmod.admin.debug", true);
        server.chat(alex, "/cf debug Admin");
        assertEquals("Custom Rank: none", last(alex));

        // An explicit false on the reload node blocks an operator too, so a denied node outranks
        // the operator level.
        server.getPlayerList().setPermission("Admin", "chatmod.admin.reload", false);
        assertEquals(List.of("Unknown or incomplete command"), run("/chatformat reload"));
    }
}
