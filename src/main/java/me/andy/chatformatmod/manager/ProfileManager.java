/*
 * Reads and writes each player's profile fields, keyed by field id, through the player data store.
 * Writes build a new data object with withProfileField and put it back instead of editing the map.
 * Clearing a field is the same as setting it to null.
 */
package me.andy.chatformatmod.manager;

import java.util.Map;
import java.util.UUID;

import me.andy.chatformatmod.config.ProfileFieldsConfigManager;
import me.andy.chatformatmod.data.PlayerFormatData;
import me.andy.chatformatmod.data.PlayerFormatDataStore;

import org.jetbrains.annotations.Nullable;

public class ProfileManager {

    private final PlayerFormatDataStore store;
    private final ProfileFieldsConfigManager fieldsConfig;

    public ProfileManager(PlayerFormatDataStore store, ProfileFieldsConfigManager fieldsConfig) {
        this.store = store;
        this.fieldsConfig = fieldsConfig;
    }

    /**
     * Returns null when the player has no value stored under fieldId.
     */
    @Nullable
    public String getField(UUID uuid, String fieldId) {
        Map<String, String> fields = store.get(uuid).profileFields;
        return fields.get(fieldId);
    }

    public Map<String, String> getAllFields(UUID uuid) {
        return store.get(uuid).profileFields;
    }

    public void setField(UUID uuid, String fieldId, @Nullable String value) {
        PlayerFormatData data = store.get(uuid);
        store.put(uuid, data.withProfileField(fieldId, value));
    }

    public void clearField(UUID uuid, String fieldId) {
        setField(uuid, fieldId, null);
    }
}
