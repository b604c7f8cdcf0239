/*
 * Checks how a chat line is rebuilt from the style the sender may use: placeholder filling, the
 * choice of style, collapsing of whitespace, hover markers and links made from URLs. Each test
 * writes formats.yml, chatformatmod.yml and custom_ranks.yml before it starts the server, and
 * gives later changes effect through "chatformat reload". The described helper shows a line with
 * the target and hover text of each link, and colourOf finds the colour that a piece of text shows
 * in. The last test checks that turning the mod off leaves both the spacing and the addresses as
 * typed.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.last;
import static me.andy.chatformatmod.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import me.andy.chatformatmod.event.HoverMarkerState;
import me.andy.chatformatmod.event.LinkHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatFormattingTest {

    @TempDir Path dir;

    /**
     * The styles come in priority order: the two that need a permission come first, then two with
     * a blank permission, of which only plain can ever be picked because it comes first.
     */
    private static final String STYLES = """
            styles:
              - id: vip
                permission: chat.vip
                format: "%prefix%%displayname%%suffix% %tag% [%custom_rank%] (%player%) %profile:bio%: %message%"
              - id: mod
                permission: chat.mod
                format: "MOD %displayname%: %message%"
              - id: plain
                permission: ""
                format: "&7%displayname%   »   %message%"
              - id: late
                permission: ""
                format: "never %message%"
            """;

    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerPlayer alex;

    /**
     * The config files are written before start, so the first load already sees them.
     */
    private void startWith(String formats, String mainConfig) throws Exception {
        config(dir, "formats.yml", formats);
        config(dir, "chatformatmod.yml", mainConfig);
        config(dir, "custom_ranks.yml", "ranks: [{id: gold, permission: rank.gold, prefix: '&6<', suffix: '>'}]");
        server = start(dir);
        steve = server.join("Steve", null);
        alex = server.join("Alex", null);
    }

    @Test
    void chatLineIsFormattedByTheStyleThePlayerMayUse() throws Exception {
        startWith(STYLES, "enabled: true");
        server.getPlayerList().setPermission("Steve", "chat.vip", true);
        server.getPlayerList().setPermission("Steve", "rank.gold", true);
        // The nickname is stored with its code, and only its visible text "Foxy" reaches the line.
        ChatFormatMod.getNicknameManager().setNickname(steve.getUUID(), "&cFoxy&r");
        ChatFormatMod.getTagManager().setActiveTag(steve.getUUID(), "friendly");
        ChatFormatMod.getProfileManager().setField(steve.getUUID(), "bio", "Builder");

        server.chat(steve, "hello   there");

        // Traced: prefix "<" + "Foxy" + suffix ">" gives "<Foxy>", the tag gives "[Friendly]",
        // %custom_rank% gives the rank's visible prefix and suffix "<>", %player% keeps the real
        // name, and the bio fills %profile:bio%. The three spaces typed in the message end up as
        // one.
        assertEquals("<Foxy> [Friendly] [<>] (Steve) Builder: hello there", last(alex));
        // The sender gets the same line as everyone else.
        assertEquals(last(alex), last(steve));
    }

    @Test
    void styleIsTheFirstPermittedElseTheFirstWithoutPermission() throws Exception {
        startWith(STYLES, "enabled: true");
        server.chat(steve, "a");
        // With no nodes, plain is the first style that may be used, and its three-space runs
        // around » shrink to one space.
        assertEquals("Steve » a", last(alex));

        server.getPlayerList().setPermission("Steve", "chat.mod", true);
        server.chat(steve, "b");
        // mod comes before plain in the list, so once its node is held it wins.
        assertEquals("MOD Steve: b", last(alex));

        server.getPlayerList().setPermission("Steve", "chat.vip", true);
        server.chat(steve, "c");
        // Traced: with no prefix, suffix, tag, rank or bio, the vip format gives "Steve  []
        // (Steve) : c", and the double space then collapses to one.
        assertEquals("Steve [] (Steve) : c", last(alex));
    }

    @Test
    void formatWithoutMessageStillShowsItAndBlankChatIsLeftAlone() throws Exception {
        startWith("styles: [{id: short, permission: '', format: '%displayname%:'}]", "enabled: true");
        server.chat(steve, "hi");
        // The format has no %message%, so the message is added after a space.
        assertEquals("Steve: hi", last(alex));
        server.chat(steve, "   ");
        // A blank message is sent on unformatted, without being collapsed to one space.
        assertEquals("   ", last(alex));
    }

    @Test
    void hoverMarkersSplitOffTheHoveredPart() throws Exception {
        // A pair of &ö markers marks a span: the markers leave the shown line, and the text
        // between them, with placeholders filled, becomes the hover part.
        startWith("styles: [{id: hover, permission: '', format: '&öSteve the %tag% builder&ö » %message%'}]", "enabled: true");
        ChatFormatMod.getTagManager().setActiveTag(steve.getUUID(), "friendly");
        server.chat(steve, "hi");
        assertEquals("Steve the [Friendly] builder » hi", last(alex));
        // consume hands over the hover part stored by the last formatted line.
        assertEquals("Steve the [Friendly] builder", HoverMarkerState.consume().getString());

        // A single marker has no partner, so it is only dropped from the line.
        config(dir, "formats.yml", "styles: [{id: one, permission: '', format: '%displayname%&ö » %message%'}]");
        server.runCommand(server.createCommandSourceStack(), "chatformat reload");
        server.chat(steve, "hi");
        assertEquals("Steve » hi", last(alex));
        assertFalse(HoverMarkerState.isSet());
    }

    @Test
    void urlsBecomeLinksAndOtherDottedWordsDoNot() throws Exception {
        startWith("styles: [{id: plain, permission: '', format: '%message%'}]", "enabled: true");
        server.chat(steve, "see www.example.com/page or https://example.org/ not file.txt");
        // A bare www address gets an https target, and its shown text drops the www; a full
        // address shows without its scheme and trailing slash. A dotted word with no www, scheme
        // or slash part stays plain text.
        assertEquals("see example.com/page or example.org not file.txt"
                + "  [link \"example.com/page\" -> https://www.example.com/page, hover \"Open links responsibly\"]"
                + "  [link \"example.org\" -> https://example.org/, hover \"Open links responsibly\"]", described(alex));

        // link_shorten false shows the address as typed, and the braces in link_format give the
        // hover text.
        config(dir, "chatformatmod.yml", "link_shorten: false\nlink_format: '&9%link% {&7Open it}'");
        server.runCommand(server.createCommandSourceStack(), "chatformat reload");
        server.chat(steve, "see https://example.org/");
        assertEquals("see https://example.org/  [link \"https://example.org/\" -> https://example.org/, hover \"Open it\"]",
                described(alex));

        // Text after a link in a coloured node keeps the colour it inherits from that node.
        Component gold = Component.literal("see example.org").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" after"));
        // processComponent is called directly here, because the text that follows a link must
        // still sit where it inherits gold from its parent node.
        assertEquals(ChatFormatting.GOLD, colourOf(" after",
                LinkHandler.processComponent(gold, ChatFormatMod.getMainConfig()), null));

        // With detection off, the address stays as typed, and nothing is added to the described
        // output.
        config(dir, "chatformatmod.yml", "link_detection_enabled: false");
        server.runCommand(server.createCommandSourceStack(), "chatformat reload");
        server.chat(steve, "see www.example.com");
        assertEquals("see www.example.com", described(alex));
    }

    @Test
    void disabledModLeavesChatUntouched() throws Exception {
        startWith(STYLES, "enabled: true");
        config(dir, "chatformatmod.yml", "enabled: false");
        server.runCommand(server.createCommandSourceStack(), "chatformat reload");
        // The three spaces and the address checked here would both change if the mod were on.
        server.chat(steve, "plain   www.example.com");
        assertEquals("plain   www.example.com", described(alex));
    }

    /** The player's last message with each link's URL and hover text, as the console prints it. */
    private static String described(ServerPlayer player) {
        // Reads the last entry, so it needs at least one message received.
        return MinecraftServer.describe(player.messages.get(player.messages.size() - 1));
    }

    /** The colour the node with this text shows in: its own, else the one it inherits. */
    private static ChatFormatting colourOf(String text, Component component, ChatFormatting inherited) {
        // A node without a colour of its own takes the one from its parent, which carries down the
        // recursion.
        ChatFormatting colour = component.getStyle().color() != null ? component.getStyle().color() : inherited;
        // Only a node whose whole text equals the search text matches, so the text must be a node
        // of its own.
        if (component.getContents() instanceof PlainTextContents p && p.text().equals(text)) return colour;
        for (Component sibling : component.getSiblings()) {
            ChatFormatting found = colourOf(text, sibling, colour);
            // A null from one sibling means not found there, so the search goes on to the next
            // one.
            if (found != null) return found;
        }
        return null;
    }
}
