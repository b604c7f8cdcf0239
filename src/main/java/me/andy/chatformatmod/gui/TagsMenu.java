package me.andy.chatformatmod.gui;

import java.util.List;

import me.andy.chatformatmod.config.MessagesConfig;
import me.andy.chatformatmod.config.MessagesManager;
import me.andy.chatformatmod.config.TagDefinition;
import me.andy.chatformatmod.manager.TagManager;
import me.andy.chatformatmod.util.ChatBridge;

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
 * Custom container menu for the tags GUI.
 *
 * GUI slots are protected from player interaction; clicks on them
 * activate or clear tags instead.
 */
public class TagsMenu extends AbstractContainerMenu {

    private static final int ROWS = 3;
    /**
     * Must equal the 27 slots of GENERIC_9x3 and the container built by TagsGui.
     */
    public static final int SIZE = ROWS * 9; // 27

    private final SimpleContainer        container;
    private final ServerPlayer           viewer;
    private final List<TagDefinition>    available;
    private final TagManager             tagManager;
    private final MessagesManager        mm;

    // ------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------

    public TagsMenu(int syncId, Inventory playerInventory,
                    SimpleContainer container,
                    ServerPlayer viewer,
                    List<TagDefinition> available,
                    TagManager tagManager,
                    MessagesManager mm) {
        // MenuType.GENERIC_9x3 is the 3-row chest inventory type
        super(MenuType.GENERIC_9x3, syncId);
        this.container = container;
        this.viewer    = viewer;
        // Slot n maps to available.get(n - 1), the same list TagsGui used to fill the slots.
        this.available = available;
        this.tagManager = tagManager;
        this.mm        = mm;

        checkContainerSize(container, SIZE);

        // ---- GUI slots (0-26) ----
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int guiSlot = row * 9 + col;
                // x,y values are placeholders - the client draws the GUI background
                addSlot(new Slot(container, guiSlot, col * 18, row * 18) {
                    @Override public boolean mayPickup(Player p) { return false; }
                    @Override public boolean mayPlace(ItemStack s) { return false; }
                });
            }
        }

        // ---- Player inventory (3 rows x 9) ----
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 27–53 are the main inventory and 54–62 the hotbar.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, col * 18, 68 + row * 18));
            }
        }
        // ---- Hotbar ----
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, col * 18, 126));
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
        if (slotIndex >= 0 && slotIndex < SIZE && actionType == ContainerInput.PICKUP) {
            handleGuiClick(slotIndex, button);
        } else {
            // Let the default handler deal with player-inventory slots / other action types
            super.clicked(slotIndex, button, actionType, player);
        }
    }

    /**
     * The button is ignored; left and right clicks behave the same.
     */
    private void handleGuiClick(int slotIndex, int button) {
        MessagesConfig msgs = mm.get();

        // Slot 0 = remove active tag
        if (slotIndex == 0) {
            // Runs and sends the message even when no tag is active.
            tagManager.clearTag(viewer.getUUID());
            viewer.sendSystemMessage(ChatBridge.format(msgs.tagsDeactivated));
            viewer.closeContainer();
            return;
        }

        // Slots 1 to N = individual tags
        int tagIndex = slotIndex - 1;
        // Empty slots after the last tag do nothing and leave the menu open.
        if (tagIndex < 0 || tagIndex >= available.size()) return;

        TagDefinition tag = available.get(tagIndex);
        String currentActive = tagManager.getActiveTagId(viewer.getUUID());

        // currentActive may be null; the equals call then returns false and the tag is activated.
        if (tag.id.equals(currentActive)) {
            // Toggle off
            tagManager.clearTag(viewer.getUUID());
            viewer.sendSystemMessage(ChatBridge.format(msgs.tagsDeactivated));
        } else {
            // Activate this tag
            tagManager.setActiveTag(viewer.getUUID(), tag.id);
            viewer.sendSystemMessage(ChatBridge.format(
                msgs.tagsActivated.replace("%tag%", tag.display)));
        }
        // Closing after each change avoids showing a stale active marker.
        viewer.closeContainer();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // No items to shift - block all QUICK_MOVE
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true; // no distance restrictions for GUI
    }
}
