// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSent = new ArrayList<>();
    private BiConsumer<Integer, ItemStack> slotListener = (slot, stack) -> {};

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        lastSent.add(slot.getItem());
        return slot;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    /**
     * The default click handling. Vanilla moves items between slots and the cursor here; the
     * stand-in has no cursor or items to move, so a click that reaches it changes nothing.
     */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {}

    public abstract ItemStack quickMoveStack(Player player, int slotIndex);

    public abstract boolean stillValid(Player player);

    /** Tells the listener (the viewing player) of each slot whose item changed since last time. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (now != lastSent.get(i)) {
                lastSent.set(i, now);
                slotListener.accept(i, now);
            }
        }
    }

    public void setSlotListener(BiConsumer<Integer, ItemStack> slotListener) {
        this.slotListener = slotListener;
    }
}
