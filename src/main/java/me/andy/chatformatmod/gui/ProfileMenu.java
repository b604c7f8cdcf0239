/*
 * Backs the 54-slot profile chest opened by ProfileGui. It locks every GUI slot and turns PICKUP
 * clicks on them into actions instead of item moves. Slot 45 closes the menu and opens the tags
 * GUI with permission-filtered tags. A field slot either records a pending chat input through
 * PendingProfileInput for free-text fields, or cycles the target's stored value through the
 * field's options. The container built by ProfileGui is shared and edited in place, and
 * broadcastChanges sends the new item to the client.
 */
package me.andy.chatformatmod.gui;

import java.util.List;
import java.util.stream.Collectors;

import me.andy.chatformatmod.config.MessagesConfig;
import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.ProfileField;
import me.andy.chatformatmod.config.ProfileFieldsConfigManager;
import me.andy.chatformatmod.config.TagDefinition;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.manager.ProfileManager;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Custom container menu for the player profile GUI.
 *
 * Handles field cycling on click instead of letting items be moved.
 */
public class ProfileMenu extends AbstractContainerMenu {

    public static final int ROWS = 6;
    public static final int SIZE = ROWS * 9; // 54

    /**
     * Slots 0-44 hold field papers, so at most 45 fields are shown, and any click at or above this
     * index never reaches field handling.
     */
    public static final int TAGS_SLOT = 45;

    private final SimpleContainer         container;
    private final ServerPlayer            viewer;
    private final ServerPlayer            target;
    private final ProfileManager          profileManager;
    private final ProfileFieldsConfigManager profileFieldsConfig;
    private final TagManager              tagManager;
    private final TagsConfigManager       tagsConfig;
    private final MessagesManager         mm;
    private final boolean                 readOnly;
    private final List<ProfileField>      fields;

