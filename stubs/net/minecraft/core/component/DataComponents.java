// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<ItemLore>  LORE        = new DataComponentType<>("lore");

    private DataComponents() {}
}
