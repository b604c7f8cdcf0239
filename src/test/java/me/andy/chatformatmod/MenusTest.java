/*
 * Drives the /tags and /profile chest menus through clickSlot, and checks slot contents by item
 * type and custom name. Before each test, three tags, three profile fields and a style showing
 * both tag and bio are set up. Steve holds the tag, profile and tag.vip nodes and Alex only the
 * profile node. Tag clicks switch the active tag and close the menu. Profile clicks cycle option
 * fields in place or take the next chat line for a free-text field, and another player's profile
 * opens read-only behind a separate node.
 */
package me.andy.chatformatmod;

import static me.andy.chatformatmod.TestHost.config;
import static me.andy.chatformatmod.TestHost.last;
import static me.andy.chatformatmod.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenusTest {

    @TempDir Path dir;

    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeEach
    void startServer() throws Exception {
        // friendly needs no node, vip needs one Steve holds, and secret needs one he lacks, so the
        // menu should list only the first two.
        config(dir, "tags.yml", """
                tags:
                  - {id: friendly, permission: '', display: '&a[Friendly]', description: 'For all'}
                  - {id: vip, permission: tag.vip, display: '&6[VIP]'}
                  - {id: secret, permission: tag.secret, display: '[Secret]'}
                """);
        config(dir, "profile_fields.yml", """
                fields:
                  - {id: pronouns, display_name: Pronouns, options: [he/him, she/her]}
                  - {id: bio, display_name: Bio}
                  - {id: secret, display_name: Secret, permission: prof.secret, options: [a]}
                """);
        // The style shows the tag and the bio, so menu choices can be seen in later chat.
        config(dir, "formats.yml", "styles: [{id: p, permission: '', format: '%tag% %displayname% (%profile:bio%) %message%'}]");
        server = start(dir);
        steve = server.join("Steve", null);
        alex = server.join("Alex", null);
        for (String node : List.of("chatmod.tags", "chatmod.profile", "tag.vip")) {
            server.getPlayerList().setPermission("Steve", node, true);
        }
        server.getPlayerList().setPermission("Alex", "chatmod.profile", true);
    }

    private String slotName(ServerPlayer player, int slot) {
        // Fails if the slot has no custom name, so use it only on slots that hold an item.
        return player.containerMenu.slots.get(slot).getItem().get(DataComponents.CUSTOM_NAME).getString();
    }

    @Test
    void tagsMenuActivatesAndDeactivatesTags() {
        server.chat(steve, "/tags");
        assertEquals(3, steve.containerMenu.getType().rows());
        // Slot 0 is the barrier that clears the tag, so the usable tags start at slot 1 in file
        // order.
        assertEquals(Items.BARRIER, steve.containerMenu.slots.get(0).getItem().getItem());
        assertEquals("[Friendly]", slotName(steve, 1));
        assertEquals("[VIP]", slotName(steve, 2));
        // The secret tag is left out, not shown locked, so slot 3 is empty.
        assertTrue(steve.containerMenu.slots.get(3).getItem().isEmpty());

        steve.clickSlot(2, 0);
        assertEquals("Tag [VIP] activated!", last(steve));
        // Choosing a tag closes the menu.
        assertNull(steve.containerMenu);
        server.chat(steve, "hi");
        // Only the VIP display shows in chat, with its colour code removed, and the unset bio
        // leaves the parentheses empty.
        assertEquals("[VIP] Steve () hi", last(alex));

        server.chat(steve, "/tags");
        // The active tag is marked with a check and "(Active)" when the menu is reopened.
        assertEquals("✔ [VIP] (Active)", slotName(steve, 2));
        // Button 1 on the active entry deactivates the tag.
        steve.clickSlot(2, 1);
        assertEquals("Tag deactivated.", last(steve));
        assertNull(ChatFormatMod.getTagManager().getActiveTagId(steve.getUUID()));

        server.chat(steve, "/tags");
        steve.clickSlot(1, 0);
        server.chat(steve, "/tags");
        // After friendly is chosen, the barrier in slot 0 clears it.
        steve.clickSlot(0, 0);
        assertEquals("Tag deactivated.", last(steve));
        assertNull(ChatFormatMod.getTagManager().getActiveTagId(steve.getUUID()));
    }

    @Test
    void noUsableTagGivesAMessageInsteadOfAMenu() throws Exception {
        // The only tag here needs a node that Steve lacks.
        config(dir, "tags.yml", "tags: [{id: vip, permission: tag.gold, display: '[Gold]'}]");
        // Reload is needed because tags.yml was already read at start.
        server.runCommand(server.createCommandSourceStack(), "chatformat reload");
        server.chat(steve, "/tags");
        assertEquals("There are no tags available to you.", last(steve));
        assertNull(steve.containerMenu);
    }

    @Test
    void profileMenuCyclesOptionFieldsBothWays() {
        server.chat(steve, "/profile");
        // The profile menu has six rows, and the fields fill slots 0 to 2 in file order.
        assertEquals(6, steve.containerMenu.getType().rows());
        assertEquals("Pronouns: Not set", slotName(steve, 0));
        // Slot 45 is the bottom-left corner; clicking it, checked at the end, switches to a
        // three-row menu.
        assertEquals(Items.NAME_TAG, steve.containerMenu.slots.get(45).getItem().getItem());
        // Unused slots are filled with gray panes rather than left empty.
        assertEquals(Items.GRAY_STAINED_GLASS_PANE, steve.containerMenu.slots.get(3).getItem().getItem());

        steve.clickSlot(0, 0);
        assertEquals("Field Pronouns set to: he/him", last(steve));
        // An option click leaves the menu open and renames the slot to the new value.
        assertEquals("Pronouns: he/him", slotName(steve, 0));
        steve.clickSlot(0, 0);
        steve.clickSlot(0, 0);
        // Button 0 steps forward and then wraps around: Not set, he/him, she/her, then back to Not
        // set after three clicks, which clears the field.
        assertEquals("Field Pronouns set to: Not set", last(steve));
        assertNull(ChatFormatMod.getProfileManager().getField(steve.getUUID(), "pronouns"));
        steve.clickSlot(0, 1);
        // Button 1 steps backward from Not set: she/her, then he/him.
        assertEquals("she/her", ChatFormatMod.getProfileManager().getField(steve.getUUID(), "pronouns"));
        steve.clickSlot(0, 1);
        assertEquals("he/him", ChatFormatMod.getProfileManager().getField(steve.getUUID(), "pronouns"));

        steve.clickSlot(2, 0);
        // The secret field is shown even without its node, but clicking it is refused and the
        // field stays unset.
        assertEquals("You don't have permission to set the Secret field.", last(steve));
        assertNull(ChatFormatMod.getProfileManager().getField(steve.getUUID(), "secret"));

        steve.clickSlot(45, 0);
        assertEquals(3, steve.containerMenu.getType().rows());
    }

    @Test
    void freeTextFieldTakesTheNextChatLineUnlessCancelled() {
        server.chat(steve, "/profile");
        steve.clickSlot(1, 0);
        // A field without options closes the menu and waits for a chat line.
        assertNull(steve.containerMenu);
        int alexHad = alex.messages.size();
        server.chat(steve, "  Builder of things ");
        // The captured line is trimmed and not broadcast, so Alex's inbox does not grow.
        assertEquals("Field Bio set to: Builder of things", last(steve));
        assertEquals(alexHad, alex.messages.size());

        server.chat(steve, "/profile");
        steve.clickSlot(1, 0);
        server.chat(steve, "CANCEL");
        // CANCEL ends the wait and leaves the field as it was.
        assertEquals("Cancelled — profile field not changed.", last(steve));
        assertEquals(alexHad, alex.messages.size());

        server.chat(steve, "hi");
        // Chat is normal again after the captured line.
        assertEquals("Steve (Builder of things) hi", last(alex));
    }

    @Test
    void anotherPlayersProfileNeedsTheNodeAndIsReadOnly() {
        ChatFormatMod.getProfileManager().setField(alex.getUUID(), "pronouns", "she/her");
        server.chat(steve, "/profile Alex");
        // Without the view node, no menu opens for another player's profile.
        assertNull(steve.containerMenu);

        server.getPlayerList().setPermission("Steve", "chatmod.profile.view.others", true);
        server.chat(steve, "/profile Alex");
        assertEquals("Pronouns: she/her", slotName(steve, 0));
        int had = steve.messages.size();
        steve.clickSlot(0, 0);
        steve.clickSlot(1, 0);
        assertEquals("she/her", ChatFormatMod.getProfileManager().getField(alex.getUUID(), "pronouns"));
        // In another player's profile clicks do nothing: no value changes, no message is sent, and
        // the menu stays open.
        assertEquals(had, steve.messages.size());
        assertTrue(steve.containerMenu != null);
    }
}
