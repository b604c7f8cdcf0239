/*
 * Reads tag definitions from tags.yml into TagDefinition objects, offers lookups by id and writes
 * them back. load rebuilds the list from the "tags" entries and adds no fallback tag. getTags
 * gives a read-only view. getTag returns the definition or null, and getTagDisplay returns only
 * its display text. save writes the same four keys that load reads.
 */
package me.andy.chatformatmod.config;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.chatformatmod.ChatFormatMod;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads and caches tags.yml from config/chatformatmod/tags.yml.
 */
public class TagsConfigManager {

    private static final String DEFAULT_RESOURCE = "tags.yml";

    private final File yamlFile;
    /**
     * Replaced on every load, so views returned earlier by getTags still show the old list.
     */
    private List<TagDefinition> tags = new ArrayList<>();

    public TagsConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("tags.yml").toFile();
    }

    public void load() {
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);
        tags = new ArrayList<>();

        for (Object obj : YamlHelper.getList(raw, "tags")) {
            // Non-map entries are skipped. A missing id becomes "unnamed", and other missing keys
            // become empty strings.
            if (!(obj instanceof Map<?, ?> m)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> def = (Map<String, Object>) m;
            TagDefinition tag = new TagDefinition();
            tag.id          = YamlHelper.getString(def, "id",          "unnamed");
            tag.permission  = YamlHelper.getString(def, "permission",  "");
            tag.display     = YamlHelper.getString(def, "display",     "");
            tag.description = YamlHelper.getString(def, "description", "");
            tags.add(tag);
        }

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded tags.yml ({} tags).", tags.size());
    }

    public List<TagDefinition> getTags() {
        return Collections.unmodifiableList(tags);
    }

    /** Returns the display string for the given tag id, or an empty string if not found. */
    public String getTagDisplay(String tagId) {
        // Also returns "" for a null id or a null display, so these cases look the same as a tag
        // whose display is blank. Use getTag when the difference matters.
        if (tagId == null) return "";
        for (TagDefinition t : tags) {
            if (tagId.equals(t.id)) return t.display != null ? t.display : "";
        }
        return "";
    }

    /** Returns the {@link TagDefinition} for the given id, or {@code null} if not found. */
    public TagDefinition getTag(String tagId) {
        // Scans in file order, so when ids repeat the first match wins.
        if (tagId == null) return null;
        for (TagDefinition t : tags) {
            if (tagId.equals(t.id)) return t;
        }
        return null;
    }

    public void save() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (TagDefinition t : tags) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id",          t.id);
            m.put("permission",  t.permission);
            m.put("display",     t.display);
            m.put("description", t.description);
            list.add(m);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("tags", list);
        YamlHelper.save(yamlFile, root);
    }
}
