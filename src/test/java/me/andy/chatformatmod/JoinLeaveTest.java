/*
 * Checks the join and leave broadcasts that take the place of the vanilla ones, and the player
 * data file under world that holds nicknames, tags, profile fields and last known names between
 * runs. MESSAGES sets all four texts in chatformatmod.yml, and each test starts its own server in
 * a temporary directory. The data tests stop and restart the server over the same directory, and
 * then write an older flat file and a cut-off file by hand to check that both still load.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.start;
import static me.andy.chatformatmod.TestHost.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinLeaveTest {

    @TempDir Path dir;

    /**
     * Each text uses a different key, so every assertion shows which case was taken.
     */
    private static final String MESSAGES = """
            joined_the_game: "&e%player% joined"
            joined_for_first_time_format: "&eWelcome %displayname% %tag%"
            joined_after_name_change: "&e%player% is the new name"
            left_the_game: "&e%player% left %prefix%%suffix%"
            """;

    @Test
    void joinAndLeaveMessagesReplaceTheVanillaOnes() throws Exception {
        config(dir, "chatformatmod.yml", MESSAGES);
        config(dir, "custom_ranks.yml", "ranks: [{id: member, permission: '', prefix: '[M]', suffix: '!'}]");
        MinecraftServer server = start(dir);
        ServerPlayer alex = server.join("Alex", null);
        ServerPlayer steve = server.join("Steve", null);

        // The %tag% placeholder is empty and the trailing space is gone, and Steve sees only his
        // own welcome because he joined after Alex.
        assertEquals(List.of("Welcome Steve"), texts(steve.messages));
        assertEquals(List.of("Welcome Alex", "Welcome Steve"), texts(alex.messages));
        // The server console gets the same broadcasts as the players.
        assertEquals(List.of("Welcome Alex", "Welcome Steve"), texts(server.messages));

        server.leave(steve);
        // The member rank has a blank permission, so every player gets its prefix and suffix.
        assertEquals("Steve left [M]!", TestHost.last(alex));
        assertEquals(List.of("Welcome Alex", "Welcome Steve", "Steve left [M]!"), texts(server.messages));

        server.join("Steve", null);
        // A second join under the same name uses the normal join text.
        assertEquals("Steve joined", TestHost.last(alex));
        server.join("Stephen", steve.getUUID());
        // The same UUID under a new name is seen as a name change.
        assertEquals("Stephen is the new name", TestHost.last(alex));
    }

    @Test
    void firstJoinTextCanBeTurnedOffAndEmptyTextsSendNothing() throws Exception {
        // Keys given later in the YAML override those before them, so left_the_game is now empty.
        config(dir, "chatformatmod.yml", MESSAGES + "joined_for_first_time: false\nleft_the_game: ''\n");
        MinecraftServer server = start(dir);
        ServerPlayer alex = server.join("Alex", null);
        // With the first-join text turned off, a first join uses the normal join text.
        assertEquals(List.of("Alex joined"), texts(alex.messages));
        server.leave(server.join("Steve", null));
        // An empty leave text sends nothing, so Alex gets only the two join lines.
        assertEquals(List.of("Alex joined", "Steve joined"), texts(alex.messages));
    }

    @Test
    void vanillaBroadcastsPassWhenTheModIsDisabled() throws Exception {
        config(dir, "chatformatmod.yml", "enabled: false\n");
        MinecraftServer server = start(dir);
        ServerPlayer alex = server.join("Alex", null);
        server.leave(server.join("Steve", null));
        // With the mod off, the vanilla join and leave lines pass through unchanged.
        assertEquals(List.of("Alex joined the game", "Steve joined the game", "Steve left the game"), texts(alex.messages));
    }

    @Test
    void playerDataSurvivesARestart() throws Exception {
        config(dir, "chatformatmod.yml", MESSAGES);
        MinecraftServer server = start(dir);
        ServerPlayer steve = server.join("Steve", null);
        server.getPlayerList().op("Steve", 2);
        // An operator at level 2 may set a nickname without the node.
        server.chat(steve, "/nick Foxy");
        ChatFormatMod.getTagManager().setActiveTag(steve.getUUID(), "friendly");
        ChatFormatMod.getProfileManager().setField(steve.getUUID(), "bio", "Hi there");
        server.stop();
        // Stopping the server writes the data file, and it holds the player's last known name.
        assertTrue(Files.readString(dir.resolve("world/chatformatmod_playerdata.json")).contains("\"Steve\""));

        server = start(dir);
        ServerPlayer alex = server.join("Alex", null);
        server.join("Steve", steve.getUUID());
        assertEquals("Steve joined", TestHost.last(alex));
        // The &r stored at the end of the nickname comes back after the restart.
        assertEquals("Foxy&r", ChatFormatMod.getNicknameManager().getNickname(steve.getUUID()));
        assertEquals("friendly", ChatFormatMod.getTagManager().getActiveTagId(steve.getUUID()));
        assertEquals("Hi there", ChatFormatMod.getProfileManager().getField(steve.getUUID(), "bio"));
        server.stop();

        server = start(dir);
        alex = server.join("Alex", null);
        // A name change is found across a second restart, so the old name was read back from the
        // file.
        server.join("Stephen", steve.getUUID());
        assertEquals("Stephen is the new name", TestHost.last(alex));
    }

    @Test
    void olderPlainPlayerDataFileIsRead() throws Exception {
        UUID uuid = UUID.randomUUID();
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/chatformatmod_playerdata.json"),
                "{\"" + uuid + "\": {\"nickname\": \"Old\", \"activeTagId\": \"friendly\"}, \"not-a-uuid\": {}}");
        start(dir);
        assertEquals("Old", ChatFormatMod.getNicknameManager().getNickname(uuid));
        assertEquals("friendly", ChatFormatMod.getTagManager().getActiveTagId(uuid));
        // A field missing from the older layout reads as null.
        assertNull(ChatFormatMod.getProfileManager().getField(uuid, "bio"));
    }

    @Test
    void truncatedPlayerDataFileStillLetsTheServerStart() throws Exception {
        Files.createDirectories(dir.resolve("world"));
        // A cut-off file must not stop the start; the data then loads as empty, so the join below
        // counts as a first join.
        Files.writeString(dir.resolve("world/chatformatmod_playerdata.json"), "{\"players\": {\"0f");
        ServerPlayer steve = start(dir).join("Steve", null);
        assertEquals("Steve joined the game for the first time!", TestHost.last(steve));
    }
}
