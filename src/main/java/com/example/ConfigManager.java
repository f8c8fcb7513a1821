/*
 * Keeps one shared StringDuperConfig, replaced on each load from a JSON file under plugins/<mod
 * id>/, or written there with the defaults when the file is absent; getConfig returns the current
 * object itself, so callers' field changes hold until the next load.
 */
package com.example;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

public class ConfigManager {
    private static final Path CONFIG_FILE = Path.of("plugins", Stringduper.MOD_ID, "config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static StringDuperConfig config = new StringDuperConfig();

    public static void load() {
        // Reset first, so a file that fails to read leaves the defaults rather than earlier
        // values.
        config = new StringDuperConfig();
        try {
            if (Files.exists(CONFIG_FILE)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
                    StringDuperConfig loaded = GSON.fromJson(reader, StringDuperConfig.class);
                    // Gson gives null for an empty file, and the defaults are then kept.
                    if (loaded != null) config = loaded;
                }
            } else {
                Files.createDirectories(CONFIG_FILE.getParent());
                Files.writeString(CONFIG_FILE, GSON.toJson(config));
            }
        } catch (IOException | JsonParseException e) {
            Stringduper.LOGGER.error("Could not read {}, using the defaults: {}", CONFIG_FILE, e.getMessage());
        }
    }

    public static StringDuperConfig getConfig() {
        return config;
    }
}
