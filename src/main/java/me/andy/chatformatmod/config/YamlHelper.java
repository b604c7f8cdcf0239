/*
 * Turns the YAML config files into plain maps and writes such maps back out, always as UTF-8. The
 * config managers call load first, which creates a missing file from the bundled default resource,
 * and then pull typed values out with getList, getString and getBoolean, each of which takes a
 * fallback. Read and write failures are logged and never thrown, so a broken file costs only its
 * settings. save writes a whole map back to a file in block style.
 */
package me.andy.chatformatmod.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.andy.chatformatmod.ChatFormatMod;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes the YAML config files (UTF-8) for the config managers.
 */
public final class YamlHelper {

    private YamlHelper() {}

    /**
     * Returns the file's top-level map. A missing file is first written from the bundled default
     * resource of the given name. An unreadable file gives an empty map, so every key falls back to
     * the caller's default.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> load(File file, String defaultResource) {
        // A missing file is first created from the bundled resource, so that admins get a complete
        // file to edit; if the resource is absent, nothing is written.
        if (!file.exists()) {
            try (InputStream in = YamlHelper.class.getClassLoader().getResourceAsStream(defaultResource)) {
                if (in != null) Files.copy(in, file.toPath());
            } catch (IOException e) {
                ChatFormatMod.LOGGER.error("[ChatFormatMod] Could not write default {}", file.getName(), e);
            }
        }
        // This is still true if there was no resource or the copy failed, and then every key takes
        // the caller's default.
        if (!file.exists()) return new LinkedHashMap<>();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            // An empty file loads as null and a file whose top level is a list or a scalar is not
            // a map; both give an empty map instead of a cast error.
            return root instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>();
        } catch (Exception e) {
            ChatFormatMod.LOGGER.error("[ChatFormatMod] Could not read {}", file.getName(), e);
            return new LinkedHashMap<>();
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getList(Map<String, Object> map, String key) {
        // Any value that is not a list, including a missing key, gives an immutable empty list, so
        // callers can always loop over the result.
        return map.get(key) instanceof List<?> list ? (List<Object>) list : List.of();
    }

    public static String getString(Map<String, Object> map, String key, String def) {
        Object value = map.get(key);
        // toString lets a number or boolean stand as text, so a key holding 5 gives "5".
        return value != null ? value.toString() : def;
    }

    public static boolean getBoolean(Map<String, Object> map, String key, boolean def) {
        Object value = map.get(key);
        // Boolean.parseBoolean treats anything but "true" in any letter case as false, so a value
        // of 1 gives false and not the default.
        return value != null ? Boolean.parseBoolean(value.toString()) : def;
    }

    public static void save(File file, Map<String, Object> root) {
        DumperOptions options = new DumperOptions();
        // Block style writes nested maps and lists one entry per line, rather than in inline
        // brackets.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            // The writer truncates the file first, so the file holds only what is in root.
            new Yaml(options).dump(root, writer);
        } catch (IOException e) {
            ChatFormatMod.LOGGER.error("[ChatFormatMod] Could not save {}", file.getName(), e);
        }
    }
}
