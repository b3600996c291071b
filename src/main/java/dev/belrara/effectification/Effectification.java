/*
 * Holds the process-wide config and EffectUnifier as static state, built by init and rebuilt by
 * reloadEffectUnifier; the getters return null until init runs. At startup, if an old JSON mapping
 * file exists and no TOML file does, the JSON is parsed into static mappings, registered with the
 * config library, and moved aside as a backup. Otherwise the config is registered and loaded the
 * normal way. Each new unifier increments a version counter other code can compare against, and
 * reloads first run the registered cache-clear callbacks.
 */
package dev.belrara.effectification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.architectury.platform.Platform;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectificationConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.fzzyhmstrs.fzzy_config.api.ConfigApi;
import me.fzzyhmstrs.fzzy_config.api.RegisterType;

public final class Effectification {

    public static final String MOD_ID = "effectification";

    private static EffectUnifier effectUnifier;
    private static EffectificationConfig config;
    private static boolean isFabric = false;
    /**
     * Starts at 0, so it reads 1 after init and grows by one per reload.
     */
    private static long effectUnifierVersion = 0;
    /**
     * Run only by reloadEffectUnifier, in registration order.
     */
    private static final List<Runnable> cacheClearCallbacks = new ArrayList<>();

    private Effectification() {
    }

    public static void init() {
        isFabric = Platform.isFabric();
        // Any non-Fabric platform is logged as "Forge".
        EffectificationLogger.info("Running on platform: " + (isFabric ? "Fabric" : "Forge"));

        EffectificationConfig migratedConfig = migrateFromOldConfig();

        // Null means nothing was migrated, or migration failed before registering a config.
        if (migratedConfig != null) {
            config = migratedConfig;
        } else {
            config = ConfigApi.registerAndLoadConfig(EffectificationConfig::new, RegisterType.BOTH);
        }

        effectUnifier = new EffectUnifier(config);
        effectUnifierVersion++;

        // Only logs; it runs on each reload, not here.
        registerCacheClearCallback(() -> {
            EffectificationLogger.info("EffectUnifier version incremented, StatusEffectInstance caches will be invalidated");
        });

        EffectificationLogger.info("Loaded " + config.getMappings().size() + " effect mappings");
        config.getMappings().forEach(mapping -> {
            EffectificationLogger.info("  - " + mapping.toString());
        });
    }

    private static EffectificationConfig migrateFromOldConfig() {
        Path oldConfigPath = Platform.getConfigFolder().resolve("effectification/effect_mappings.json");
        Path newConfigPath = Platform.getConfigFolder().resolve("effectification/effectification.toml");

        // Migrates only when the JSON exists and the TOML does not.
        if (!shouldMigrate(oldConfigPath, newConfigPath)) {
            return null;
        }

        EffectificationLogger.info("Found old JSON config, migrating to new TOML format...");

        // Declared outside the try so the catch can tell whether registration happened before the
        // failure.
        EffectificationConfig registeredConfig = null;
        try {
            String json = Files.readString(oldConfigPath);
            EffectificationConfig newConfig = parseOldConfig(json);
            // Register before backup, so the JSON stays in place if reading or registering fails.
            registeredConfig = registerMigratedConfig(newConfig);
            backupOldConfig(oldConfigPath);

            EffectificationLogger.info("Successfully migrated " + newConfig.getMappings().size() +
                    " mappings to new TOML format");
            return registeredConfig;

        } catch (IOException e) {
            EffectificationLogger.error("Failed to migrate old config: " + e.getMessage(), e);
            // A failed backup keeps the config that was already registered.
            if (registeredConfig == null) {
                EffectificationLogger.error("Will use default configuration instead");
            }
            return registeredConfig;
        }
    }

    private static boolean shouldMigrate(Path oldConfigPath, Path newConfigPath) {
        return Files.exists(oldConfigPath) && !Files.exists(newConfigPath);
    }

    private static EffectificationConfig parseOldConfig(String json) {
        Gson gson = new GsonBuilder().create();
        JsonElement root = gson.fromJson(json, JsonElement.class);

        EffectificationConfig newConfig = new EffectificationConfig();
        // Drops default entries so only migrated ones remain; every migrated entry becomes a
        // static mapping.
        newConfig.staticMappings.clear();
        newConfig.dynamicMappings.clear();

        JsonArray mappingsArray = extractMappingsArray(root, gson, json);

        if (mappingsArray != null) {
            parseMappings(mappingsArray, newConfig);
        }

        return newConfig;
    }

