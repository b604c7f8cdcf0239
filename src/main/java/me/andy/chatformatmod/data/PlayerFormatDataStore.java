package me.andy.chatformatmod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.andy.chatformatmod.ChatFormatMod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * In-memory store keyed by player UUID.
 * Persisted as JSON to {world}/chatformatmod_playerdata.json on save.
 *
 * <h3>Name-change persistence</h3>
 * A side-car map of player UUID → last known name is kept alongside the player data
 * and updated on join. When the stored name differs from the current one, the
 * join handler can select the "joined after changing name" style.
 *
 * <h3>Nickname uniqueness</h3>
 * {@link #isNicknameTaken(String, UUID)} checks whether any other player (other than the
 * one being edited) already has the same visible nickname. Colour and hex codes are
 * stripped before comparing, and the comparison is case-insensitive.
 *
 * <h3>File format</h3>
 * Data is written as {@code {"players":{...},"names":{...}}}.
 * If the file can't be parsed in that format, a plain {@code {uuid: playerData}} map
 * is tried instead.
 */
public class PlayerFormatDataStore {

    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();

    private final Map<UUID, PlayerFormatData> map = new ConcurrentHashMap<>();

    /**
     * Side-car map: UUID → last known player name.
     * Persisted in the same file. Never wiped on leave.
     */
    private final Map<UUID, String> lastKnownNames = new ConcurrentHashMap<>();

    private File dataFile;

    // -------------------------------------------------------------------------
    // Load / save
    // -------------------------------------------------------------------------

    public void load(MinecraftServer server) {
        dataFile = server.getWorldPath(LevelResource.ROOT)
                         .resolve("chatformatmod_playerdata.json").toFile();

        if (!dataFile.exists()) {
            ChatFormatMod.LOGGER.info("[ChatFormatMod] No player data file found — starting fresh.");
            return;
        }

        // Any exception from opening or parsing, including Gson's unchecked parse errors, goes to
        // the legacy reader, which reopens the file. Entries added before the failure stay in the
        // map.
        try (FileReader reader = new FileReader(dataFile)) {
            // Try the wrapper format first.
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // Gson ignores the UUID keys of a legacy file, so a file with neither section goes to
            // the legacy reader.
            if (root != null && !root.has("players") && !root.has("names")) throw new JsonParseException("legacy");
            // Gson returns null for an empty file. Nothing is then loaded and nothing is logged.
            DataWrapper wrapper = GSON.fromJson(root, DataWrapper.class);

            if (wrapper != null) {
                if (wrapper.players != null) {
                    wrapper.players.forEach((k, v) -> {
                        // Keys that aren't UUIDs are skipped one at a time, so one bad key doesn't
                        // drop the other entries.
                        try {
                            // An explicit null in the JSON leaves profileFields null, and copy()
                            // and withProfileField need a non-null map.
                            if (v.profileFields == null) v.profileFields = new HashMap<>();
                            map.put(UUID.fromString(k), v);
                        } catch (IllegalArgumentException ignored) {}
                    });
                }
                if (wrapper.names != null) {
                    wrapper.names.forEach((k, v) -> {
                        try { lastKnownNames.put(UUID.fromString(k), v); }
                        catch (IllegalArgumentException ignored) {}
                    });
                }
                ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded data for {} players.", map.size());
            }
        } catch (Exception ignored) {
            // Legacy: plain {uuid: playerData} map without the wrapper.
            tryLoadLegacy();
        }
    }

    private void tryLoadLegacy() {
        // load sets dataFile before calling this, so the guard only matters for other callers.
        if (dataFile == null || !dataFile.exists()) return;
        try (FileReader reader = new FileReader(dataFile)) {
            Type type =
                    new TypeToken<HashMap<String, PlayerFormatData>>(){}.getType();
            Map<String, PlayerFormatData> raw = GSON.fromJson(reader, type);
            if (raw != null) {
                raw.forEach((k, v) -> {
                    try {
                        if (v.profileFields == null) v.profileFields = new HashMap<>();
                        map.put(UUID.fromString(k), v);
                    } catch (IllegalArgumentException ignored) {}
                });
                ChatFormatMod.LOGGER.info("[ChatFormatMod] Loaded legacy player data for {} players.", map.size());
            }
        } catch (IOException | JsonParseException e) {
            ChatFormatMod.LOGGER.error("[ChatFormatMod] Failed to load player data.", e);
        }
    }

