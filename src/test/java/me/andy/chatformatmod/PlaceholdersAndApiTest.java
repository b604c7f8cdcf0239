package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;

import me.andy.chatformatmod.api.ChatFormatAPI;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholdersAndApiTest {

    @TempDir Path dir;

    private MinecraftServer server;
    private ServerPlayer steve;

    /** Steve sets a nickname, a tag and a profile field through the commands and menus. */
    @BeforeEach
    void startServer() throws Exception {
        // The prefix ends and the suffix starts with a space, so joining them gives two spaces, as
        // in "§6[G]  §7*" below.
        config(dir, "custom_ranks.yml", "ranks: [{id: gold, permission: rank.gold, prefix: '&6[G] ', suffix: ' &7*'}]");
        server = start(dir);
        steve = server.join("Steve", null);
        server.getPlayerList().op("Steve", 2);
        server.getPlayerList().setPermission("Steve", "rank.gold", true);
        server.chat(steve, "/nick &cFoxy");
        server.chat(steve, "/tags");
        steve.clickSlot(1, 0);
        server.chat(steve, "/profile");
        // The next chat line after this click is taken as the field's value; the asserts expect
        // "Builder" in bio.
        steve.clickSlot(1, 0);
        server.chat(steve, "Builder");
    }

    private String resolve(String text) {
        // getString flattens the result, so colour codes stay visible as § characters.
        return Placeholders.parseText(text, new ServerPlaceholderContext(steve)).getString();
    }

    @Test
    void placeholdersResolveForAPlayer() {
        // Formatted placeholders turn & codes into § and close the nick with §r;
        // prefix_nick_suffix is prefix, nick and suffix in that order.
        assertEquals("§cFoxy§r|Foxy|§cFoxy§r|§6[G] | §7*|§6[G]  §7*|§6[G] §cFoxy§r §7*",
                resolve("%chatformatmod:nick%|%chatformatmod:nick_plain%|%chatformatmod:displayname%|"
                        + "%chatformatmod:prefix%|%chatformatmod:suffix%|%chatformatmod:rank%|%chatformatmod:prefix_nick_suffix%"));
        // The _component variants drop the colour codes, and the argument form "profile bio"
        // equals "profile_bio".
        assertEquals("§a[Friendly]|default|Builder|Builder|Foxy|[G] Foxy *",
                resolve("%chatformatmod:tag%|%chatformatmod:style%|%chatformatmod:profile bio%|%chatformatmod:profile_bio%|"
                        + "%chatformatmod:displayname_component%|%chatformatmod:prefix_nick_suffix_component%"));
        // A profile placeholder with no argument resolves as invalid, while an unregistered
        // namespace is left exactly as typed.
        assertEquals("[invalid: no field id] %other:thing%", resolve("%chatformatmod:profile% %other:thing%"));
    }

    @Test
    void apiAnswersFromTheSameState() {
        assertTrue(ChatFormatAPI.isActive());
        // The API returns raw & codes, unlike the placeholders.
        assertEquals("&cFoxy&r", ChatFormatAPI.getNickname(steve));
        assertEquals("&cFoxy&r", ChatFormatAPI.getEffectiveDisplayName(steve));
        assertEquals("&a[Friendly]", ChatFormatAPI.getActiveTagDisplay(steve));
        assertEquals("&6[G]  &7*", ChatFormatAPI.getCustomRank(steve));
        assertEquals("&6[G] ", ChatFormatAPI.getCustomRankPrefix(steve));
        assertEquals(" &7*", ChatFormatAPI.getCustomRankSuffix(steve));
        assertEquals("Builder", ChatFormatAPI.getProfileField(steve, "bio"));
        // A field Steve never filled gives an empty string.
        assertEquals("", ChatFormatAPI.getProfileField(steve, "pronouns"));

        server.chat(steve, "/nick reset");
        // After a reset the display name falls back to the account name.
        assertEquals("Steve", ChatFormatAPI.getEffectiveDisplayName(steve));
        assertEquals(server, ChatFormatMod.getServer());
    }
}
