/*
 * Reads the ranks list from custom_ranks.yml into CustomRank objects, keeps them in memory and
 * writes them back. The constructor fixes the file under the loader's config directory. load
 * rebuilds the list and makes sure one entry has a blank permission, getRanks exposes the list
 * read-only, and save writes the current list under the same four keys that load reads. The list
 * starts empty, so call load before getRanks.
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
 * Loads and caches custom_ranks.yml from
 * config/chatformatmod/custom_ranks.yml.
 */
public class CustomRanksConfigManager {

    private static final String DEFAULT_RESOURCE = "custom_ranks.yml";

    private final File yamlFile;
    /**
     * Replaced rather than cleared on each load, so views handed out earlier by getRanks keep
     * showing the previous list.
     */
    private List<CustomRank> ranks = new ArrayList<>();

    public CustomRanksConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("custom_ranks.yml").toFile();
    }

    public void load() {
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);
        ranks = new ArrayList<>();

        for (Object obj : YamlHelper.getList(raw, "ranks")) {
            // Entries that are not maps, such as a bare string, are skipped. A map without an id
            // gets "unnamed", and any other missing key becomes an empty string.
            if (!(obj instanceof Map<?, ?> m)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> def = (Map<String, Object>) m;
            CustomRank rank = new CustomRank();
            rank.id         = YamlHelper.getString(def, "id", "unnamed");
            rank.permission = YamlHelper.getString(def, "permission", "");
            rank.prefix     = YamlHelper.getString(def, "prefix", "");
            rank.suffix     = YamlHelper.getString(def, "suffix", "");
            ranks.add(rank);
        }

        // Example: ranks with permissions "vip" and "staff" gain a third "default" rank with empty
        // permission, prefix and suffix, appended last. If any rank already has a blank
        // permission, nothing is added.
        if (ranks.isEmpty() || ranks.stream().noneMatch(r -> r.permission == null || r.permission.isBlank())) {
            ranks.add(new CustomRank("default", "", "", ""));
        }

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded custom_ranks.yml ({} ranks).", ranks.size());
    }

    public List<CustomRank> getRanks() {
        return Collections.unmodifiableList(ranks);
    }

    /**
     * Writes the in-memory list, so a default rank appended by load is saved as a real entry.
     */
    public void save() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CustomRank r : ranks) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id",         r.id);
            m.put("permission", r.permission);
            m.put("prefix",     r.prefix);
            m.put("suffix",     r.suffix);
            list.add(m);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("ranks", list);
        YamlHelper.save(yamlFile, root);
    }
}
