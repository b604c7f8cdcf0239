// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatDecorator;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Each decorator gets the message as the one before it left it. */
public final class ServerMessageDecoratorEvent {
    public static final Identifier CONTENT_PHASE = Identifier.fromNamespaceAndPath("fabric", "content");

    public static final Event<ChatDecorator> EVENT = new Event<>(listeners -> (sender, message) -> {
        Component decorated = message;
        for (ChatDecorator listener : listeners) decorated = listener.decorate(sender, decorated);
        return decorated;
    });

    private ServerMessageDecoratorEvent() {}
}
