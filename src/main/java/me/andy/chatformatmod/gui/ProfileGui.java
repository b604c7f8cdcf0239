package me.andy.chatformatmod.gui;

import java.util.ArrayList;
import java.util.List;

import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.ProfileField;
import me.andy.chatformatmod.config.ProfileFieldsConfigManager;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.manager.ProfileManager;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Builds and opens the 6-row ({@code /profile}) chest inventory.
 *
 * Layout (9 columns):
 *   Slots  0-44 - one paper per profile field, pane filler for the rest
 *   Slot  45    - name-tag: open /tags GUI
 *   Slots 46-53 - pane filler
 *
 * Field interaction:
 *   - Fields with predefined options - left-click advances to next option;
 *     right-click goes to previous option.
 *   - Free-text fields (empty options) - click registers a pending input
 *     so the player types a value in chat.
 *   - The "not set" state is part of the option cycle to un-set a field.
 *
 * Read-only mode ({@code readOnly = true}):
 *   All fields are displayed but clicks on them are ignored.
 */
public class ProfileGui {

    private ProfileGui() {}

    // ------------------------------------------------------------------
    // Entry point
    // ------------------------------------------------------------------

    /**
     * Opens the profile GUI for {@code target}, viewed by {@code viewer}.
     *
     * @param viewer          the player who opened the GUI (will receive the menu)
     * @param target          the player whose profile is displayed
     * @param readOnly        true = display only, no interaction
     */
    public static void open(ServerPlayer viewer, ServerPlayer target,
                            ProfileManager  profileManager,
                            ProfileFieldsConfigManager profileFieldsConfig,
                            TagManager      tagManager,
                            TagsConfigManager tagsConfig,
                            MessagesManager mm,
                            boolean readOnly) {

        // The title is formatted once when the menu opens; a config change does not update an open
        // menu.
        Component title = ChatBridge.format(mm.get().profileGuiTitle);
        List<ProfileField> fields = profileFieldsConfig.getFields();

        SimpleContainer container = new SimpleContainer(ProfileMenu.SIZE);

        // Field papers - slots 0-44
        for (int i = 0; i < fields.size() && i < ProfileMenu.TAGS_SLOT; i++) {
            ProfileField field = fields.get(i);
            String current = profileManager.getField(target.getUUID(), field.id);
            // Editing needs a non-read-only view and either no permission node or the viewer
            // holding it. Permission is denied when no permission source answers.
            boolean canEdit  = !readOnly
                && (field.permission.isBlank()
                    || Permissions.check(viewer.createCommandSourceStack(), field.permission, false));
            container.setItem(i, buildFieldItem(field, current, canEdit));
        }

        // Filler panes - unused field slots (fields.size() to 44)
        for (int i = fields.size(); i < ProfileMenu.TAGS_SLOT; i++) {
            container.setItem(i, buildFiller());
        }

        // Tags button - slot 45
        container.setItem(ProfileMenu.TAGS_SLOT, buildTagsButton());

        // Filler panes - slots 46-53
        for (int i = 46; i < ProfileMenu.SIZE; i++) {
            container.setItem(i, buildFiller());
        }

        // The prepared container is handed to the menu, which edits the same instance when fields
        // change.
        viewer.openMenu(new SimpleMenuProvider(
            (syncId, playerInv, p) ->
                new ProfileMenu(syncId, playerInv, container, viewer, target,
                               profileManager, profileFieldsConfig,
                               tagManager, tagsConfig, mm, readOnly),
            title));
    }

    // ------------------------------------------------------------------
    // Item builders
    // ------------------------------------------------------------------

    /**
     * Builds the paper item representing a single profile field.
     * The name shows the current value; the lore lists the options and an interaction hint.
     */
    public static ItemStack buildFieldItem(ProfileField field, String currentValue, boolean canEdit) {
        // A null or blank value shows as "Not set". The value goes through ChatBridge.format, so
        // colour codes in it take effect.
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME,
                ChatBridge.format("&e" + field.displayName + ": &f"
                        + (currentValue != null && !currentValue.isBlank() ? currentValue : "&8Not set")));

        List<Component> lore = new ArrayList<>();

        if (!field.options.isEmpty()) {
            // List all options, highlight the current value
            lore.add(ChatBridge.format("&7Options:"));
            for (String opt : field.options) {
                // The tick needs an exact, case-sensitive match with the stored value.
                String prefix = opt.equals(currentValue) ? "&a\u2714 " : "&8  ";
                lore.add(ChatBridge.format(prefix + opt));
            }
        } else {
            lore.add(ChatBridge.format("&7Free-text field"));
        }

        // The empty line separates the option list from the interaction hint.
        lore.add(Component.literal(""));
        if (canEdit) {
            lore.add(ChatBridge.format(field.options.isEmpty()
                ? "&eClick to type a new value in chat"
                : "&eLeft-click: next option  &7|&e  Right-click: previous"));
        } else {
            lore.add(ChatBridge.format("&cRead-only"));
        }

        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /**
     * Builds the Tags navigation button shown at slot 45.
     */
    public static ItemStack buildTagsButton() {
        ItemStack stack = new ItemStack(Items.NAME_TAG);
        stack.set(DataComponents.CUSTOM_NAME,
                ChatBridge.format("&6Open Tags Menu"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                ChatBridge.format("&7Click to open the &e/tags&7 GUI and pick a cosmetic tag.")
        )));
        return stack;
    }

    /**
     * Builds an inert filler pane.
     */
    public static ItemStack buildFiller() {
        ItemStack stack = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        // A single space as the name makes the tooltip show a blank title.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        return stack;
    }
}
