/*
 * Tests what happens to static mappings when the effect registry is frozen after a start. A static
 * source that isn't registered becomes an alias for its target. A registered source keeps its own
 * effect, and a visual-only mapping gets no alias.
 */
package dev.belrara.effectification;

import static dev.belrara.effectification.TestSupport.effect;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.effect.MobEffect;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryMixinTest {

    @Test
    void freezeAliasesUnregisteredStaticSources(@TempDir Path folder) throws Exception {
        TestSupport.register("minecraft:speed", "minecraft:glowing", "a:taken");
        MobEffect taken = effect("a:taken");
        // The freeze runs inside the captured block so its log lines can be checked below. The
        // cast gives access to freeze on the registry.
        String log = TestSupport.logOf(() -> {
            TestSupport.start(folder, """
                    version = 6
                    [debug]
                    logLevel = "ALL"
                    [[staticMappings]]
                    sourceEffect = "old:quick"
                    targetEffect = "minecraft:speed"
                    [[staticMappings]]
                    sourceEffect = "a:taken"
                    targetEffect = "minecraft:speed"
                    [[staticMappings]]
                    sourceEffect = "old:shine"
                    targetEffect = "minecraft:glowing"
                    onlyVisualChange = true
                    """);
            ((MappedRegistry<MobEffect>) TestSupport.EFFECTS).freeze();
        });

        // old:quick now resolves to the very same effect object as minecraft:speed.
        assertSame(effect("minecraft:speed"), effect("old:quick"));
        // a:taken was already registered, so it keeps its own effect.
        assertSame(taken, effect("a:taken"));
        // Visual-only static mappings are not aliased.
        assertNull(effect("old:shine"));
        // One alias was injected, the one for old:quick.
        assertTrue(log.contains("Injected 1 effect aliases before freeze"), log);
        assertTrue(log.contains("Failed to inject 1 effect aliases"), log);
    }
}