    /**
     * Accepts either an object with a "mappings" array or a bare array, which is obtained by
     * parsing the whole text again.
     */
    private static JsonArray extractMappingsArray(JsonElement root, Gson gson, String json) {
        if (root.isJsonObject() && root.getAsJsonObject().has("mappings")) {
            return root.getAsJsonObject().getAsJsonArray("mappings");
        }

        return gson.fromJson(json, JsonArray.class);
    }

    private static void parseMappings(JsonArray mappingsArray, EffectificationConfig newConfig) {
        for (JsonElement element : mappingsArray) {
            // Each array element must be a JSON object.
            JsonObject mapping = element.getAsJsonObject();
            EffectMappingEntry newMapping = createMappingFromJson(mapping);
            newConfig.staticMappings.add(newMapping);
        }
    }

    private static EffectMappingEntry createMappingFromJson(JsonObject mapping) {
        String sourceEffect = extractString(mapping, "sourceEffect");
        String targetEffect = extractString(mapping, "targetEffect");
        // Missing fields default to "" for strings, 1.0 for the multiplier, and false for
        // booleans.
        double amplifierMultiplier = extractDouble(mapping, "amplifierMultiplier");
        boolean onlyVisualChange = extractBoolean(mapping, "onlyVisualChange");
        boolean unidirectional = extractBoolean(mapping, "unidirectional");
        String extraApplyEffectTick = extractString(mapping, "extraApplyEffectTick");
        String discardEffectTick = extractString(mapping, "discardEffectTick");

        return new EffectMappingEntry(sourceEffect, targetEffect, amplifierMultiplier,
                onlyVisualChange, unidirectional, extraApplyEffectTick, discardEffectTick);
    }

    // Old values may be plain or wrapped in an object holding "storedValue"
    private static String extractString(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return "";
        }

        var element = obj.get(key);
        if (element.isJsonObject() && element.getAsJsonObject().has("storedValue")) {
            return element.getAsJsonObject().get("storedValue").getAsString();
        }
        return element.getAsString();
    }

    private static double extractDouble(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return 1.0;
        }

        var element = obj.get(key);
        if (element.isJsonObject() && element.getAsJsonObject().has("storedValue")) {
            return element.getAsJsonObject().get("storedValue").getAsDouble();
        }
        return element.getAsDouble();
    }

    private static boolean extractBoolean(JsonObject obj, String key) {
        if (!obj.has(key)) {
            return false;
        }

        var element = obj.get(key);
        if (element.isJsonObject() && element.getAsJsonObject().has("storedValue")) {
            return element.getAsJsonObject().get("storedValue").getAsBoolean();
        }
        return element.getAsBoolean();
    }

    private static EffectificationConfig registerMigratedConfig(EffectificationConfig newConfig) {
        // The supplier returns the already-built config, registered the same way as the normal
        // path in init.
        return ConfigApi.registerAndLoadConfig(() -> newConfig, RegisterType.BOTH);
    }

    private static void backupOldConfig(Path oldConfigPath) throws IOException {
        // Files.move without REPLACE_EXISTING fails if a .old file already exists. The JSON then
        // stays, and migration still returns the registered config.
        Path backupPath = oldConfigPath.resolveSibling("effect_mappings.json.old");
        Files.move(oldConfigPath, backupPath);
        EffectificationLogger.info("Old config backed up to: " + backupPath);
    }

    public static void registerCacheClearCallback(Runnable callback) {
        cacheClearCallbacks.add(callback);
    }

    /**
     * Callbacks run before the rebuild; a failing one is logged and skipped so the rest still run.
     */
    public static void reloadEffectUnifier() {
        for (Runnable callback : cacheClearCallbacks) {
            try {
                callback.run();
            } catch (Exception e) {
                EffectificationLogger.warn("Failed to clear cache: " + e.getMessage());
            }
        }

        // Built from the same config object as its values stand now; the old unifier's caches go
        // with it.
        effectUnifier = new EffectUnifier(config);
        effectUnifierVersion++;

        EffectificationLogger.info("Reloaded " + config.getMappings().size() + " effect mappings");
        EffectificationLogger.warn("NOTE: Registry aliases are set at startup. Restart the game to apply new source->target mappings.");
        EffectificationLogger.info("Runtime updates: unidirectional mode, extra ticks, discard ticks, amplifier multipliers");
        config.getMappings().forEach(mapping -> {
            EffectificationLogger.info("  - " + mapping.toString());
        });
    }

    /**
     * Callers holding caches compare a saved value with this to detect a rebuilt unifier.
     */
    public static long getEffectUnifierVersion() {
        return effectUnifierVersion;
    }

    public static EffectUnifier getEffectUnifier() {
        return effectUnifier;
    }

    public static EffectificationConfig getConfig() {
        return config;
    }

    public static boolean isFabric() {
        return isFabric;
    }
}
