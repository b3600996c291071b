/*
 * Tests how a start reads, writes and migrates the config file and how a reload rebuilds the
 * effect unifier. Each test starts the mod through TestSupport in a fresh temporary folder,
 * sometimes seeding the config text, then checks the loaded mapping lists, the unifier, the file
 * written back and the log. Entries are compared through their toString summaries, so a change to
 * that format changes the expectations here. The platform system property is cleared after each
 * test so a Fabric start can't leak into the next one.
 */
package dev.belrara.effectification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParseException;

import dev.belrara.effectification.config.DefaultMappings;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectificationConfig;
import dev.belrara.effectification.config.LogLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.fzzyhmstrs.fzzy_config.event.api.ServerUpdateContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    /**
     * Version-6 TOML with one static and two dynamic mappings. The last dynamic entry sets only
     * source and target, so every other field keeps its default and its summary is just "old:fire
     * -> new:fire". The whole-number multiplier 2 is read as a double and prints as 2.0.
     */
    private static final String EDITED = """
            version = 6
            [debug]
            logLevel = "ALL"
            [[staticMappings]]
            sourceEffect = "old:slow"
            targetEffect = "new:slow, new:slowness"
            amplifierMultiplier = 0.5
            onlyVisualChange = true
            unidirectional = true
            extraApplyEffectTick = "a:b"
            discardEffectTick = "c:*d"
            [[dynamicMappings]]
            sourceEffect = "*:zap* !*:zap_immunity"
            targetEffect = "new:zap"
            amplifierMultiplier = 2
            onlyVisualChange = false
            unidirectional = true
            extraApplyEffectTick = "a:b, c:d"
            discardEffectTick = "*:zap*"
            [[dynamicMappings]]
            sourceEffect = "old:fire"
            targetEffect = "new:fire"
            """;

    /**
     * JUnit supplies a new empty folder for each test, so files written by one test are never seen
     * by another.
     */
    @TempDir
    Path folder;

    @AfterEach
    void resetPlatform() {
        // With the property unset, a start takes the non-Fabric path that
        // firstStartWritesTheLoaderDefaults relies on.
        System.clearProperty("architectury.platform");
    }

    private static List<String> texts(List<EffectMappingEntry> mappings) {
        // Entries are compared by their one-line summary rather than by identity.
        return mappings.stream().map(EffectMappingEntry::toString).toList();
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences: "x[[a]]y[[a]]" split on "[[a]]" gives "x", "y" and "", which yields 2.
        // Pattern.quote stops the brackets in "[[dynamicMappings]]" from being read as a regex
        // character class.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private Path json() {
        // Location of the legacy JSON mappings file inside the mod's config folder.
        return folder.resolve("effectification/effect_mappings.json");
    }

    @Test
    void firstStartWritesTheLoaderDefaults() throws Exception {
        Path file = TestSupport.configFile(folder, null);
        TestSupport.start(folder, null);

        EffectificationConfig config = Effectification.getConfig();
        List<String> defaults = texts(DefaultMappings.getForgeDynamicDefaults());
        // The Forge dynamic defaults hold 14 entries, and the same count must appear as TOML array
        // tables in the written file.
        assertEquals(14, defaults.size());
        assertTrue(config.getStaticMappings().isEmpty());
        assertEquals(defaults, texts(config.getDynamicMappings()));
        // The unifier's mappings are compared as sets, so only membership is checked there, not
        // order.
        assertEquals(new HashSet<>(defaults), new HashSet<>(texts(Effectification.getEffectUnifier().getAllMappings())));
        String text = Files.readString(file);
        assertTrue(text.contains("staticMappings = []"), text);
        assertEquals(14, count(text, "[[dynamicMappings]]"));
        // The written file also carries the default log level.
        assertTrue(text.contains("logLevel = \"ERRORS\""), text);
    }

    @Test
    void fabricStartHasNoDefaults() throws Exception {
        System.setProperty("architectury.platform", "fabric");
        TestSupport.start(folder, null);

        // isFabric follows the architectury.platform property set above.
        assertTrue(Effectification.isFabric());
        assertTrue(Effectification.getConfig().getMappings().isEmpty());
        assertTrue(Files.readString(TestSupport.configFile(folder, null)).contains("dynamicMappings = []"));
    }

    @Test
    void editedFileIsUsedInOrderAndKept() throws Exception {
        List<String> expected = List.of(
                "old:slow -> new:slow, new:slowness (x0.5) [visual only] [unidirectional] [extra tick: a:b] [discard tick: c:*d]",
                "*:zap* !*:zap_immunity -> new:zap (x2.0) [unidirectional] [extra tick: a:b, c:d] [discard tick: *:zap*]",
                "old:fire -> new:fire");
        TestSupport.start(folder, EDITED);
        // Both lists come back in file order through getMappings, static entries before dynamic
        // ones.
        assertEquals(expected, texts(Effectification.getConfig().getMappings()));
        assertEquals(LogLevel.ALL, Effectification.getConfig().debug.logLevel);
        // "mod:zapped" matches "*:zap*" and isn't caught by the "!*:zap_immunity" exclusion, so it
        // resolves to new:zap.
        assertEquals("new:zap", Effectification.getEffectUnifier().getTargetEffect("mod:zapped"));

        // The second start seeds nothing, so it reads the file the first start wrote. Getting the
        // same summaries shows the edits were written back intact.
        TestSupport.start(folder, null);
        assertEquals(expected, texts(Effectification.getConfig().getMappings()));
    }

    @Test
    void emptiedListsGetTheDefaultsBack() throws Exception {
        // Two empty lists count as having no mappings, so the defaults are restored in memory and
        // written back as 14 tables.
        TestSupport.start(folder, "version = 6\nstaticMappings = []\ndynamicMappings = []\n");

        assertEquals(texts(DefaultMappings.getForgeDynamicDefaults()), texts(Effectification.getConfig().getMappings()));
        assertEquals(14, count(Files.readString(TestSupport.configFile(folder, null)), "[[dynamicMappings]]"));
    }

    @Test
    void oldJsonIsMigratedOnce() throws Exception {
        Path file = TestSupport.configFile(folder, null);
        // Legacy entries may hold plain values or values wrapped as {"storedValue": ...}, and they
        // may omit fields. old:c has only a source, so its summary ends with an empty target.
        Files.writeString(json(), """
                [
                  {"sourceEffect": "old:a", "targetEffect": "new:a", "amplifierMultiplier": 2.0, "onlyVisualChange": true,
                   "unidirectional": true, "extraApplyEffectTick": "x:y", "discardEffectTick": "z:*w"},
                  {"sourceEffect": {"storedValue": "old:b"}, "targetEffect": {"storedValue": "new:b"},
                   "amplifierMultiplier": {"storedValue": 0.5}, "unidirectional": {"storedValue": true}},
                  {"sourceEffect": "old:c"}
                ]
                """);
        List<String> expected = List.of(
                "old:a -> new:a (x2.0) [visual only] [unidirectional] [extra tick: x:y] [discard tick: z:*w]",
                "old:b -> new:b (x0.5) [unidirectional]",
                "old:c -> ");
        TestSupport.start(folder, null);

        // Migrated entries land in the static list only.
        assertEquals(expected, texts(Effectification.getConfig().getStaticMappings()));
        assertTrue(Effectification.getConfig().getDynamicMappings().isEmpty());
        assertTrue(Files.exists(file));
        // A successful migration moves the JSON file aside as .json.old.
        assertFalse(Files.exists(json()));
        assertTrue(Files.exists(folder.resolve("effectification/effect_mappings.json.old")));

        // Once the TOML file exists, a new legacy file is neither read nor moved, even in the
        // object form with a mappings array.
        Files.writeString(json(), "{\"mappings\": [{\"sourceEffect\": \"again:a\"}]}");
        TestSupport.start(folder, null);
        assertEquals(expected, texts(Effectification.getConfig().getMappings()));
        assertTrue(Files.exists(json()));
    }

    @Test
    void migrationErrorPaths() throws Exception {
        TestSupport.configFile(folder, null);
        Path old = folder.resolve("effectification/effect_mappings.json.old");
        // This .json.old file is what makes the move fail. Its content is checked afterwards to
        // show it was not overwritten.
        Files.writeString(old, "earlier");
        Files.writeString(json(), "{\"mappings\": [{\"sourceEffect\": \"old:a\", \"targetEffect\": \"new:a\"}]}");

        // The move fails: the error is logged and the start keeps the config the migration registered.
        String log = TestSupport.logOf(() -> TestSupport.start(folder, null));
        assertTrue(log.contains("Failed to migrate old config"), log);
        assertEquals(List.of("old:a -> new:a"), texts(Effectification.getConfig().getMappings()));
        assertTrue(Files.exists(json()));
        assertEquals("earlier", Files.readString(old));

        Path other = folder.resolve("other");
        TestSupport.configFile(other, null);
        // The JSON is truncated, and the parse error is not caught, so it propagates out of the
        // start.
        Files.writeString(other.resolve("effectification/effect_mappings.json"), "{\"mappings\": [");
        assertThrows(JsonParseException.class, () -> TestSupport.start(other, null));
    }

    @Test
    void reloadRebuildsTheUnifierFromTheLists() throws Exception {
        TestSupport.start(folder, EDITED);
        List<String> ran = new ArrayList<>();
        // The first callback always throws. This shows that a failing callback is logged and
        // doesn't stop the callbacks after it.
        Effectification.registerCacheClearCallback(() -> {
            throw new IllegalStateException("broken");
        });
        Effectification.registerCacheClearCallback(() -> ran.add("ran"));
        EffectificationConfig config = Effectification.getConfig();
        // Each rebuild of the unifier raises this counter by exactly one.
        long version = Effectification.getEffectUnifierVersion();

        config.dynamicMappings.add(new EffectMappingEntry("old:b", "new:b"));
        // Editing the list alone doesn't reach the unifier, which still has no mapping for old:b
        // until an update rebuilds it.
        assertNull(Effectification.getEffectUnifier().getMapping("old:b"));
        String log = TestSupport.logOf(() -> config.onUpdateServer(new ServerUpdateContext() { }));
        assertTrue(log.contains("Failed to clear cache: broken"), log);
        assertEquals("new:b", Effectification.getEffectUnifier().getTargetEffect("old:b"));
        assertEquals(version + 1, Effectification.getEffectUnifierVersion());
        assertEquals(List.of("ran"), ran);

        config.staticMappings.clear();
        config.onUpdateClient();
        // The client update path rebuilds the unifier too. With the static list cleared, old:slow
        // is no longer mapped.
        assertNull(Effectification.getEffectUnifier().getMapping("old:slow"));
        assertEquals(version + 2, Effectification.getEffectUnifierVersion());
        // The recording callback runs once more for each rebuild.
        assertEquals(List.of("ran", "ran"), ran);
    }
}
