package me.andy.chatformatmod.gui;

import java.util.List;

import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.TagDefinition;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Builds and opens the 3-row ({@code /tags}) chest inventory.
 *
 * Slot layout:
 *   0                      - barrier: remove active tag
 *   1 to available.size()  - one item per available tag (permission-filtered)
 *   remaining slots        - empty
 */
public class TagsGui {

    private TagsGui() {}

    // ------------------------------------------------------------------
    // Entry point
    // ------------------------------------------------------------------

    /**
     * Opens the tags GUI for {@code viewer}.
     *
     * @param viewer     the player who will see and interact with the GUI
     * @param available  ordered list of tags the player has permission to use
     */
    public static void open(ServerPlayer viewer, List<TagDefinition> available,
                            TagManager tagManager, MessagesManager mm) {
        // Null when no tag is active; the barrier then reads "No Tag Active".
        String activeId = tagManager.getActiveTagId(viewer.getUUID());
        Component title = ChatBridge.format(mm.get().tagsGuiTitle);

        SimpleContainer container = new SimpleContainer(TagsMenu.SIZE);

        // Slot 0 - remove-tag barrier
        container.setItem(0, buildRemoveItem(activeId != null));

        // Slots 1 to N - one item per tag
        for (int i = 0; i < available.size() && i < 26; i++) {
            TagDefinition tag = available.get(i);
            // Calling equals on tag.id keeps this safe when activeId is null.
            boolean isActive = tag.id.equals(activeId);
            container.setItem(i + 1, buildTagItem(tag, isActive));
        }

        viewer.openMenu(new SimpleMenuProvider(
            (syncId, playerInv, p) ->
                new TagsMenu(syncId, playerInv, container,
                            viewer, available, tagManager, mm),
            title));
    }

    // ------------------------------------------------------------------
    // Item builders
    // ------------------------------------------------------------------

    /**
     * Builds the GUI display item for a tag entry.
     */
    public static ItemStack buildTagItem(TagDefinition tag, boolean isActive) {
        ItemStack stack = new ItemStack(isActive ? Items.NAME_TAG : Items.STRING);
        stack.set(DataComponents.CUSTOM_NAME,
                ChatBridge.format(isActive ? "&a\u2714 " + tag.display + " &a(Active)" :
                        (tag.display.isBlank() ? "&7[No Tag]" : tag.display)));

        stack.set(DataComponents.LORE, new ItemLore(List.of(
                tag.description.isBlank()
                        ? Component.literal("")
                        : ChatBridge.format("&7" + tag.description),
                ChatBridge.format(isActive ? "&cClick to deactivate" : "&eClick to activate")
        )));

        return stack;
    }

    /**
     * Builds the "remove active tag" barrier item shown in slot 0.
     */
    public static ItemStack buildRemoveItem(boolean hasActiveTag) {
        ItemStack stack = new ItemStack(Items.BARRIER);
        stack.set(DataComponents.CUSTOM_NAME,
                ChatBridge.format(hasActiveTag ? "&cRemove Active Tag" : "&7No Tag Active"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                ChatBridge.format(hasActiveTag
                        ? "&7Click to remove your tag"
                        : "&8You have no active tag")
        )));
        return stack;
    }
}
