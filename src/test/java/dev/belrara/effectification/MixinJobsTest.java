/*
 * Tests what the mod adds to effect instances and living entities: instances report their mapped
 * effect, amplifier and description, entities store an effect under its target, and effect ticks
 * can be added or discarded. One config, with a mapping for each case, is started once for the
 * class, so all tests share it. The only test that edits mappings touches just src:reload. Every
 * effect id used is registered before the start.
 */
package dev.belrara.effectification;

import static dev.belrara.effectification.TestSupport.effect;
import static dev.belrara.effectification.TestSupport.holder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectificationConfig;
import dev.belrara.effectification.util.CacheCleanable;

import java.nio.file.Path;
import java.util.Set;

import me.fzzyhmstrs.fzzy_config.event.api.ServerUpdateContext;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixinJobsTest {

    @TempDir
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        TestSupport.register("src:quick", "minecraft:speed", "minecraft:strength", "src:glow", "minecraft:glowing",
                "src:static", "src:lost", "src:oneway", "src:reload", "src:extra", "src:wild", "src:rejected",
                "src:discarded", "other:burn", "other:burning");
        // Each source covers one feature: a fallback target with a multiplier, visual only, no
        // registered target, unidirectional, reload, extra and discard ticks, a wildcard extra
        // tick, and rejected extra-tick patterns.
        TestSupport.start(folder, """
                version = 6
                [debug]
                logLevel = "ALL"
                [[staticMappings]]
                sourceEffect = "src:static"
                targetEffect = "minecraft:strength"
                [[dynamicMappings]]
                sourceEffect = "src:quick"
                targetEffect = "missing:quick, minecraft:speed"
                amplifierMultiplier = 1.5
                [[dynamicMappings]]
                sourceEffect = "src:glow"
                targetEffect = "minecraft:glowing"
                onlyVisualChange = true
                [[dynamicMappings]]
                sourceEffect = "src:lost"
                targetEffect = "missing:a, missing:b"
                [[dynamicMappings]]
                sourceEffect = "src:oneway"
                targetEffect = "minecraft:speed"
                unidirectional = true
                [[dynamicMappings]]
                sourceEffect = "src:reload"
                targetEffect = "minecraft:speed"
                amplifierMultiplier = 1.5
                [[dynamicMappings]]
                sourceEffect = "src:extra"
                targetEffect = "src:extra"
                extraApplyEffectTick = "other:burn"
                discardEffectTick = "src:discarded"
                [[dynamicMappings]]
                sourceEffect = "src:wild"
                targetEffect = "src:wild"
                extraApplyEffectTick = "*:burn*"
                [[dynamicMappings]]
                sourceEffect = "src:rejected"
                targetEffect = "src:rejected"
                extraApplyEffectTick = "*:*, other:*"
                """);
    }

    private static MobEffectInstance instance(String id, int amplifier) {
        return new MobEffectInstance(holder(id), 100, amplifier);
    }

    /**
     * Measures the damage from one tick of the effect at amplifier 0 as 20 minus the health left.
     * Here an effect's own tick deals 1.0, as src:rejected shows, and each extra tick adds its own
     * damage on top.
     */
    private static float damageInOneTick(String id) {
        LivingEntity entity = new LivingEntity();
        entity.addEffect(instance(id, 0), null);
        entity.tick();
        return 20.0F - entity.getHealth();
    }

    @Test
    void instancesAnswerByTheirMapping() {
        MobEffectInstance quick = instance("src:quick", 3);
        // missing:quick isn't registered, so the first registered target, minecraft:speed, is
        // used. The amplifier becomes 3 × 1.5 = 4.5, which rounds to 5.
        assertSame(effect("minecraft:speed"), quick.getEffect().value());
        assertEquals(5, quick.getAmplifier());
        assertEquals("effect.minecraft.speed", quick.getDescriptionId());

        MobEffectInstance glow = instance("src:glow", 3);
        // Visual only: the effect and amplifier stay, and only the description comes from the
        // target.
        assertSame(effect("src:glow"), glow.getEffect().value());
        assertEquals(3, glow.getAmplifier());
        assertEquals("effect.minecraft.glowing", glow.getDescriptionId());

        MobEffectInstance fixed = instance("src:static", 3);
        // src:static is a registered source, so its static mapping changes nothing on the
        // instance.
        assertSame(effect("src:static"), fixed.getEffect().value());
        assertEquals(3, fixed.getAmplifier());
        assertEquals("effect.src.static", fixed.getDescriptionId());
    }

    @Test
    void instancesFollowReloadsAndClearedCaches() {
        EffectificationConfig config = Effectification.getConfig();
        EffectMappingEntry mapping = config.getDynamicMappings().stream()
                .filter(entry -> entry.getSourceEffect().equals("src:reload")).findFirst().orElseThrow();
        MobEffectInstance instance = instance("src:reload", 2);
        assertSame(effect("minecraft:speed"), instance.getEffect().value());
        // 2 × 1.5 = 3.
        assertEquals(3, instance.getAmplifier());

        mapping.amplifierMultiplier = 2.0;
        // The instance caches its mapped values, so changing the multiplier alone doesn't change
        // the answer.
        assertEquals(3, instance.getAmplifier());
        ((CacheCleanable) instance).effectification$clearCache();
        instance.getEffect();
        // After the cache is cleared and getEffect is called, the new multiplier applies: 2 × 2.0
        // = 4.
        assertEquals(4, instance.getAmplifier());

        config.dynamicMappings.set(config.dynamicMappings.indexOf(mapping), new EffectMappingEntry("src:reload", "minecraft:strength"));
        // A server update rebuilds the unifier, and the instance follows without being cleared by
        // hand. The new entry has the default multiplier, so the amplifier stays 2.
        config.onUpdateServer(new ServerUpdateContext() { });
        assertSame(effect("minecraft:strength"), instance.getEffect().value());
        assertEquals(2, instance.getAmplifier());
    }

    @Test
    void entityStoresAMappedEffectUnderItsTarget() throws Exception {
        LivingEntity entity = new LivingEntity();
        entity.addEffect(instance("src:quick", 0), null);
        // The active map holds only the target effect.
        assertEquals(Set.of(holder("minecraft:speed")), entity.getActiveEffectsMap().keySet());
        assertTrue(entity.hasEffect(holder("src:quick")));
        // Lookups by the source id reach the same instance that is stored under the target.
        assertSame(entity.getEffect(holder("minecraft:speed")), entity.getEffect(holder("src:quick")));
        assertTrue(entity.removeEffect(holder("src:quick")));
        assertTrue(entity.getActiveEffectsMap().isEmpty());

        entity.addEffect(instance("src:quick", 1), null);
        // 1 × 1.5 = 1.5, which rounds to 2.
        assertEquals(2, entity.getEffect(holder("src:quick")).getAmplifier());
        entity.addEffect(instance("src:quick", 3), null);
        // Adding again at amplifier 3 gives 5, which replaces the stored 2.
        assertEquals(5, entity.getEffect(holder("src:quick")).getAmplifier());
        entity.removeEffect(holder("src:quick"));

        entity.addEffect(instance("src:oneway", 0), null);
        // A unidirectional mapping isn't followed when looking up by the source, yet removing by
        // the source still succeeds.
        assertFalse(entity.hasEffect(holder("src:oneway")));
        assertTrue(entity.removeEffect(holder("src:oneway")));

        String log = TestSupport.logOf(() -> entity.addEffect(instance("src:lost", 0), null));
        assertTrue(log.contains("Target effect not found for: src:lost"), log);
        // With no registered target, the effect is stored under its own id. The map holds nothing
        // else, so the oneway removal above also cleared the speed entry.
        assertEquals(Set.of(holder("src:lost")), entity.getActiveEffectsMap().keySet());
    }

    @Test
    void extraTicksRunTheNamedEffects() throws Exception {
        // 1.0 from the effect's own tick plus 1.0 from other:burn.
        assertEquals(2.0F, damageInOneTick("src:extra"));
        // *:burn* matches both other:burn and other:burning, which adds two extra ticks.
        assertEquals(3.0F, damageInOneTick("src:wild"));
        // Both patterns are rejected and logged, so only the effect's own tick deals damage.
        String log = TestSupport.logOf(() -> assertEquals(1.0F, damageInOneTick("src:rejected")));
        assertTrue(log.contains("pattern rejected: *:*"), log);
        assertTrue(log.contains("pattern rejected: other:*"), log);
    }

    @Test
    void discardedTicksKeepTheEffectButSkipItsWork() {
        LivingEntity entity = new LivingEntity();
        entity.addEffect(instance("src:discarded", 0), null);
        entity.tick();
        // src:discarded is in the discard list of the src:extra mapping, so its tick does nothing,
        // yet the effect stays active.
        assertEquals(20.0F, entity.getHealth());
        assertTrue(entity.hasEffect(holder("src:discarded")));
    }
}