    public void save(MinecraftServer server) {
        // save works without a prior load as long as a server is passed. With neither a file nor a
        // server, nothing is written.
        if (dataFile == null) {
            if (server != null) {
                dataFile = server.getWorldPath(LevelResource.ROOT)
                                 .resolve("chatformatmod_playerdata.json").toFile();
            } else {
                return;
            }
        }

        // Iterating the concurrent maps is weakly consistent, so entries added during the snapshot
        // may or may not be included.
        DataWrapper wrapper = new DataWrapper();
        map.forEach((uuid, data) -> wrapper.players.put(uuid.toString(), data));
        lastKnownNames.forEach((uuid, name) -> wrapper.names.put(uuid.toString(), name));

        // The whole file is overwritten, and both sections are always present, so the next load
        // takes the wrapper path.
        try (FileWriter writer = new FileWriter(dataFile)) {
            GSON.toJson(wrapper, writer);
            ChatFormatMod.LOGGER.info("[ChatFormatMod] Saved data for {} players.", map.size());
        } catch (IOException e) {
            ChatFormatMod.LOGGER.error("[ChatFormatMod] Failed to save player data.", e);
        }
    }

    // -------------------------------------------------------------------------
    // Player lifecycle
    // -------------------------------------------------------------------------

    public void onJoin(ServerPlayer player) {
        // After this, hasData(uuid) is true for the player.
        map.computeIfAbsent(player.getUUID(), k -> new PlayerFormatData());
    }

    public void onLeave(ServerPlayer player) {
        // Data is kept in memory across leave/rejoin.
    }

    // -------------------------------------------------------------------------
    // Data access
    // -------------------------------------------------------------------------

    public PlayerFormatData get(UUID uuid) {
        // Never returns null. For an unknown UUID it creates and stores an empty entry, so after
        // this call hasData is true for that UUID and the entry is written on the next save.
        return map.computeIfAbsent(uuid, k -> new PlayerFormatData());
    }

    public void put(UUID uuid, PlayerFormatData data) {
        // Replaces the stored entry outright, which is how results of the with* methods take
        // effect.
        map.put(uuid, data);
    }

    /** Returns true if this UUID has already been seen (i.e. has stored data). */
    public boolean hasData(UUID uuid) {
        return map.containsKey(uuid);
    }

    // -------------------------------------------------------------------------
    // Name tracking — used by JoinLeaveHandler to detect renames
    // -------------------------------------------------------------------------

    /**
     * Returns the name this player had the last time they joined, or null if unknown.
     */
    public String getLastKnownName(UUID uuid) {
        return lastKnownNames.get(uuid);
    }

    /**
     * Stores the player's current name so that the next join can detect a rename.
     */
    public void setLastKnownName(UUID uuid, String name) {
        // A null name is ignored, so a recorded name is never cleared.
        if (name != null) {
            lastKnownNames.put(uuid, name);
        }
    }

    // -------------------------------------------------------------------------
    // Nickname uniqueness
    // -------------------------------------------------------------------------

    /**
     * Returns true if any player OTHER than {@code excludeUuid} already has a nickname
     * whose <em>visible characters</em> match {@code visibleName}.
     *
     * <p>"Visible characters" means after stripping &0–&9/&a–&f/&k–&o/&r and
     * &#RRGGBB hex codes but <em>not</em> %rank% codes. The comparison is
     * case-insensitive.</p>
     *
     * @param visibleName  the raw nickname the player is trying to set
     * @param excludeUuid  UUID of the player making the change (excluded from check)
     */
    public boolean isNicknameTaken(String visibleName, UUID excludeUuid) {
        // A null name becomes "". For example, "&cBob" and "&#FF0000bob" both reduce to "bob", so
        // they collide.
        String needle = stripCodes(visibleName).toLowerCase();
        // This scans every stored entry, including offline players, since entries are never
        // removed on leave.
        for (var entry : map.entrySet()) {
            if (entry.getKey().equals(excludeUuid)) continue;
            String existing = entry.getValue().nickname;
            if (existing == null) continue;
            if (stripCodes(existing).toLowerCase().equals(needle)) return true;
        }
        return false;
    }

    /** Strips all &-colour codes and &#RRGGBB hex codes from a string. */
    private static String stripCodes(String s) {
        if (s == null) return "";
        // Both '&' and '§' prefixes are matched, and (?i) also accepts upper case such as "&C". A
        // hex code needs exactly six digits after '#', so "&#12345" is left unchanged. For
        // example, "&a&lHi" becomes "Hi".
        return s.replaceAll("(?i)[&§][0-9a-fk-or]|[&§]#[0-9a-fA-F]{6}", "");
    }

    // -------------------------------------------------------------------------
    // Persistence wrapper
    // -------------------------------------------------------------------------

    private static class DataWrapper {
        /** UUID string → PlayerFormatData */
        Map<String, PlayerFormatData> players = new HashMap<>();
        /** UUID string → last known player name */
        Map<String, String> names = new HashMap<>();
    }
}
