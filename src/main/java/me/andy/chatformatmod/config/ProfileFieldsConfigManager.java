/*
 * Reads profile field definitions from profile_fields.yml into ProfileField objects, offers lookup
 * by id and writes them back. load rebuilds the list from the "fields" entries. Unlike the rank
 * and style managers, it adds no fallback entry. An empty or missing list leaves getFields empty,
 * and getField returns null for every id.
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
 * Loads and caches profile_fields.yml from
 * config/chatformatmod/profile_fields.yml.
 */
public class ProfileFieldsConfigManager {

    private static final String DEFAULT_RESOURCE = "profile_fields.yml";

    private final File yamlFile;
    private List<ProfileField> fields = new ArrayList<>();

    public ProfileFieldsConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("profile_fields.yml").toFile();
    }

    @SuppressWarnings("unchecked")
    public void load() {
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);
        fields = new ArrayList<>();

        for (Object obj : YamlHelper.getList(raw, "fields")) {
            // Non-map entries are skipped, and a map without an id gets "unnamed".
            if (!(obj instanceof Map<?, ?> m)) continue;
            Map<String, Object> def = (Map<String, Object>) m;
            ProfileField field = new ProfileField();
            field.id          = YamlHelper.getString(def, "id",           "unnamed");
            // Defaults to the id just read, so a field with only id "team" shows "team" as its
            // label.
            field.displayName = YamlHelper.getString(def, "display_name", field.id);
            field.permission  = YamlHelper.getString(def, "permission",   "");
            field.options     = new ArrayList<>();
            // Null option entries are dropped and the others are kept as their toString. No
            // options leaves an empty list, which ProfileField.isFreeText treats as free text.
            for (Object opt : YamlHelper.getList(def, "options")) {
                if (opt != null) field.options.add(opt.toString());
            }
            fields.add(field);
        }

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded profile_fields.yml ({} fields).", fields.size());
    }

    public List<ProfileField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    /** Returns the {@link ProfileField} with the given id, or {@code null} if not found. */
    public ProfileField getField(String id) {
        // Scans linearly in file order, so with duplicate ids the first match wins.
        if (id == null) return null;
        for (ProfileField f : fields) {
            if (id.equals(f.id)) return f;
        }
        return null;
    }

    public void save() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ProfileField f : fields) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id",           f.id);
            m.put("display_name", f.displayName);
            m.put("permission",   f.permission);
            m.put("options",      f.options);
            list.add(m);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("fields", list);
        YamlHelper.save(yamlFile, root);
    }
}
