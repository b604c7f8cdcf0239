// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * An online player. What the player's client would receive, messages and menus, is kept in
 * {@link #messages} and printed on the server's output.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerLevel level;
    public final List<Component> messages = new ArrayList<>();
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(name, uuid);
        this.server = server;
        this.level = new ServerLevel(server);
    }

    public ServerLevel level() {
        return level;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        print(MinecraftServer.describe(message));
    }

    /** The player's op level comes from the server's op list. */
    public CommandSourceStack createCommandSourceStack() {
        String name = getName().getString();
        return new CommandSourceStack(server, this, name, server.getPlayerList().getOpLevel(name));
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        AbstractContainerMenu menu = provider.createMenu(++containerCounter, getInventory(), this);
        containerMenu = menu;
        print("opened menu \"" + provider.getDisplayName().getString() + "\" (" + menu.getType().rows() + " rows)");
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i).container != getInventory()) printSlot(i, menu.slots.get(i).getItem());
        }
        menu.setSlotListener(this::printSlot);
        return OptionalInt.of(menu.containerId);
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu = null;
        print("menu closed");
    }

    /** A left (button 0) or right (button 1) click on a slot of the open menu. */
    public void clickSlot(int slot, int button) {
        if (containerMenu == null) {
            print("no menu open");
            return;
        }
        containerMenu.clicked(slot, button, ContainerInput.PICKUP, this);
    }

    private void printSlot(int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        StringBuilder line = new StringBuilder("  slot " + slot + ": " + stack.getItem().id());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) line.append(" \"").append(name.getString()).append('"');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lore.lines().forEach(l -> line.append(" | ").append(l.getString()));
        print(line.toString());
    }

    private void print(String line) {
        server.print("[" + getName().getString() + "] " + line);
    }
}
