// Stand-in for the Minecraft server (the host, not rebuilt here): the members the mod and the stand-in console use.
package net.minecraft.world.level.storage;

/** A path inside the world folder; ROOT is the world folder itself. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
