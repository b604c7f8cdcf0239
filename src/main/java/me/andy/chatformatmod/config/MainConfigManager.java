/*
 * Holds the main settings from chatformatmod.yml as public mutable fields and maps them to YAML
 * keys in both directions. load overwrites every field from the parsed map, using the same
 * defaults that the field initialisers carry. save writes the current field values under the same
 * keys. Adding a setting therefore needs matching lines in the initialiser, load and save. Until
 * load runs, the initialiser values apply.
 */
package me.andy.chatformatmod.config;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.chatformatmod.ChatFormatMod;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads and caches chatformatmod.yml from config/chatformatmod/.
 */
public class MainConfigManager {

    private static final String DEFAULT_RESOURCE = "chatformatmod.yml";

    private final File yamlFile;

    // ---- Toggles ----
    public boolean enabled                      = true;
    /**
     * The same sequence that FormatsConfigManager.normalizeFormat writes into format strings, so
     * formats and this default agree.
     */
    public String  hoverMarker                  = "&\u00f6";
    public boolean fallbackToChatMod            = true;
    public boolean useNicknameAsDisplayName     = true;

    // ---- Links ----
    public boolean linkDetectionEnabled         = true;
    public boolean linkShorten                  = true;
    public String  linkFormat                   = "&b&n%link%{Open links responsibly}";

    // ---- Join / Leave messages ----
    public String  joinedTheGame                = "&e%player% joined the game";
    /**
     * The first-join setting spans two keys. The text lives under joined_for_first_time_format,
     * while joined_for_first_time holds the on/off flag in joinedForFirstTimeEnabled.
     */
    public String  joinedForFirstTime           = "&e%player% joined the game for the first time!";
    public boolean joinedForFirstTimeEnabled    = true;
    public String  joinedAfterNameChange        = "&e%player% joined the game &7(name changed)";
    public String  leftTheGame                  = "&e%player% left the game";

    public MainConfigManager() {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("chatformatmod");
        dir.toFile().mkdirs();
        this.yamlFile = dir.resolve("chatformatmod.yml").toFile();
    }

    public void load() {
        // Every field below is reassigned, so values set in code before load are discarded. A key
        // absent from the map yields the literal default given here, which matches the field's
        // initialiser.
        Map<String, Object> raw = YamlHelper.load(yamlFile, DEFAULT_RESOURCE);

        enabled                   = YamlHelper.getBoolean(raw, "enabled", true);
        hoverMarker               = YamlHelper.getString(raw,  "hover_marker", "&\u00f6");
        fallbackToChatMod         = YamlHelper.getBoolean(raw, "fallback_to_chatmod", true);
        useNicknameAsDisplayName  = YamlHelper.getBoolean(raw, "use_nickname_as_display_name", true);
        linkDetectionEnabled      = YamlHelper.getBoolean(raw, "link_detection_enabled", true);
        linkShorten               = YamlHelper.getBoolean(raw, "link_shorten", true);
        linkFormat                = YamlHelper.getString(raw,  "link_format", "&b&n%link%{Open links responsibly}");
        joinedTheGame             = YamlHelper.getString(raw,  "joined_the_game", "&e%player% joined the game");
        // The flag and its text come from two related keys. Keep these two lines in step with the
        // matching pair in save.
        joinedForFirstTimeEnabled = YamlHelper.getBoolean(raw, "joined_for_first_time", true);
        joinedForFirstTime        = YamlHelper.getString(raw,  "joined_for_first_time_format", "&e%player% joined the game for the first time!");
        joinedAfterNameChange     = YamlHelper.getString(raw,  "joined_after_name_change", "&e%player% joined the game &7(name changed)");
        leftTheGame               = YamlHelper.getString(raw,  "left_the_game", "&e%player% left the game");

        ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded chatformatmod.yml (enabled={})", enabled);
    }

    public void save() {
        // LinkedHashMap iterates in insertion order, so this sequence is the key order handed to
        // YamlHelper.save.
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("enabled",                           enabled);
        root.put("hover_marker",                      hoverMarker);
        root.put("fallback_to_chatmod",               fallbackToChatMod);
        root.put("use_nickname_as_display_name",      useNicknameAsDisplayName);
        root.put("link_detection_enabled",            linkDetectionEnabled);
        root.put("link_shorten",                      linkShorten);
        root.put("link_format",                       linkFormat);
        root.put("joined_the_game",                   joinedTheGame);
        root.put("joined_after_name_change",          joinedAfterNameChange);
        // Writes the boolean flag, not the message text. The text goes under the _format key on
        // the next line.
        root.put("joined_for_first_time",             joinedForFirstTimeEnabled);
        root.put("joined_for_first_time_format",      joinedForFirstTime);
        root.put("left_the_game",                     leftTheGame);
        YamlHelper.save(yamlFile, root);
    }
}
