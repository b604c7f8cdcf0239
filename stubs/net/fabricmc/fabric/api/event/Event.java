// Stand-in for Fabric API (the host, not rebuilt here): the members the mod uses and the stand-in server fires.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** Listeners called in registration order through the invoker. */
public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();

    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Phases are kept in registration order; the stand-in has no other ordering. */
    public void register(Identifier phase, T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** A fresh game: every event without listeners. */
    public static void clearAll() {
        for (Event<?> event : ALL) event.listeners.clear();
    }
}
