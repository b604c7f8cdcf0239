/*
 * Drives the /nick command and its /nickname alias with chat lines, for a nickname's set, reset
 * and rules. Both players start with chatmod.nick, and perm gives Steve more nodes one at a time,
 * so each test can show what a node adds. A stored nickname keeps only the codes its setter may
 * use and ends in &r. The tests check the codes kept, the visible length limit, the check for
 * names already in use, and the targeting of other players.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.last;
import static me.andy.chatformatmod.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NicknameCommandTest {

    @TempDir Path dir;

    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeEach
    void startServer() throws Exception {
        // No config files are written, so the default files are copied in, with their limits and
        // messages.
        server = start(dir);
        steve = server.join("Steve", null);
        alex = server.join("Alex", null);
        server.getPlayerList().setPermission("Steve", "chatmod.nick", true);
        server.getPlayerList().setPermission("Alex", "chatmod.nick", true);
    }

    private String nick(ServerPlayer player) {
        return ChatFormatMod.getNicknameManager().getNickname(player.getUUID());
    }

    private void perm(String node) {
        server.getPlayerList().setPermission("Steve", node, true);
    }

    @Test
    void playerSetsANicknameThatShowsInChat() throws Exception {
        perm("chatmod.nick.color");
        server.chat(steve, "/nick &cRed&lFox");
        // Without the format node &l is removed while &c stays, and &r is added at the end.
        assertEquals("&cRedFox&r", nick(steve));
        // The reply shows the visible text only.
        assertEquals("Nickname set to: RedFox", last(steve));
        server.chat(steve, "hi");
        assertEquals("RedFox » hi", last(alex));
    }

    @Test
    void usageAndWhoMayUseTheCommand() {
        server.chat(steve, "/nick");
        assertEquals("Usage: /nickname <nick> | /nickname reset", last(steve));
        server.chat(steve, "/nickname");
        assertEquals("Usage: /nickname <nick> | /nickname reset", last(steve));

        ServerPlayer bob = server.join("Bob", null);
        server.chat(bob, "/nick Bobby");
        // Without the nick node the command is hidden.
        assertEquals("Unknown or incomplete command", last(bob));
        server.getPlayerList().op("Bob", 2);
        server.chat(bob, "/nick &cBobby");
        // An operator at level 2 may also keep colour codes.
        assertEquals("&cBobby&r", nick(bob));
    }

    @Test
    void codesAreKeptOnlyWithTheirPermissions() {
        server.chat(steve, "/nick &cRed&lFox&#00FF00!");
        // With no code nodes, every code is removed; only the closing &r remains.
        assertEquals("RedFox!&r", nick(steve));
        perm("chatmod.nick.hexa");
        server.chat(steve, "/nick &cRed&lFox&#00FF00!");
        // The hexa node keeps the hex colour code, while &c and &l are still removed.
        assertEquals("RedFox&#00FF00!&r", nick(steve));
        perm("chatmod.nick.format");
        server.chat(steve, "/nick &cRed&lFox&r");
        // The format node keeps &l, &c is still removed, and the typed &r at the end gives one &r,
        // not two.
        assertEquals("Red&lFox&r", nick(steve));
    }

    @Test
    void visibleLengthIsLimitedByPermission() {
        server.chat(steve, "/nick " + "x".repeat(17));
        // The default limit is 16 visible characters, and a refused nickname is not stored.
        assertEquals("Nickname too long! Your limit is 16 visible characters.", last(steve));
        assertNull(nick(steve));
        perm("chatmod.nick.color");
        server.chat(steve, "/nick &a" + "x".repeat(16));
        // Codes do not count toward the limit: "&a" plus 16 characters is exactly 16 visible ones.
        assertEquals("&a" + "x".repeat(16) + "&r", nick(steve));

        perm("chatmod.nick.length.8");
        perm("chatmod.nick.length.24");
        server.chat(steve, "/nick " + "y".repeat(25));
        // With two length nodes the larger one wins, so 25 is refused and 24 accepted.
        assertEquals("Nickname too long! Your limit is 24 visible characters.", last(steve));
        server.chat(steve, "/nick " + "y".repeat(24));
        assertEquals("y".repeat(24) + "&r", nick(steve));

        perm("chatmod.nick.length.unlimited");
        server.chat(steve, "/nick " + "z".repeat(100));
        // The unlimited node removes the limit, so 100 characters are accepted.
        assertEquals("z".repeat(100) + "&r", nick(steve));
    }

    @Test
    void visibleNameOfAnotherPlayerIsTakenUnlessBypassed() {
        server.chat(alex, "/nick Fox");
        perm("chatmod.nick.color");
        server.chat(steve, "/nick &cFOX");
        // Names are compared on their visible text and ignoring letter case, so "&cFOX" clashes
        // with "Fox".
        assertEquals("That nickname is already in use by another player.", last(steve));
        assertNull(nick(steve));
        server.chat(alex, "/nick Fox");
        // A player may set again the name they already hold.
        assertEquals("Nickname set to: Fox", last(alex));
        perm("chatmod.nick.bypass.taken");
        server.chat(steve, "/nick &cFOX");
        assertEquals("&cFOX&r", nick(steve));
    }

    @Test
    void lastWordNamesAnOnlineTargetOnlyWithTheOthersNode() {
        server.chat(steve, "/nick Red Fox Alex");
        // Without the others node the last word is part of the player's own nickname, spaces
        // included.
        assertEquals("Red Fox Alex&r", nick(steve));

        perm("chatmod.nick.others");
        server.chat(steve, "/nick Red Fox Alex");
        // With the others node, a last word that names an online player makes that player the
        // target.
        assertEquals("Red Fox&r", nick(alex));
        assertEquals("Your nickname was changed by an admin.", last(alex));
        server.chat(steve, "/nick Blue Fox Nobody");
        // A last word that names no online player stays part of the player's own nickname.
        assertEquals("Blue Fox Nobody&r", nick(steve));
    }

    @Test
    void resetClearsYourOwnOrAnotherPlayersNickname() {
        server.chat(steve, "/nick reset");
        // Reset with no nickname set gets its own message.
        assertEquals("You don't have a nickname to reset.", last(steve));
        server.chat(steve, "/nick Foxy");
        server.chat(steve, "/nickname reset");
        assertEquals("Nickname has been reset.", last(steve));
        assertNull(nick(steve));

        server.chat(alex, "/nick Alexa");
        server.chat(steve, "/nick reset Alex");
        // Without the others node, resetting another player's nickname leaves it in place.
        assertEquals("Alexa&r", nick(alex));
        perm("chatmod.nick.others");
        server.chat(steve, "/nick reset Alex");
        assertNull(nick(alex));
        assertEquals("Nickname for Alex has been reset.", last(steve));
        // Resetting another player's nickname tells both players.
        assertEquals("Your nickname was reset by an admin.", last(alex));
    }
}
