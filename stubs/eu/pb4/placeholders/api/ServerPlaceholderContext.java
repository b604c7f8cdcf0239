// Stand-in for the placeholder API (not served by any reachable registry): the members the mod and the stand-in console use.
package eu.pb4.placeholders.api;

import net.minecraft.server.level.ServerPlayer;

public record ServerPlaceholderContext(ServerPlayer serverPlayer) implements PlaceholderContext {}
