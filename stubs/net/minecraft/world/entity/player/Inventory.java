// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** A player's 36 main and hotbar slots. */
public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }
}
