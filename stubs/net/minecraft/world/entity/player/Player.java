// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Player {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
