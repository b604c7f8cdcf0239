// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR                     = new Item("air");
    public static final Item PAPER                   = new Item("paper");
    public static final Item NAME_TAG                = new Item("name_tag");
    public static final Item STRING                  = new Item("string");
    public static final Item BARRIER                 = new Item("barrier");
    public static final Item GRAY_STAINED_GLASS_PANE = new Item("gray_stained_glass_pane");

    private Items() {}
}
