/*
 * Fills a MessagesConfig from messages.yml by reflection and can write it back. load starts from a
 * fresh MessagesConfig holding its built-in defaults and overwrites each instance field whose
 * snake_case key is present. It then copies a default into any field still null. get loads on
 * first use, and save writes the current config's fields under the same keys. save reads from
 * config, so call load or get first.
 */
package me.andy.chatformatmod.config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.chatformatmod.ChatFormatMod;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads and caches messages.yml from config/chatformatmod/.
 * Every field is pre-populated with English defaults so missing keys
 * still have a message.
 */
public class MessagesManager {

    private static final String DEFAULT_RESOURCE = "chatformatmod_messages.yml";

    private final File yamlFile;
    /**
     * Null until load runs; get triggers the first load when needed.
     */
    private MessagesConfig config;

    public MessagesManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("messages.yml").toFile();
    }

    public void load() {
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);
        config = new MessagesConfig();

        for (Field field : MessagesConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            // Example: nickNoPermColors becomes nick_no_perm_colors.
            String key = camelToSnake(field.getName());
            Object value = raw.get(key);
            // An absent key leaves the built-in default in place. A present value of any YAML type
            // is stored through toString, so a number 5 becomes "5" in a String field.
            if (value != null) {
                try {
                    if (field.getType() == String.class) {
                        field.set(config, value.toString());
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(config, Boolean.parseBoolean(value.toString()));
                    }
                } catch (IllegalAccessException e) {
                    ChatFormatMod.LOGGER.warn("[ChatFormatMod] Could not set messages field {}", field.getName());
                }
            }
        }

        // Apply hard-coded defaults for any null fields (safety net)
        MessagesConfig defaults = new MessagesConfig();
        // Compares against a freshly built MessagesConfig, so a field is restored only when its
        // initialiser gives a non-null value.
        for (Field field : MessagesConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            try {
                if (field.get(config) == null && field.get(defaults) != null) {
                    field.set(config, field.get(defaults));
                }
            } catch (IllegalAccessException ignored) {}
        }

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded messages.yml.");
    }

    public void save() {
        Map<String, Object> root = new LinkedHashMap<>();
        for (Field field : MessagesConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            try {
                root.put(camelToSnake(field.getName()), field.get(config));
            } catch (IllegalAccessException ignored) {}
        }
        YamlHelper.save(yamlFile, root);
    }

    public MessagesConfig get() {
        if (config == null) load();
        return config;
    }

    /** Converts a camelCase field name to snake_case used in YAML keys. */
    private static String camelToSnake(String s) {
        // Each capital letter gets an underscore before it, and then the whole name is
        // lower-cased. A name starting with a capital would therefore start with an underscore.
        return s.replaceAll("([A-Z])", "_$1").toLowerCase();
    }
}
