/*
 * Checks that broken or partly wrong config files still let the server start and chat, and that
 * the hover marker in formats.yml survives a wrong text encoding. The first test gives an
 * unparsable main config and a formats list that mixes a style with a plain string. The second
 * writes the marker as two escaped characters that the loader repairs, and then saves the file to
 * check what gets written.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.last;
import static me.andy.chatformatmod.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.andy.chatformatmod.event.HoverMarkerState;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir Path dir;

    @Test
    void unreadableOrIncompleteFilesFallBackToDefaults() throws Exception {
        // The unclosed bracket makes the YAML unparsable, so every main setting falls back to its
        // default.
        config(dir, "chatformatmod.yml", "enabled: [unclosed");
        // The string entry is skipped, and the one real style needs a node the player lacks.
        config(dir, "formats.yml", "styles: [{id: vip, permission: chat.vip, format: 'VIP %message%'}, 'not a map']");
        MinecraftServer server = start(dir);
        ServerPlayer steve = server.join("Steve", null);

        // The built-in first-join text proves that the main config fell back to defaults rather
        // than blocking the join.
        assertEquals("Steve joined the game for the first time!", last(steve));
        // A failed read leaves the file as it was; the default resource is only copied in when the
        // file is missing.
        assertTrue(Files.readString(dir.resolve("config/chatformatmod/chatformatmod.yml")).contains("[unclosed"));
        server.chat(steve, "hi");
        // With no style allowed, chat falls back to the built-in name » message shape.
        assertEquals("Steve » hi", last(steve));
    }

    @Test
    void hoverMarkerIsReadAsUtf8AndRepairedWhenMisEncoded() throws Exception {
        // The two escaped characters at each end are the marker as read under a wrong encoding,
        // and the loader must repair them into a working &ö pair.
        config(dir, "formats.yml", "styles: [{id: a, permission: '', format: '&\u251c\u2556%player%&\u251c\u2556   »  %message%'}]");
        MinecraftServer server = start(dir);
        ServerPlayer steve = server.join("Steve", null);
        server.chat(steve, "hi");
        assertEquals("Steve » hi", last(steve));
        assertEquals("Steve", HoverMarkerState.consume().getString());

        ChatFormatMod.getFormatsConfig().save();
        // The saved format has the repaired marker, and its whitespace runs are already collapsed,
        // so these changes happen to the stored style and not only to the shown line.
        assertTrue(Files.readString(dir.resolve("config/chatformatmod/formats.yml"), StandardCharsets.UTF_8)
                .contains("&ö%player%&ö » %message%"));
    }
}
