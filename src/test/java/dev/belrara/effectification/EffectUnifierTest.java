/*
 * Tests how EffectUnifier picks a mapping for an effect id, matches source patterns, resolves
 * fallback targets, scales amplifiers and applies discard lists. Each test builds a unifier from a
 * fresh config whose two lists hold only the given entries, over effects registered once for the
 * class. In patterns, * matches any run of characters but the whole id must match, and a pattern
 * after ! excludes ids.
 */
package dev.belrara.effectification;

import static dev.belrara.effectification.TestSupport.effect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectificationConfig;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EffectUnifierTest {

    @BeforeAll
    static void registerEffects() {
        // getMatchingEffects returns effects in this registration order.
        TestSupport.register("minecraft:speed", "minecraft:poison", "a:bleeding", "b:bleeding",
                "a:bleeding_immunity", "mymod:speedy", "mymod:slow");
    }

    private static EffectUnifier unifier(List<EffectMappingEntry> statics, List<EffectMappingEntry> dynamics) {
        EffectificationConfig config = new EffectificationConfig();
        // The new config's own lists are cleared first, so only the entries passed in take part.
        config.staticMappings.clear();
        config.staticMappings.addAll(statics);
        config.dynamicMappings.clear();
        config.dynamicMappings.addAll(dynamics);
        return new EffectUnifier(config);
    }

    private static EffectMappingEntry mapping(String source, String target) {
        return new EffectMappingEntry(source, target);
    }

    @Test
    void lookupOrder() {
        EffectMappingEntry staticExact = mapping("mymod:speedy", "s:exact");
        EffectMappingEntry dynamicExact = mapping("mymod:speedy", "d:exact");
        EffectMappingEntry staticPoison = mapping("minecraft:poison", "s:poison");
        EffectMappingEntry staticWild = mapping("*:bleeding*", "s:wild");
        EffectMappingEntry staticSlow = mapping("*:slo*", "s:slow");
        EffectMappingEntry dynamicWild = mapping("*:bleed*", "d:wild");
        EffectMappingEntry laterWild = mapping("a:bleed* !a:bleeding_immunity", "d:later");
        EffectMappingEntry everything = mapping("*:*", "d:all");
        EffectMappingEntry wholeMod = mapping("mymod:*", "d:mod");
        EffectMappingEntry poisonWild = mapping("*:poison*", "d:poison");
        EffectUnifier unifier = unifier(List.of(staticExact, staticPoison, staticWild, staticSlow),
                List.of(dynamicExact, poisonWild, dynamicWild, laterWild, everything, wholeMod));

        // The same exact source appears in both lists, and the dynamic entry wins.
        assertSame(dynamicExact, unifier.getMapping("mymod:speedy"));
        // An exact static entry beats the dynamic wildcard *:poison*, so exact ids are tried
        // before any wildcard.
        assertSame(staticPoison, unifier.getMapping("minecraft:poison"));
        // b:bleeding matches both the static *:bleeding* and the dynamic *:bleed*, and the dynamic
        // wildcard is chosen.
        assertSame(dynamicWild, unifier.getMapping("b:bleeding"));
        // a:bleeding matches both dynamic wildcards, and the one listed later, laterWild, is
        // returned.
        assertSame(laterWild, unifier.getMapping("a:bleeding"));
        // The exclusion drops laterWild for a:bleeding_immunity, which leaves dynamicWild.
        assertSame(dynamicWild, unifier.getMapping("a:bleeding_immunity"));
        // No dynamic pattern matches mymod:slow, since *:* and mymod:* don't match real ids, so
        // the static *:slo* is used.
        assertSame(staticSlow, unifier.getMapping("mymod:slow"));
        // *:* and mymod:* match only their own literal text.
        assertSame(everything, unifier.getMapping("*:*"));
        assertSame(wholeMod, unifier.getMapping("mymod:*"));
        // Nothing matches, so there is no mapping and no unification.
        assertNull(unifier.getMapping("minecraft:speed"));
        assertFalse(unifier.shouldUnify("minecraft:speed"));
        assertTrue(unifier.shouldUnify("mymod:slow"));
        assertEquals("d:later", unifier.getTargetEffect("a:bleeding"));
    }

    @Test
    void entryMatchesAgreeWithUnifierPatterns() {
        EffectUnifier unifier = unifier(List.of(), List.of());
        // Each row gives an id, a pattern and the expected result. An exclusion works with or
        // without a space before the !. Since the whole id must match, *:s*d rejects speeds and
        // mymod:speed rejects speedy.
        Object[][] cases = {
            {"mymod:speedy", "*:speed*!minecraft:speed", true},
            {"minecraft:speed", "*:speed*!minecraft:speed", false},
            {"a:bleeding", "*:bleeding* !*:bleeding*_immunity", true},
            {"a:bleeding_immunity", "*:bleeding* !*:bleeding*_immunity", false},
            {"mymod:speedy", "*:speed* !*:* !mymod:*", true},
            {"mymod:speedy", "*:*", false},
            {"*:*", "*:*", true},
            {"mymod:speedy", "mymod:*", false},
            {"mymod:*", "mymod:*", true},
            {"mymod:speedy", "*:s*d*y", true},
            {"mymod:speeds", "*:s*d", false},
            {"mymod:speedy", "mymod:speed", false},
            {"nocolon", "*:*x", false},
        };
        for (Object[] c : cases) {
            String id = (String) c[0];
            String pattern = (String) c[1];
            assertEquals(c[2], unifier.matchesPattern(id, pattern), id + " / " + pattern);
            // For every row, the entry's own matches must give the same answer as the unifier.
            assertEquals(c[2], mapping(pattern, "x:y").matches(id), id + " / " + pattern);
        }

        EffectMappingEntry edited = mapping("a:bleeding", "x:y");
        assertTrue(edited.matches("a:bleeding"));
        // Changing the source through its config value takes effect on the next matches call.
        edited.sourceEffect.validateAndSet("b:bleeding");
        assertFalse(edited.matches("a:bleeding"));
    }

    @Test
    void fallbackTargetsResolveToTheFirstRegistered() {
        // Targets are split on commas and trimmed, and blank parts are dropped, which gives three
        // ids in order.
        EffectMappingEntry entry = mapping("mymod:slow", " missing:one, ,b:bleeding ,a:bleeding");
        EffectUnifier unifier = unifier(List.of(), List.of(entry, mapping("mymod:speedy", "missing:a, missing:b")));

        assertEquals(List.of("missing:one", "b:bleeding", "a:bleeding"), unifier.getTargetEffects("mymod:slow"));
        // missing:one isn't registered, so the first registered target, b:bleeding, is resolved.
        assertSame(effect("b:bleeding"), entry.getResolvedTargetEffect());
        entry.targetEffect.validateAndSet("a:bleeding");
        // The resolved target follows a change to the target value.
        assertSame(effect("a:bleeding"), entry.getResolvedTargetEffect());
        // None of the listed targets is registered, so nothing resolves.
        assertNull(unifier.getMapping("mymod:speedy").getResolvedTargetEffect());
    }

    @Test
    void convertAmplifierRoundsAndClamps() {
        EffectUnifier unifier = unifier(List.of(), List.of(
                new EffectMappingEntry("minecraft:speed", "x:y", 1.5, false, false),
                new EffectMappingEntry("minecraft:poison", "x:y", 2.0, false, false),
                new EffectMappingEntry("a:bleeding", "x:y", -1.0, false, false),
                new EffectMappingEntry("b:bleeding", "x:y", 3.0, true, false)));

        // The amplifier is multiplied and then rounded: 3 × 1.5 = 4.5 gives 5.
        assertEquals(5, unifier.convertAmplifier("minecraft:speed", 3));
        // 200 × 2.0 = 400 is clamped to 255.
        assertEquals(255, unifier.convertAmplifier("minecraft:poison", 200));
        // 3 × -1.0 = -3 is clamped to 0.
        assertEquals(0, unifier.convertAmplifier("a:bleeding", 3));
        // A visual-only mapping leaves the amplifier unchanged.
        assertEquals(3, unifier.convertAmplifier("b:bleeding", 3));
        // An unmapped id keeps its amplifier.
        assertEquals(7, unifier.convertAmplifier("mymod:slow", 7));
    }

    @Test
    void discardAndMatchingEffectsOverTheRegistry() {
        // The discard list on one entry applies to any matching id, not only to that entry's
        // source.
        EffectUnifier unifier = unifier(List.of(), List.of(new EffectMappingEntry("mymod:slow", "x:y", 1.0, false,
                false, "", "*:bleeding* !*:bleeding_immunity, minecraft:poison")));

        assertTrue(unifier.shouldDiscardEffectTick("a:bleeding"));
        assertTrue(unifier.shouldDiscardEffectTick("b:bleeding"));
        assertTrue(unifier.shouldDiscardEffectTick("minecraft:poison"));
        // This id is excluded by !*:bleeding_immunity.
        assertFalse(unifier.shouldDiscardEffectTick("a:bleeding_immunity"));
        assertFalse(unifier.shouldDiscardEffectTick("minecraft:speed"));
        assertEquals(List.of(effect("a:bleeding"), effect("b:bleeding"), effect("a:bleeding_immunity")),
                unifier.getMatchingEffects("*:bleeding*"));
        assertEquals(List.of(effect("mymod:speedy")), unifier.getMatchingEffects("mymod:speedy"));
        // *:* matches no registered id.
        assertTrue(unifier.getMatchingEffects("*:*").isEmpty());
    }
}
