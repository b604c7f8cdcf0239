package me.andy.chatformatmod.gui;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks players who clicked a free-text profile field and are expected to
 * type the new value directly in chat.
 */
public final class PendingProfileInput {

    /**
     * One pending entry per viewer; a second set() replaces the first. The concurrent map allows
     * GUI clicks and chat handling on different threads.
     */
    private static final ConcurrentHashMap<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    private PendingProfileInput() {}

    /**
     * @param fieldId    the {@link me.andy.chatformatmod.config.ProfileField#id} being edited
     * @param targetUuid the UUID of the player whose profile is being edited
     */
    public record Pending(String fieldId, UUID targetUuid) {}

    // ------------------------------------------------------------------
    // UUID-keyed API
    // ------------------------------------------------------------------

    public static void set(UUID viewerUuid, String fieldId, UUID targetUuid) {
        PENDING.put(viewerUuid, new Pending(fieldId, targetUuid));
    }

    /**
     * Removes and returns the entry, or null if there was none, so a pending input is handled at
     * most once.
     */
    public static Pending consume(UUID viewerUuid) {
        return PENDING.remove(viewerUuid);
    }

    public static boolean hasPending(UUID viewerUuid) {
        return PENDING.containsKey(viewerUuid);
    }

    public static void clear(UUID viewerUuid) {
        PENDING.remove(viewerUuid);
    }
}
