// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.inventory;

/** The kind of a click in a menu. */
public enum ContainerInput {
    PICKUP, QUICK_MOVE
}