    public ProfileMenu(int syncId, Inventory playerInventory,
                       SimpleContainer container,
                       ServerPlayer viewer,
                       ServerPlayer target,
                       ProfileManager profileManager,
                       ProfileFieldsConfigManager profileFieldsConfig,
                       TagManager tagManager,
                       TagsConfigManager tagsConfig,
                       MessagesManager mm,
                       boolean readOnly) {
        super(MenuType.GENERIC_9x6, syncId);
        this.container           = container;
        this.viewer              = viewer;
        this.target              = target;
        this.profileManager      = profileManager;
        this.profileFieldsConfig = profileFieldsConfig;
        this.tagManager          = tagManager;
        this.tagsConfig          = tagsConfig;
        this.mm                  = mm;
        this.readOnly            = readOnly;
        this.fields              = profileFieldsConfig.getFields();

        // Fails fast if the container ProfileGui built has fewer than 54 slots.
        checkContainerSize(container, SIZE);

        // Container slots (0-53)
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int guiSlot = row * 9 + col;
                // Blocking pickup and placement keeps actions passed to the default handler, such
                // as shift-clicks, from taking or inserting items in the GUI area.
                addSlot(new Slot(container, guiSlot, col * 18, row * 18) {
                    @Override public boolean mayPickup(Player p) { return false; }
                    @Override public boolean mayPlace(ItemStack s) { return false; }
                });
            }
        }

        // Player inventory (3 rows x 9): y=122+
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use inventory indices 9-35, for example row 1, column 2 maps
                // to 20. They become menu slots 54-80, after the 54 GUI slots, which is why
                // clicked treats indices below SIZE as GUI slots.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, col * 18, 122 + row * 18));
            }
        }
        // Hotbar: y=180
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 become menu slots 81-89.
            addSlot(new Slot(playerInventory, col, col * 18, 180));
        }
    }

    // ------------------------------------------------------------------
    // Click handling
    // ------------------------------------------------------------------

    /**
     * PICKUP clicks on GUI slots are handled here; everything else goes to the default handler.
     */
    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player player) {
        // Negative indices, such as clicks outside the window, and all non-PICKUP actions fall
        // through to the default handler.
        if (slotIndex >= 0 && slotIndex < SIZE && actionType == ContainerInput.PICKUP) {
            handleGuiClick(slotIndex, button);
        } else {
            super.clicked(slotIndex, button, actionType, player);
        }
    }

    private void handleGuiClick(int slotIndex, int button) {
        MessagesConfig msgs = mm.get();

        // Tags button
        if (slotIndex == TAGS_SLOT) {
            // This menu is closed before TagsGui.open, so the tags menu takes its place.
            viewer.closeContainer();
            List<TagDefinition> available = tagsConfig.getTags().stream()
                .filter(t -> t.permission.isBlank()
                    || Permissions.check(viewer.createCommandSourceStack(), t.permission, false))
                .collect(Collectors.toList());
            TagsGui.open(viewer, available, tagManager, mm);
            return;
        }

        // The tags button is handled before the read-only check, so read-only viewers can still
        // open the tags menu.
        if (slotIndex >= TAGS_SLOT) return; // non-interactive filler / other elements
        if (slotIndex >= fields.size()) return; // index beyond configured fields
        if (readOnly) return;

        ProfileField field = fields.get(slotIndex);

        // Check permission
        if (!field.permission.isBlank()
                && !Permissions.check(viewer.createCommandSourceStack(), field.permission, false)) {
            viewer.sendSystemMessage(ChatBridge.format(
                msgs.profileNoPermField.replace("%field%", field.displayName)));
            return;
        }

        // The value is null when the field is unset.
        String current = profileManager.getField(target.getUUID(), field.id);

        if (field.isFreeText()) {
            // Free-text: prompt in chat
            PendingProfileInput.set(viewer.getUUID(), field.id, target.getUUID());
            viewer.closeContainer();
            viewer.sendSystemMessage(ChatBridge.format(
                "&eType the new value for &b" + field.displayName + "&e in chat, or type &ccancel&e to abort:"));
            return;
        }

        // Options-based: cycle through options + "clear"
        // null represents the "clear" option (not set)
        List<String> options = field.options;
        // A stored value that is no longer among the options also gives -1 from indexOf, so it is
        // treated as unset and the next left-click picks the first option.
        int currentIndex = (current == null) ? -1 : options.indexOf(current);

        // Cycling order: null (clear) -> opt[0] -> opt[1] -> ... -> opt[N-1] -> null
        // Ring position 0 = not set, 1..N = options
        int cycle = currentIndex + 1;
        int ringSize = options.size() + 1; // +1 for the null/clear entry
        if (button == 1) {
            // Adding ringSize keeps the modulo non-negative. With options [A, B, C], ringSize is
            // 4: from unset, cycle 0 becomes 3, giving C. Any button other than 1 steps forwards,
            // so from C, cycle 3 becomes 0, which clears the field.
            cycle = (cycle - 1 + ringSize) % ringSize; // right-click -> backwards
        } else {
            cycle = (cycle + 1) % ringSize; // left-click -> forwards
        }
        int nextIndex = cycle - 1; // back to options index or -1 for null

        String nextValue = (nextIndex < 0) ? null : options.get(nextIndex);
        profileManager.setField(target.getUUID(), field.id, nextValue);

        // Refresh the slot item
        container.setItem(slotIndex, ProfileGui.buildFieldItem(field, nextValue, true));
        broadcastChanges();

        // Uses the same "Not set" label as buildFieldItem, so the chat message matches the
        // refreshed item.
        String displayValue = (nextValue != null) ? nextValue : "&8Not set";
        viewer.sendSystemMessage(ChatBridge.format(
            msgs.profileFieldSet
                .replace("%field%", field.displayName)
                .replace("%value%", displayValue)));
    }

    // ------------------------------------------------------------------
    // AbstractContainerMenu required overrides
    // ------------------------------------------------------------------

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-clicks move nothing, in either the GUI or the player inventory.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu has no block or entity to stay near, so it stays open until it is closed.
        return true;
    }
}
