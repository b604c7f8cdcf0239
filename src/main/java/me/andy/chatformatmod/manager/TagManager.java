/*
 * Keeps each player's active tag id in the data store and resolves it against the tag
 * configuration for display or definition lookup. Writes replace the stored data through
 * withActiveTagId.
 */
package me.andy.chatformatmod.manager;

import java.util.UUID;

import me.andy.chatformatmod.config.TagDefinition;
import me.andy.chatformatmod.config.TagsConfigManager;
import me.andy.chatformatmod.data.PlayerFormatData;
import me.andy.chatformatmod.data.PlayerFormatDataStore;

import org.jetbrains.annotations.Nullable;

public class TagManager {

    private final PlayerFormatDataStore store;
    private final TagsConfigManager tagsConfig;

    public TagManager(PlayerFormatDataStore store, TagsConfigManager tagsConfig) {
        this.store = store;
        this.tagsConfig = tagsConfig;
    }

    @Nullable
    public String getActiveTagId(UUID uuid) {
        return store.get(uuid).activeTagId;
    }

    /**
     * Returns an empty string when no tag is set, which lets the chat formatter drop %tag%
     * cleanly. Otherwise the result comes straight from the tag config.
     */
    public String getActiveTagDisplay(UUID uuid) {
        String id = getActiveTagId(uuid);
        if (id == null) return "";
        return tagsConfig.getTagDisplay(id);
    }

    @Nullable
    public TagDefinition getActiveTag(UUID uuid) {
        String id = getActiveTagId(uuid);
        return id != null ? tagsConfig.getTag(id) : null;
    }

    /** Sets active tag; passing null or blank clears the tag. */
    public void setActiveTag(UUID uuid, @Nullable String tagId) {
        PlayerFormatData data = store.get(uuid);
        // Blank ids become null, so getActiveTagId never yields a blank id from this path. Getters
        // then treat the player as tagless and skip the config lookup.
        String resolvedId = (tagId == null || tagId.isBlank()) ? null : tagId;
        store.put(uuid, data.withActiveTagId(resolvedId));
    }

    public void clearTag(UUID uuid) {
        setActiveTag(uuid, null);
    }
}
