/*
 * Loads chat format styles from formats.yml into FormatStyle objects, cleaning each format string
 * as it is read, and can write the list back. load rebuilds the list from the "styles" entries and
 * normalises every format. It then appends a "default" style with an empty permission when no
 * style has a blank one. getStyles hands out a read-only view, and save writes id, permission and
 * format for each style. The list starts empty until load runs.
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
 * Loads and caches formats.yml from config/chatformatmod/formats.yml.
 */
public class FormatsConfigManager {

    private static final String DEFAULT_RESOURCE = "formats.yml";

    private final File yamlFile;
    private List<FormatStyle> styles = new ArrayList<>();

    public FormatsConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("formats.yml").toFile();
    }

    @SuppressWarnings("unchecked")
    public void load() {
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);

        styles = new ArrayList<>();
        for (Object obj : YamlHelper.getList(raw, "styles")) {
            if (!(obj instanceof Map<?, ?> m)) continue;
            Map<String, Object> def = (Map<String, Object>) m;
            FormatStyle style = new FormatStyle();
            style.id         = YamlHelper.getString(def, "id",         "unnamed");
            style.permission = YamlHelper.getString(def, "permission", "");
            // A missing format key falls back to "%displayname% %message%", and that fallback
            // still passes through normalizeFormat.
            style.format     = normalizeFormat(YamlHelper.getString(def, "format", "%displayname% %message%"));
            styles.add(style);
        }

        // Ensure a fallback with an empty permission is present
        if (styles.isEmpty() || styles.stream().noneMatch(s -> s.permission == null || s.permission.isBlank())) {
            // Only reached when no style has a blank permission. The fallback is appended last, so
            // a file whose styles all carry permissions loads with one more style than it lists,
            // and the log count includes it.
            styles.add(new FormatStyle(
                "default",
                "",
                "%displayname% %tag% &7\u00bb&r %message%"
            ));
        }

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded formats.yml ({} styles).", styles.size());
    }

    /**
     * Normalises a format string read from YAML so that:
     *  - A mis-encoded hover marker is replaced by the proper one
     *  - Multiple consecutive spaces are collapsed to one
     */
    private static String normalizeFormat(String format) {
        // Example: "  %displayname%   %message% " collapses to " %displayname% %message% " and is
        // then trimmed to "%displayname% %message%". Before that, the fixed sequence in the first
        // replace becomes the same marker that MainConfigManager uses as its hoverMarker default.
        if (format == null) return "%displayname% %message%";
        return format
                .replace("&\u251c\u2556", "&\u00f6")   // repair mis-encoded hover marker
                .replaceAll("  +", " ") // collapse double+ spaces
                .trim();
    }

    public List<FormatStyle> getStyles() {
        return Collections.unmodifiableList(styles);
    }

    /**
     * Persists the normalised formats and any appended default style, so the saved file can differ
     * from what was loaded.
     */
    public void save() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (FormatStyle s : styles) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id",         s.id);
            m.put("permission", s.permission);
            m.put("format",     s.format);
            list.add(m);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("styles", list);
        YamlHelper.save(yamlFile, root);
    }
}
