/*
 * Resolves a mob effect id to its configured mapping entry, converts amplifiers through that
 * entry, and decides whether an effect's tick should be discarded. The constructor splits the
 * config's static and dynamic mappings into exact-id maps and wildcard lists, and gathers discard
 * patterns from both. getMapping tries dynamic exact, then static exact, then a per-id cache, then
 * dynamic and static wildcard lists from last to first, caching the outcome. matchesPattern
 * handles "namespace:path" ids with '*' globs and '!'-separated exclusions, serving discard checks
 * and registry scans. All caches are filled lazily and never cleared by this class.
 */
package dev.belrara.effectification;

import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.config.EffectificationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class EffectUnifier {

    /**
     * Exact source id to entry; a later entry with the same source replaces the earlier one
     * through HashMap.put.
     */
    private final Map<String, EffectMappingEntry> staticSourceToMapping = new HashMap<>();

    /**
     * Wildcard entries in config order; getMapping scans them from the end.
     */
    private final List<EffectMappingEntry> staticWildcardMappings = new ArrayList<>();

    private final Map<String, EffectMappingEntry> dynamicSourceToMapping = new HashMap<>();

    private final List<EffectMappingEntry> dynamicWildcardMappings = new ArrayList<>();

    /**
     * Per-id result of the wildcard search only, with misses stored as NO_MAPPING so a failed
     * search is not repeated; exact hits never reach this map.
     */
    private final Map<String, EffectMappingEntry> wildcardMatchCache = new HashMap<>();

    // Sentinel cached for effect ids that matched no wildcard mapping
    private static final EffectMappingEntry NO_MAPPING = new EffectMappingEntry("", "", 1.0, false, false, "", "");

    /**
     * Discard patterns from every mapping, exact or wildcard, static before dynamic; duplicates
     * are kept.
     */
    private final List<String> discardPatterns = new ArrayList<>();

    private final Map<String, Boolean> discardCache = new HashMap<>();

    /**
     * Registry scan results keyed by pattern; the same list instance is handed out on later calls.
     */
    private final Map<String, List<MobEffect>> extraEffectCache = new HashMap<>();

    public EffectUnifier(EffectificationConfig config) {
        for (EffectMappingEntry mapping : config.getStaticMappings()) {
            if (mapping.isWildcard()) {
                staticWildcardMappings.add(mapping);
            } else {
                staticSourceToMapping.put(mapping.getSourceEffect(), mapping);
            }
            // Discard patterns are collected from every mapping, wildcard or exact.
            addDiscardPatterns(mapping);
        }

        for (EffectMappingEntry mapping : config.getDynamicMappings()) {
            if (mapping.isWildcard()) {
                dynamicWildcardMappings.add(mapping);
            } else {
                dynamicSourceToMapping.put(mapping.getSourceEffect(), mapping);
            }
            addDiscardPatterns(mapping);
        }

        EffectificationLogger.info("Loaded " + config.getStaticMappings().size() + " static mappings");
        EffectificationLogger.info("Loaded " + config.getDynamicMappings().size() + " dynamic mappings");
    }

    private void addDiscardPatterns(EffectMappingEntry mapping) {
        // Skips a null or empty discard string; how the string is split into patterns is left to
        // getDiscardEffectTickList.
        if (mapping.getDiscardEffectTick() != null && !mapping.getDiscardEffectTick().isEmpty()) {
            discardPatterns.addAll(mapping.getDiscardEffectTickList());
        }
    }

    public Map<String, EffectMappingEntry> getStaticMappings() {
        // A copy, so callers cannot change the lookup table; the entries themselves are shared.
        return new HashMap<>(staticSourceToMapping);
    }

    public List<EffectMappingEntry> getStaticWildcardMappings() {
        return new ArrayList<>(staticWildcardMappings);
    }

    /**
     * Walks the whole MOB_EFFECT registry only on the first call for a pattern; effects registered
     * later are not seen for that pattern.
     */
    public List<MobEffect> getMatchingEffects(String pattern) {
        List<MobEffect> cached = extraEffectCache.get(pattern);
        if (cached != null) {
            return cached;
        }

        List<MobEffect> matching = new ArrayList<>();

        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
            // Effects without a registry key are skipped.
            if (id != null) {
                String effectId = id.toString();
                if (matchesPattern(effectId, pattern)) {
                    matching.add(effect);
                }
            }
        }

        extraEffectCache.put(pattern, matching);
        return matching;
    }

    /**
     * True if any discard pattern matches; the first match stops the loop, and the answer is
     * cached per id.
     */
    public boolean shouldDiscardEffectTick(String effectId) {
        Boolean cached = discardCache.get(effectId);
        if (cached != null) {
            return cached;
        }

        boolean shouldDiscard = false;
        for (String pattern : discardPatterns) {
            if (matchesPattern(effectId, pattern)) {
                shouldDiscard = true;
                break;
            }
        }

        discardCache.put(effectId, shouldDiscard);
        return shouldDiscard;
    }

    /**
     * Equality wins first; otherwise the pattern needs a '*', its part before the first '!' must
     * match, and no exclusion may match. Example: "*:*_resistance !minecraft:fire_resistance"
     * matches "minecraft:water_resistance" but not "minecraft:fire_resistance".
     */
    public boolean matchesPattern(String effectId, String pattern) {
        if (effectId == null || pattern == null) {
            return false;
        }

        if (pattern.equals(effectId)) {
            return true;
        }

        // A pattern without '*' is never treated as a glob, even if it carries '!' exclusions.
        if (pattern.indexOf('*') == -1) {
            return false;
        }

        String mainPattern = extractMainPattern(pattern);
        if (!matchesWildcardPattern(effectId, mainPattern)) {
            return false;
        }

        return !matchesAnyExclusion(effectId, pattern);
    }

    private String extractMainPattern(String pattern) {
        int exclamationIndex = pattern.indexOf('!');
        if (exclamationIndex == -1) {
            return pattern;
        }
        // Text before the first '!', trimmed; without '!' the pattern is returned untrimmed.
        return pattern.substring(0, exclamationIndex).trim();
    }

    /**
     * Splits everything after the first '!' on further '!' and returns true on the first segment
     * that matches. For "a:*!a:b!a:c" the segments are "a:b" and "a:c".
     */
    private boolean matchesAnyExclusion(String effectId, String pattern) {
        int exclamationIndex = pattern.indexOf('!');
        if (exclamationIndex == -1) {
            return false;
        }

        String exclusionPart = pattern.substring(exclamationIndex + 1);
        int start = 0;
        int nextExclamation;

        while ((nextExclamation = exclusionPart.indexOf('!', start)) != -1) {
            if (checkExclusion(effectId, exclusionPart, start, nextExclamation)) {
                return true;
            }
            start = nextExclamation + 1;
        }

        return checkExclusion(effectId, exclusionPart, start, exclusionPart.length());
    }

    private boolean checkExclusion(String effectId, String exclusionPart, int start, int end) {
        // Empty or whitespace-only segments, as from "!!" or a trailing '!', never exclude
        // anything.
        if (start >= end) {
            return false;
        }

        String exclusion = exclusionPart.substring(start, end).trim();
        // Exclusions may be plain ids: an equal string matches in matchesWildcardPattern's first
        // check.
        return !exclusion.isEmpty() && matchesWildcardPattern(effectId, exclusion);
    }

    private boolean matchesWildcardPattern(String effectId, String pattern) {
        // Returns true only for two equal non-null strings; any other null case returns false.
        if (pattern == null || effectId == null || pattern.equals(effectId)) {
            return pattern != null && pattern.equals(effectId);
        }

        if (pattern.indexOf('*') == -1) {
            return false;
        }

        String[] effectParts = parseEffectId(effectId);
        String[] patternParts = parseEffectId(pattern);

        if (effectParts.length == 0 || patternParts.length == 0) {
            return false;
        }

        if (isDangerousPattern(patternParts)) {
            return false;
        }

        return matchesNamespace(effectParts[0], patternParts[0]) &&
               matchesPath(effectParts[1], patternParts[1]);
    }

    /**
     * Splits at the first colon, so the path may contain further colons; no colon or a trailing
     * colon yields an empty array and thus no match.
     */
    private String[] parseEffectId(String id) {
        int colonIndex = id.indexOf(':');
        if (colonIndex == -1 || colonIndex == id.length() - 1) {
            return new String[0];
        }
        return new String[] { id.substring(0, colonIndex), id.substring(colonIndex + 1) };
    }

    // Rejects "*:*" and "namespace:*" patterns, which would match too broadly
    private boolean isDangerousPattern(String[] patternParts) {
        String namespace = patternParts[0];
        String path = patternParts[1];

        if (namespace.equals("*") && path.equals("*")) {
            return true;
        }

        // A path of exactly "*" is rejected whatever the namespace, so "mine*:*" fails too, while
        // "*:speed" passes.
        return !namespace.equals("*") && path.equals("*");
    }

    private boolean matchesNamespace(String effectNamespace, String patternNamespace) {
        // "*" alone matches any namespace, including an empty one from a leading colon.
        if (patternNamespace.equals("*")) {
            return true;
        }

        if (patternNamespace.indexOf('*') != -1) {
            return simpleWildcardMatch(effectNamespace, patternNamespace);
        }

        return patternNamespace.equals(effectNamespace);
    }

    private boolean matchesPath(String effectPath, String patternPath) {
        if (patternPath.equals("*")) {
            return true;
        }

        if (patternPath.indexOf('*') != -1) {
            return simpleWildcardMatch(effectPath, patternPath);
        }

        return patternPath.equals(effectPath);
    }

    /**
     * Greedy glob where '*' matches any run of characters, backtracking to the last star on
     * mismatch. "fire_resistance" against "*_resistance": the star records position 0, each
     * mismatch retries one character later until '_' at index 4 lines up, then the rest matches.
     */
    private boolean simpleWildcardMatch(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }

        int textIndex = 0;
        int patternIndex = 0;
        int lastStarIndex = -1;
        int textBacktrack = -1;

        while (textIndex < text.length()) {
            if (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
                lastStarIndex = patternIndex;
                textBacktrack = textIndex;
                patternIndex++;
            } else if (patternIndex < pattern.length() &&
                       pattern.charAt(patternIndex) == text.charAt(textIndex)) {
                textIndex++;
                patternIndex++;
            } else if (lastStarIndex != -1) {
                patternIndex = lastStarIndex + 1;
                textIndex = ++textBacktrack;
            } else {
                return false;
            }
        }

        // Stars left over after the text is used up match empty runs.
        while (patternIndex < pattern.length() && pattern.charAt(patternIndex) == '*') {
            patternIndex++;
        }

        return patternIndex == pattern.length();
    }

    /**
     * Exact ids in either table answer directly; anything else runs the full lookup, which also
     * fills the wildcard cache.
     */
    public boolean shouldUnify(String effectId) {
        if (dynamicSourceToMapping.containsKey(effectId)) {
            return true;
        }
        if (staticSourceToMapping.containsKey(effectId)) {
            return true;
        }
        return getMapping(effectId) != null;
    }

    /**
     * Null when no mapping applies.
     */
    public String getTargetEffect(String sourceEffect) {
        EffectMappingEntry mapping = getMapping(sourceEffect);
        return mapping != null ? mapping.getTargetEffect() : null;
    }

    public List<String> getTargetEffects(String sourceEffect) {
        EffectMappingEntry mapping = getMapping(sourceEffect);
        return mapping != null ? mapping.getTargetEffects() : null;
    }

    /**
     * Dynamic beats static, and exact beats wildcard within each.
     */
    public EffectMappingEntry getMapping(String effectId) {
        EffectMappingEntry dynamicExact = dynamicSourceToMapping.get(effectId);
        if (dynamicExact != null) {
            return dynamicExact;
        }

        EffectMappingEntry staticExact = staticSourceToMapping.get(effectId);
        if (staticExact != null) {
            return staticExact;
        }

        // containsKey comes before get so a cached miss (NO_MAPPING) is told apart from an id
        // never searched.
        if (wildcardMatchCache.containsKey(effectId)) {
            EffectMappingEntry cachedMapping = wildcardMatchCache.get(effectId);
            return cachedMapping == NO_MAPPING ? null : cachedMapping;
        }

        // Later wildcard entries take precedence over earlier ones
        for (int i = dynamicWildcardMappings.size() - 1; i >= 0; i--) {
            EffectMappingEntry mapping = dynamicWildcardMappings.get(i);
            if (mapping.matches(effectId)) {
                wildcardMatchCache.put(effectId, mapping);
                return mapping;
            }
        }

        // Static wildcards are tried only if no dynamic wildcard matched.
        for (int i = staticWildcardMappings.size() - 1; i >= 0; i--) {
            EffectMappingEntry mapping = staticWildcardMappings.get(i);
            if (mapping.matches(effectId)) {
                wildcardMatchCache.put(effectId, mapping);
                return mapping;
            }
        }

        wildcardMatchCache.put(effectId, NO_MAPPING);
        return null;
    }

    public int convertAmplifier(String sourceEffect, int amplifier) {
        EffectMappingEntry mapping = getMapping(sourceEffect);
        // Without a mapping, or for a visual-only one, the amplifier passes through unchanged and
        // unclamped.
        if (mapping == null || mapping.isOnlyVisualChange()) {
            return amplifier;
        }

        // Rounded half up: 1 × 0.5 = 0.5 gives 1; 2 × 1.5 gives 3.
        int converted = (int) Math.round(amplifier * mapping.getAmplifierMultiplier());

        // Example: 200 × 2.0 = 400 returns 255.
        if (converted > 255) {
            EffectificationLogger.warn("Amplifier overflow for effect " + sourceEffect +
                ": " + amplifier + " * " + mapping.getAmplifierMultiplier() +
                " = " + converted + " (clamped to 255)");
            return 255;
        }

        // Only a negative product reaches here, such as a negative multiplier; the result becomes
        // 0.
        if (converted < 0) {
            EffectificationLogger.warn("Negative amplifier for effect " + sourceEffect +
                ": " + amplifier + " * " + mapping.getAmplifierMultiplier() +
                " = " + converted + " (clamped to 0)");
            return 0;
        }

        return converted;
    }

    /**
     * Order is static exact (hash order), static wildcard, dynamic exact, dynamic wildcard; exact
     * entries replaced by a duplicate source are absent.
     */
    public List<EffectMappingEntry> getAllMappings() {
        List<EffectMappingEntry> allMappings = new ArrayList<>();
        allMappings.addAll(staticSourceToMapping.values());
        allMappings.addAll(staticWildcardMappings);
        allMappings.addAll(dynamicSourceToMapping.values());
        allMappings.addAll(dynamicWildcardMappings);
        return allMappings;
    }
}
