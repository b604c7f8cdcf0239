// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.inventory;

/** A chest menu of the given number of rows. */
public record MenuType<T extends AbstractContainerMenu>(int rows) {
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>(3);
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(6);
}
