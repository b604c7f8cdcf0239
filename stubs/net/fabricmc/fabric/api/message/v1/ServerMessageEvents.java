// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    /** A chat message is broadcast only if every listener allows it; the first refusal ends the call. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(listeners -> (message, sender, params) -> {
        for (AllowChatMessage listener : listeners) {
            if (!listener.allowChatMessage(message, sender, params)) return false;
        }
        return true;
    });

    private ServerMessageEvents() {}

    /** params names the chat type; the stand-in sends plain chat only. */
    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(Component message, ServerPlayer sender, String params);
    }
}
