package me.andy.chatformatmod.event;

import net.minecraft.network.chat.MutableComponent;

/**
 * Thread-local carrier for the formatted hover segment produced by the
 * hover-marker split in {@link ChatDecoratorHandler}.
 *
 * <p>{@link #clear()} is called before each new render to avoid cross-contamination.</p>
 */
public final class HoverMarkerState {

    private HoverMarkerState() {}

    /**
     * There is one slot per thread, so the reader must run on the same thread that called
     * setComponent.
     */
    private static final ThreadLocal<MutableComponent> STATE = new ThreadLocal<>();

    /** Stores the formatted hover segment. */
    public static void setComponent(MutableComponent nameComponent) {
        STATE.set(nameComponent);
    }

    /** True if a hover segment is stored. */
    public static boolean isSet() {
        return STATE.get() != null;
    }

    /** Returns the stored component and clears the state slot. */
    public static MutableComponent consume() {
        // Returns null if nothing is set, and a second consume also returns null.
        MutableComponent c = STATE.get();
        STATE.remove();
        return c;
    }

    /** Clears state without consuming. */
    public static void clear() {
        STATE.remove();
    }
}
