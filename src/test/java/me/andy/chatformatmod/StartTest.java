package me.andy.chatformatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.andy.chatformatmod.api.ChatFormatAPI;
import me.andy.chatformatmod.config.ProfileField;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir Path dir;

    @Test
    void mainEntrypointWritesAndLoadsTheSixConfigFiles() throws Exception {
        // The game folder must be set before loading, because the config folder is resolved
        // against it.
        FabricLoader.getInstance().setGameDir(dir);
        FabricLoader.getInstance().loadMods(getClass().getClassLoader());

        Path config = dir.resolve("config/chatformatmod");
        for (String file : List.of("chatformatmod.yml", "formats.yml", "custom_ranks.yml", "tags.yml",
                "profile_fields.yml", "messages.yml")) {
            assertTrue(Files.exists(config.resolve(file)), file);
        }
        // The file exists and holds the default messages, not an empty placeholder.
        assertTrue(Files.readString(config.resolve("messages.yml")).contains("nick_set:"));
        assertEquals("default", ChatFormatMod.getFormatsConfig().getStyles().get(0).id);
        assertEquals("friendly", ChatFormatMod.getTagsConfig().getTags().get(0).id);
        // Default fields keep file order: pronouns before bio.
        assertEquals(List.of("pronouns", "bio"),
                ChatFormatMod.getProfileFieldsConfig().getFields().stream().map(f -> f.id).toList());
        ProfileField pronouns = ChatFormatMod.getProfileFieldsConfig().getField("pronouns");
        // The default pronouns field offers three choices, and bio takes free text.
        assertEquals(3, pronouns.options.size());
        assertTrue(ChatFormatMod.getProfileFieldsConfig().getField("bio").isFreeText());
        assertTrue(ChatFormatAPI.isActive());
    }
}
