package me.andy.chatformatmod.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields are public and mutable, but the with* methods never change this instance. Each
 * returns a new copy, so a caller has to store the result (for example with the store's put) or
 * the change is lost.
 */
public class PlayerFormatData {

    /**
     * Current nickname. Null = no nickname.
     * <p>May contain &-colour codes.</p>
     */
    public String nickname;

    /** Active tag ID. */
    public String activeTagId;

    /**
     * Custom profile field values keyed by field ID.
     * e.g. {@code { "bio": "I love PvP", "clan": "Diamond" }}
     */
    public Map<String, String> profileFields = new HashMap<>();

    public PlayerFormatData() {}

    public PlayerFormatData withNickname(String nickname) {
        PlayerFormatData copy = copy();
        copy.nickname = nickname;
        return copy;
    }

    public PlayerFormatData withActiveTagId(String activeTagId) {
        PlayerFormatData copy = copy();
        copy.activeTagId = activeTagId;
        return copy;
    }

    /**
     * Returns a copy with the given profile field set or removed.
     * Passing null or blank deletes the key; passing a string sets it.
     */
    public PlayerFormatData withProfileField(String fieldId, String value) {
        PlayerFormatData copy = copy();
        // Blank counts as absent. A value of "   " removes the key instead of storing spaces.
        if (value == null || value.isBlank()) {
            copy.profileFields.remove(fieldId);
        } else {
            copy.profileFields.put(fieldId, value);
        }
        return copy;
    }

    private PlayerFormatData copy() {
        PlayerFormatData d = new PlayerFormatData();
        d.nickname      = this.nickname;
        d.activeTagId   = this.activeTagId;
        // The map is copied, so changing profile fields on the copy never reaches the original.
        // Nickname and tag are immutable strings and can be shared.
        d.profileFields = new HashMap<>(this.profileFields);
        return d;
    }
}
