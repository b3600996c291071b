package dev.belrara.effectification.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides default effect mappings and example presets.
 */
public class DefaultMappings {
    
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private DefaultMappings() {
        // Utility class
    }
    
    /**
     * Get the default mappings for Fabric's static mappings list.
     */
    public static List<EffectMappingEntry> getFabricStaticDefaults() {
        // A new empty ArrayList on every call, so callers can add to it without affecting other
        // callers.
        List<EffectMappingEntry> mappings = new ArrayList<>();
        
        // Kept empty - users should add their own static mappings
        // or reference the bleeding/stun/freeze presets below
        
        return mappings;
    }
    
    /**
     * Get the default mappings for Forge's static mappings list.
     */
    public static List<EffectMappingEntry> getForgeStaticDefaults() {
        List<EffectMappingEntry> mappings = new ArrayList<>();
        
        // Kept empty - users should add their own static mappings
        // or reference the bleeding/stun/freeze presets below
        
        return mappings;
    }

    /**
     * Get default dynamic mappings for Fabric.
     */
    public static List<EffectMappingEntry> getFabricDynamicDefaults() {
        List<EffectMappingEntry> mappings = new ArrayList<>();

        // Kept empty by design.

        return mappings;
    }

    /**
     * Get default dynamic mappings for Forge.
     * These act as wildcard/runtime mapping templates.
     */
    public static List<EffectMappingEntry> getForgeDynamicDefaults() {
        // Each of these eight sources is a wildcard pattern followed by !-prefixed patterns for
        // the matching _resistance and _immunity names. Targets are comma-separated ids.
        List<EffectMappingEntry> mappings = new ArrayList<>();

        // Wildcard dynamic defaults:
        mappings.add(advancedMapping("*:bleeding* !*:bleeding*_immunity !*:bleeding*_resistance", "majruszsdifficulty:bleeding, attributeslib:bleeding, valoria:bleeding", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:stun* !*:stun*_resistance !*:stun*_immunity", "relics:stun, alexscaves:stunned", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:froz* !*:froz*_resistance !*:froz*_immunity", "mowziesmobs:frozen, more_rpg_classes:frozen_solid", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:chill* !*:chill*_resistance !*:chill*_immunity", "irons_spellbooks:chilled", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:immolat* !*:immolat*_resistance !*:immolat*_immunity", "irons_spellbooks:immolate", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:confusion* !*:confusion*_resistance !*:confusion*_immunity", "relics:confusion", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:knowledge* !*:knowledge*_resistance !*:knowledge*_immunity", "attributeslib:knowledge", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("*:sapped* !*:sapped*_resistance !*:sapped*_immunity", "goety:sapped", 1.0, false, false, "", ""));

        // These concrete ids overlap the wildcard entries above. For example, valoria:bleeding
        // also matches *:bleeding*, and alexscaves:stunned also matches *:stun*.
        mappings.add(advancedMapping("more_rpg_classes:frozen_solid", "mowziesmobs:frozen", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("more_rpg_classes:frosted", "mowziesmobs:frozen, more_rpg_classes:frozen_solid", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("netherdepthsupgrade:lava_vision", "alexsmobs:lava_vision", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("alexscaves:stunned", "relics:stun", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("attributeslib:bleeding", "majruszsdifficulty:bleeding", 1.0, false, false, "", ""));
        mappings.add(advancedMapping("valoria:bleeding", "majruszsdifficulty:bleeding, attributeslib:bleeding", 1.0, false, false, "", ""));

        return mappings;
    }

    /**
     * Arguments pass straight through in EffectMappingEntry constructor order. Swapping the two
     * booleans or the two tick strings still compiles, so keep the order exact.
     */
    private static EffectMappingEntry advancedMapping(
            String source,
            String target,
            double multiplier,
            boolean visualOnly,
            boolean unidirectional,
            String extraTick,
            String discardTick
    ) {
        return new EffectMappingEntry(source, target, multiplier, visualOnly, unidirectional, extraTick, discardTick);
    }

    
    /**
     * Get a preset of mappings for bleeding effects.
     * Can be used as a reference for configuring bleeding.
     */
    public static List<EffectMappingEntry> getBleedingPreset() {
        List<EffectMappingEntry> preset = new ArrayList<>();
        
        // Unlike the dynamic default, this uses a 1.5 multiplier and has no _resistance exclusion.
        preset.add(advancedMapping(
            "*:bleeding* !*:bleeding*_immunity",
            "majruszsdifficulty:bleeding, attributeslib:bleeding",
            1.5,
            false,
            false,
            "",
            ""
        ));
        
        return preset;
    }
    
    /**
     * Get a preset of mappings for stun effects.
     */
    public static List<EffectMappingEntry> getStunPreset() {
        List<EffectMappingEntry> preset = new ArrayList<>();
        
        // Only this preset sets unidirectional to true. The dynamic stun default leaves it false
        // and also excludes _resistance and _immunity names.
        preset.add(advancedMapping(
            "*:stun*",
            "relics:stun",
            1.0,
            false,
            true,
            "",
            ""
        ));
        
        return preset;
    }
    
    /**
     * Get a preset of mappings for freeze effects.
     */
    public static List<EffectMappingEntry> getFreezePreset() {
        List<EffectMappingEntry> preset = new ArrayList<>();
        
        // Uses the pattern *:freez*, not *:froz*, and is the only entry that fills extraTick.
        preset.add(advancedMapping(
            "*:freez*",
            "mowziesmobs:frozen",
            1.0,
            false,
            false,
            "irons_spellbooks:chilled",
            ""
        ));
        
        return preset;
    }
    
    /**
     * Get a preset demonstrating visual-only mappings.
     */
    public static List<EffectMappingEntry> getVisualOnlyPreset() {
        List<EffectMappingEntry> preset = new ArrayList<>();
        
        // Only entry with visualOnly set to true. The other fields stay at the same values used by
        // the defaults.
        preset.add(advancedMapping(
            "modid:custom_effect",
            "minecraft:poison",
            1.0,
            true,  // Visual only
            false,
            "",
            ""
        ));
        
        return preset;
    }
}
