// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerCallback> SERVER_STARTING = create();
    public static final Event<ServerCallback> SERVER_STARTED  = create();
    public static final Event<ServerCallback> SERVER_STOPPING = create();

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerCallback {
        void onServer(MinecraftServer server);
    }

    private static Event<ServerCallback> create() {
        return new Event<>(listeners -> server -> {
            for (ServerCallback listener : listeners) listener.onServer(server);
        });
    }
}
