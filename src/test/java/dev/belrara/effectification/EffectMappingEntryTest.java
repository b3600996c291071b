/*
 * Tests the text an EffectMappingEntry shows as its label, description and summary, and the effect
 * id suggestions built from the registered effects.
 */
package dev.belrara.effectification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectSuggestions;

import java.util.List;

import org.junit.jupiter.api.Test;

class EffectMappingEntryTest {

    @Test
    void translationKeyLabelsNewEntriesAndSummarisesOthers() {
        assertEquals("effectification.config.mapping.new", new EffectMappingEntry().translationKey());
        // An empty source paired with the placeholder target "modid:target_effect" still counts as
        // a new entry.
        assertEquals("effectification.config.mapping.new", new EffectMappingEntry("", "modid:target_effect").translationKey());
        assertEquals("*:bleeding → ???", new EffectMappingEntry("*:bleeding", "").translationKey());
        // The placeholder source "modid:effect_name" shows as ???, and only non-default values are
        // appended.
        assertEquals("??? → a:b [×1.5] [visual] [uni]",
                new EffectMappingEntry("modid:effect_name", "a:b", 1.5, true, true).translationKey());
        // With several targets, only the first is shown, followed by "...".
        assertEquals("*:bleed* → majruszsdifficulty:bleeding...",
                new EffectMappingEntry("*:bleed*", "majruszsdifficulty:bleeding, attributeslib:bleeding").translationKey());
    }

    @Test
    void descriptionAndToStringShowTheSetFields() {
        EffectMappingEntry entry = new EffectMappingEntry("a:x", "b:y", 2.0, false, true, "c:z", "");

        // Empty fields are left out, like the discard tick here.
        assertEquals("Source: a:x\nTarget: b:y\nMultiplier: 2.0\nVisual Only: false\nUnidirectional: true\n"
                + "Extra Tick: c:z", entry.description("").getString());
        // A multiplier of 1.0 and false flags are omitted, as the second summary also shows.
        assertEquals("a:x -> b:y (x2.0) [unidirectional] [extra tick: c:z]", entry.toString());
        assertEquals("a:x -> b:y [visual only] [discard tick: d:*e]",
                new EffectMappingEntry("a:x", "b:y", 1.0, true, false, "", "d:*e").toString());
    }

    @Test
    void suggestionsListWildcardsForSharedPathsThenAllIds() {
        TestSupport.register("c:zap", "b:bleeding", "a:stun", "a:bleeding", "c:stun");

        // Wildcards are made only for paths found under more than one namespace (bleeding, stun),
        // and then every id follows in sorted order. c:zap gets no wildcard.
        assertEquals(List.of("*:bleeding", "*:stun", "a:bleeding", "a:stun", "b:bleeding", "c:stun", "c:zap"),
                EffectSuggestions.create(true).supplier().get());
        assertEquals(List.of("a:bleeding", "a:stun", "b:bleeding", "c:stun", "c:zap"),
                EffectSuggestions.create(false).supplier().get());
    }
}
