// Stand-in for Fabric Loader (the host, not rebuilt here): the members the mod uses and the loading the stand-in server needs.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.impl.MixinInjectors;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("");

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder the game runs in; config/ and world/ lie in it. */
    public Path getGameDir() {
        return gameDir;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /**
     * Loads the mod whose fabric.mod.json the class loader holds, as a fresh game would: no event
     * listeners yet, the mixin configs it names applied, then each main entrypoint created and
     * initialised.
     */
    public void loadMods(ClassLoader mods) throws Exception {
        Event.clearAll();
        MixinInjectors.clear();
        JsonObject mod = readJson(mods, "fabric.mod.json");
        if (mod.has("mixins")) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                MixinInjectors.apply(mods, readJson(mods, config.getAsString()));
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has("main")) return;
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            Class<?> type = Class.forName(main.getAsString(), true, mods);
            ((ModInitializer) type.getConstructor().newInstance()).onInitialize();
        }
    }

    private static JsonObject readJson(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " not found");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
