/*
 * Holds one configurable mapping from a source effect pattern to an ordered list of fallback
 * target effects, plus flags and comma-separated tick lists. Every string is read live from its
 * validated field and re-parsed only when the raw value differs from the copy last seen. The
 * source string splits into a main pattern and '!' exclusions, and a change to it also clears the
 * per-ID match memo. matches() checks that memo, then exact equality, then namespace/path wildcard
 * matching, then exclusions. The summary and description methods render the same fields as text
 * for the configuration screen.
 */
package dev.belrara.effectification.config;

import dev.belrara.effectification.util.EffectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.fzzyhmstrs.fzzy_config.annotations.Comment;
import me.fzzyhmstrs.fzzy_config.annotations.Translation;
import me.fzzyhmstrs.fzzy_config.config.ConfigSection;
import me.fzzyhmstrs.fzzy_config.util.AllowableStrings;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedString;

import net.minecraft.world.effect.MobEffect;

@Translation(prefix = "effectification.config.mapping")
public class EffectMappingEntry extends ConfigSection {

    /**
     * Placeholder values. isDefaultMapping and formatTarget treat them the same as null or empty,
     * so editing them changes which entries show as new or as "???".
     */
    private static final String DEFAULT_SOURCE = "modid:effect_name";
    private static final String DEFAULT_TARGET = "modid:target_effect";

    /**
     * Shared by every entry. Source and discard fields get the wildcard suggestions; target and
     * extra-tick fields get plain IDs only.
     */
    private static final AllowableStrings EFFECT_SUGGESTIONS_WITH_WILDCARDS = EffectSuggestions.create(true);
    private static final AllowableStrings EFFECT_SUGGESTIONS_NO_WILDCARDS = EffectSuggestions.create(false);

    /**
     * The raw source string last parsed. While the source value is null this stays null, so each
     * access re-parses.
     */
    private String cachedSourceEffect;
    private String cachedMainPattern;
    private List<String> cachedExclusionPatterns;
    /**
     * Boxed so it can be null before the first parse; isWildcard reads null as false.
     */
    private Boolean cachedIsWildcard;
    private String cachedTargetEffect;
    private List<String> cachedTargetEffects;
    private String cachedExtraApplyEffectTick;
    private List<String> cachedExtraApplyEffectTickList;
    private String cachedDiscardEffectTick;
    private List<String> cachedDiscardEffectTickList;
    /**
     * Created on the first stored result and keyed by effect ID. updateCacheIfNeeded clears it
     * whenever the source string changes, so answers never outlive the pattern they came from.
     */
    private Map<String, Boolean> matchCache;

    /**
     * Becomes true once getResolvedTargetEffect has done a lookup. A null lookup result is
     * remembered too, until getTargetEffects sees a new target string and resets this flag.
     */
    private boolean targetEffectResolved = false;
    private MobEffect cachedResolvedTargetEffect;

    @Comment("Source effect pattern: *:bleeding, *:bleeding*, modid:effect*, *:bleeding* !*:immunity")
    public ValidatedString sourceEffect;

    @Comment("Target effect (comma-separated for fallback): primary:effect, fallback:effect")
    public ValidatedString targetEffect;

    @Comment("Amplifier multiplier")
    public double amplifierMultiplier = 1.0;

    @Comment("Visual change only (no amplifier conversion)")
    public boolean onlyVisualChange = false;

    @Comment("Unidirectional (prevents source mod handlers)")
    public boolean unidirectional = false;

    @Comment("Extra effects to call applyUpdateEffect() (comma-separated)")
    public ValidatedString extraApplyEffectTick;

    @Comment("Effects to block applyUpdateEffect() (comma-separated, supports wildcards)")
    public ValidatedString discardEffectTick;

    public EffectMappingEntry() {
        // Use autocomplete-enabled ValidatedString
        this.sourceEffect = new ValidatedString(DEFAULT_SOURCE, EFFECT_SUGGESTIONS_WITH_WILDCARDS);
        // Target and extra-tick fields offer plain IDs only. The discard field accepts wildcards
        // like the source field.
        this.targetEffect = new ValidatedString(DEFAULT_TARGET, EFFECT_SUGGESTIONS_NO_WILDCARDS);
        this.amplifierMultiplier = 1.0;
        this.onlyVisualChange = false;
        this.unidirectional = false;
        this.extraApplyEffectTick = new ValidatedString("", EFFECT_SUGGESTIONS_NO_WILDCARDS);
        this.discardEffectTick = new ValidatedString("", EFFECT_SUGGESTIONS_WITH_WILDCARDS);  // Allow wildcards for discard
        this.setTranslatableEntryKey("effectification.config.mapping");
    }

    public EffectMappingEntry(String sourceEffect, String targetEffect) {
        // Uses multiplier 1.0, both flags false and empty tick strings, matching the no-argument
        // defaults apart from source and target.
        this(sourceEffect, targetEffect, 1.0, false, false, "", "");
    }

    public EffectMappingEntry(String sourceEffect, String targetEffect,
                              double amplifierMultiplier, boolean onlyVisualChange, boolean unidirectional) {
        this(sourceEffect, targetEffect, amplifierMultiplier, onlyVisualChange, unidirectional, "", "");
    }

    public EffectMappingEntry(String sourceEffect, String targetEffect,
                              double amplifierMultiplier, boolean onlyVisualChange, boolean unidirectional,
                              String extraApplyEffectTick, String discardEffectTick) {
        // Use autocomplete-enabled ValidatedString
        this.sourceEffect = new ValidatedString(sourceEffect, EFFECT_SUGGESTIONS_WITH_WILDCARDS);
        this.targetEffect = new ValidatedString(targetEffect, EFFECT_SUGGESTIONS_NO_WILDCARDS);
        this.amplifierMultiplier = amplifierMultiplier;
        this.onlyVisualChange = onlyVisualChange;
        this.unidirectional = unidirectional;
        // A null tick string becomes "", so the tick getters and the summary code see empty text
        // rather than null.
        this.extraApplyEffectTick = new ValidatedString(extraApplyEffectTick != null ? extraApplyEffectTick : "",
                EFFECT_SUGGESTIONS_NO_WILDCARDS);
        this.discardEffectTick = new ValidatedString(discardEffectTick != null ? discardEffectTick : "",
                EFFECT_SUGGESTIONS_WITH_WILDCARDS);  // Allow wildcards for discard
        this.setTranslatableEntryKey("effectification.config.mapping");
    }

    @Override
    public String translationKey() {
        // Returns a translation key only for unset entries. Otherwise the returned "key" is the
        // literal summary, e.g. source "*:bleeding", target "a:b", multiplier 2, visual gives
        // "*:bleeding → a:b [×2.0] [visual]".
        String source = getSourceEffect();
        String target = getTargetEffect();

        if (isDefaultMapping(source, target)) {
            return "effectification.config.mapping.new";
        }

        return buildMappingSummary(source, target);
    }

    private boolean isDefaultMapping(String source, String target) {
        // Both sides must be unset. If only one is set, a summary is built and the unset side
        // prints as "???".
        return (source == null || source.isEmpty() || source.equals(DEFAULT_SOURCE)) &&
                (target == null || target.isEmpty() || target.equals(DEFAULT_TARGET));
    }

    private String buildMappingSummary(String source, String target) {
        StringBuilder summary = new StringBuilder();

        summary.append(source != null && !source.isEmpty() && !source.equals(DEFAULT_SOURCE) ? source : "???");
        summary.append(" → ");
        summary.append(formatTarget(target));

        appendModifiers(summary);

        return summary.toString();
    }

    private String formatTarget(String target) {
        if (target == null || target.isEmpty() || target.equals(DEFAULT_TARGET)) {
            return "???";
        }

        // Longer targets are cut to 27 characters plus "...", so the shown text never exceeds 30
        // characters. A 40-character list shows its first 27.
        return target.length() > 30 ? target.substring(0, 27) + "..." : target;
    }

    private void appendModifiers(StringBuilder summary) {
        // The test is exact, but display rounds to one decimal, so a multiplier of 1.04 still
        // shows "[×1.0]".
        if (getAmplifierMultiplier() != 1.0) {
            summary.append(" [×").append(String.format("%.1f", getAmplifierMultiplier())).append("]");
        }
        if (isOnlyVisualChange()) {
            summary.append(" [visual]");
        }
        if (isUnidirectional()) {
            summary.append(" [uni]");
        }
    }

    @Override
    public String descriptionKey() {
        return "effectification.config.mapping.desc";
    }

    @Override
    public boolean hasDescription() {
        return true;
    }

    @Override
    public net.minecraft.network.chat.MutableComponent description(String fallback) {
        // Ignores the fallback argument and builds grey labels with white values, one line per
        // field.
        net.minecraft.network.chat.MutableComponent desc = net.minecraft.network.chat.Component.empty();

        desc.append(net.minecraft.network.chat.Component.literal("Source: ")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        desc.append(net.minecraft.network.chat.Component.literal(getSourceEffect())
                .withStyle(net.minecraft.ChatFormatting.WHITE));
        desc.append("\n");

        desc.append(net.minecraft.network.chat.Component.literal("Target: ")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        desc.append(net.minecraft.network.chat.Component.literal(getTargetEffect())
                .withStyle(net.minecraft.ChatFormatting.WHITE));
        desc.append("\n");

        desc.append(net.minecraft.network.chat.Component.literal("Multiplier: ")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        desc.append(net.minecraft.network.chat.Component.literal(String.valueOf(getAmplifierMultiplier()))
                .withStyle(net.minecraft.ChatFormatting.WHITE));
        desc.append("\n");

        desc.append(net.minecraft.network.chat.Component.literal("Visual Only: ")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        desc.append(net.minecraft.network.chat.Component.literal(String.valueOf(isOnlyVisualChange()))
                .withStyle(net.minecraft.ChatFormatting.WHITE));
        desc.append("\n");

        desc.append(net.minecraft.network.chat.Component.literal("Unidirectional: ")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        desc.append(net.minecraft.network.chat.Component.literal(String.valueOf(isUnidirectional()))
                .withStyle(net.minecraft.ChatFormatting.WHITE));

        // The optional lines each start with their own newline, so the text never ends with a
        // blank line.
        if (getExtraApplyEffectTick() != null && !getExtraApplyEffectTick().isEmpty()) {
            desc.append("\n");
            desc.append(net.minecraft.network.chat.Component.literal("Extra Tick: ")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            desc.append(net.minecraft.network.chat.Component.literal(getExtraApplyEffectTick())
                    .withStyle(net.minecraft.ChatFormatting.WHITE));
        }

        if (getDiscardEffectTick() != null && !getDiscardEffectTick().isEmpty()) {
            desc.append("\n");
            desc.append(net.minecraft.network.chat.Component.literal("Discard Tick: ")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            desc.append(net.minecraft.network.chat.Component.literal(getDiscardEffectTick())
                    .withStyle(net.minecraft.ChatFormatting.WHITE));
        }

        return desc;
    }

    public String getSourceEffect() {
        return sourceEffect.get();
    }

    public String getTargetEffect() {
        return targetEffect.get();
    }

    /**
     * Parse comma-separated target effects for fallback support
     *
     * @return List of target effect IDs in priority order (first available is used)
     */
    public List<String> getTargetEffects() {
        String targetEffectValue = targetEffect.get();

        // On a hit this returns the same list object as before, so a caller that changes it
        // changes the cached list.
        if (cachedTargetEffect != null && cachedTargetEffect.equals(targetEffectValue)) {
            return cachedTargetEffects;
        }

        cachedTargetEffect = targetEffectValue;
        cachedTargetEffects = new ArrayList<>();

        // Reset cache
        targetEffectResolved = false;
        cachedResolvedTargetEffect = null;

        // A null value is stored as null, so each later call misses the cache and rebuilds an
        // empty list.
        if (targetEffectValue == null || targetEffectValue.isEmpty()) {
            return cachedTargetEffects;
        }

        // Blank pieces are dropped and the rest trimmed: "a:x, , b:y" gives ["a:x", "b:y"] in that
        // order, which is the fallback priority.
        String[] parts = targetEffectValue.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                cachedTargetEffects.add(trimmed);
            }
        }

        return cachedTargetEffects;
    }

    /**
     * Get the first available target effect from the fallback list
     *
     * @return MobEffect if at least one is available, null otherwise
     */
    public MobEffect getResolvedTargetEffect() {
        // getTargetEffects clears the flag when the target string has changed since the last call.
        List<String> targetEffects = getTargetEffects();
        // This must come after getTargetEffects, which is what clears the flag when the target
        // string has changed.
        if (targetEffectResolved) {
            return cachedResolvedTargetEffect;
        }

        // The flag is set whether or not an effect was found, so repeated misses do not repeat the
        // lookup.
        cachedResolvedTargetEffect = EffectUtils.getFirstAvailableEffect(targetEffects);
        targetEffectResolved = true;
        return cachedResolvedTargetEffect;
    }

    public double getAmplifierMultiplier() {
        return amplifierMultiplier;
    }

    public boolean isOnlyVisualChange() {
        return onlyVisualChange;
    }

    public boolean isUnidirectional() {
        return unidirectional;
    }

    public String getExtraApplyEffectTick() {
        return extraApplyEffectTick.get();
    }

    public List<String> getExtraApplyEffectTickList() {
        String extraApplyEffectTickValue = extraApplyEffectTick.get();

        // Same caching and splitting as getTargetEffects, with no resolved state to reset.
        if (cachedExtraApplyEffectTick != null && cachedExtraApplyEffectTick.equals(extraApplyEffectTickValue)) {
            return cachedExtraApplyEffectTickList;
        }

        cachedExtraApplyEffectTick = extraApplyEffectTickValue;
        cachedExtraApplyEffectTickList = new ArrayList<>();

        if (extraApplyEffectTickValue == null || extraApplyEffectTickValue.isEmpty()) {
            return cachedExtraApplyEffectTickList;
        }

        String[] parts = extraApplyEffectTickValue.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                cachedExtraApplyEffectTickList.add(trimmed);
            }
        }

        return cachedExtraApplyEffectTickList;
    }

    public String getDiscardEffectTick() {
        return discardEffectTick.get();
    }

    public List<String> getDiscardEffectTickList() {
        String discardEffectTickValue = discardEffectTick.get();

        // Entries are split on commas only. Wildcard entries stay as raw strings here.
        if (cachedDiscardEffectTick != null && cachedDiscardEffectTick.equals(discardEffectTickValue)) {
            return cachedDiscardEffectTickList;
        }

        cachedDiscardEffectTick = discardEffectTickValue;
        cachedDiscardEffectTickList = new ArrayList<>();

        if (discardEffectTickValue == null || discardEffectTickValue.isEmpty()) {
            return cachedDiscardEffectTickList;
        }

        String[] parts = discardEffectTickValue.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                cachedDiscardEffectTickList.add(trimmed);
            }
        }

        return cachedDiscardEffectTickList;
    }

    private void updateCacheIfNeeded() {
        String sourceEffectValue = sourceEffect.get();

        // Every parsed source field depends on this single comparison, so all of them refresh
        // together or not at all.
        if (cachedSourceEffect != null && cachedSourceEffect.equals(sourceEffectValue)) {
            return;
        }

        cachedSourceEffect = sourceEffectValue;

        // Cleared before re-parsing so no stale answer survives a source change, even if a
        // re-parse fails.
        if (matchCache != null) {
            matchCache.clear();
        }

        parseMainPattern();
        parseExclusionPatterns();
        // Only the main pattern decides this. Exclusions with '*' do not make an exact source a
        // wildcard.
        cachedIsWildcard = (cachedMainPattern != null && cachedMainPattern.contains("*"));
    }

    private void parseMainPattern() {
        String sourceEffectValue = sourceEffect.get();

        if (sourceEffectValue == null) {
            cachedMainPattern = null;
            return;
        }

        // Text before the first '!' is the main pattern: "*:bleeding* !*:immunity" gives main
        // "*:bleeding*".
        int exclamationIndex = sourceEffectValue.indexOf('!');

        if (exclamationIndex == -1) {
            cachedMainPattern = sourceEffectValue.trim();
        } else {
            cachedMainPattern = sourceEffectValue.substring(0, exclamationIndex).trim();
        }
    }

    private void parseExclusionPatterns() {
        cachedExclusionPatterns = new ArrayList<>();
        String sourceEffectValue = sourceEffect.get();

        if (sourceEffectValue == null) {
            return;
        }

        int exclamationIndex = sourceEffectValue.indexOf('!');

        if (exclamationIndex == -1) {
            return;
        }

        String exclusionPart = sourceEffectValue.substring(exclamationIndex + 1);
        // The rest splits on each '!', so "a !b !c" excludes "b" and "c". Empty pieces, as from
        // "!!", are dropped.
        String[] parts = exclusionPart.split("!");

        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                cachedExclusionPatterns.add(trimmed);
            }
        }
    }

    private String getMainPattern() {
        updateCacheIfNeeded();
        return cachedMainPattern;
    }

    private List<String> getExclusionPatterns() {
        updateCacheIfNeeded();
        return cachedExclusionPatterns;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Uses "->" and the raw double, e.g. "(x2.0)", unlike the rounded "[×…]" of the screen
        // summary.
        sb.append(getSourceEffect()).append(" -> ").append(getTargetEffect());
        if (getAmplifierMultiplier() != 1.0) {
            sb.append(" (x").append(getAmplifierMultiplier()).append(")");
        }
        if (isOnlyVisualChange()) {
            sb.append(" [visual only]");
        }
        if (isUnidirectional()) {
            sb.append(" [unidirectional]");
        }
        if (getExtraApplyEffectTick() != null && !getExtraApplyEffectTick().isEmpty()) {
            sb.append(" [extra tick: ").append(getExtraApplyEffectTick()).append("]");
        }
        if (getDiscardEffectTick() != null && !getDiscardEffectTick().isEmpty()) {
            sb.append(" [discard tick: ").append(getDiscardEffectTick()).append("]");
        }
        return sb.toString();
    }

    public boolean isWildcard() {
        updateCacheIfNeeded();
        return cachedIsWildcard != null && cachedIsWildcard;
    }

    public boolean matches(String effectId) {
        // A null ID is rejected before the memo, so it is never stored.
        if (effectId == null) {
            return false;
        }

        // getCachedMatch refreshes the parse first, so a changed source empties the memo before
        // the lookup.
        Boolean cached = getCachedMatch(effectId);
        if (cached != null) {
            return cached;
        }

        boolean result = performMatch(effectId);
        cacheMatchResult(effectId, result);

        return result;
    }

    private Boolean getCachedMatch(String effectId) {
        updateCacheIfNeeded();
        return matchCache != null ? matchCache.get(effectId) : null;
    }

    private boolean performMatch(String effectId) {
        String mainPattern = getMainPattern();

        if (mainPattern == null) {
            return false;
        }

        // An exact match returns before exclusions are read, so exclusions only affect wildcard
        // patterns.
        if (mainPattern.equals(effectId)) {
            return true;
        }

        // A main pattern without '*' can only match by equality.
        if (!mainPattern.contains("*")) {
            return false;
        }

        if (!matchesPattern(effectId, mainPattern)) {
            return false;
        }

        // Exclusions are consulted only after the wildcard pattern has matched.
        return !isExcluded(effectId);
    }

    private boolean isExcluded(String effectId) {
        List<String> exclusions = getExclusionPatterns();
        for (String exclusion : exclusions) {
            // An exclusion goes through the same rules as the main pattern: one without '*'
            // removes only its exact ID, and one with a rejected shape such as "*:*" removes
            // nothing.
            if (matchesPattern(effectId, exclusion)) {
                return true;
            }
        }
        return false;
    }

    private void cacheMatchResult(String effectId, boolean result) {
        if (matchCache == null) {
            matchCache = new HashMap<>();
        }
        matchCache.put(effectId, result);
    }

    @Override
    public boolean deserializedChanged(Object old, Object newValue) {
        // A null or foreign value on either side counts as a change.
        if (!isValidComparison(old, newValue)) {
            return true;
        }

        EffectMappingEntry oldEntry = (EffectMappingEntry) old;
        EffectMappingEntry newEntry = (EffectMappingEntry) newValue;

        // Only the user-set values are compared. Cache fields are ignored.
        return hasFieldChanges(oldEntry, newEntry);
    }

    private boolean isValidComparison(Object old, Object newValue) {
        return old != null && newValue != null &&
                old instanceof EffectMappingEntry && newValue instanceof EffectMappingEntry;
    }

    private boolean hasFieldChanges(EffectMappingEntry oldEntry, EffectMappingEntry newEntry) {
        // Doubles are boxed for Objects.equals, so 0.0 and -0.0 count as different and NaN equals
        // NaN.
        return !Objects.equals(oldEntry.sourceEffect.get(), newEntry.sourceEffect.get()) ||
                !Objects.equals(oldEntry.targetEffect.get(), newEntry.targetEffect.get()) ||
                !Objects.equals(oldEntry.amplifierMultiplier, newEntry.amplifierMultiplier) ||
                !Objects.equals(oldEntry.onlyVisualChange, newEntry.onlyVisualChange) ||
                !Objects.equals(oldEntry.unidirectional, newEntry.unidirectional) ||
                !Objects.equals(oldEntry.extraApplyEffectTick.get(), newEntry.extraApplyEffectTick.get()) ||
                !Objects.equals(oldEntry.discardEffectTick.get(), newEntry.discardEffectTick.get());
    }

    private boolean matchesPattern(String effectId, String pattern) {
        if (pattern == null || effectId == null) {
            return false;
        }

        if (pattern.equals(effectId)) {
            return true;
        }

        if (!pattern.contains("*")) {
            return false;
        }

        // Both sides split at the first ':'. Anything after it, including further colons, becomes
        // the path.
        String[] effectParts = splitEffectId(effectId);
        String[] patternParts = splitEffectId(pattern);

        // An ID with no ':' or ending in ':' never wildcard-matches. A leading ':' yields an empty
        // namespace, which is still compared.
        if (effectParts.length == 0 || patternParts.length == 0) {
            return false;
        }

        // Shapes that would match too broadly or that this matcher does not support are refused
        // before any comparison.
        if (!isValidWildcardPattern(patternParts)) {
            return false;
        }

        return matchesNamespace(effectParts[0], patternParts[0]) &&
                matchesPath(effectParts[1], patternParts[1]);
    }

    private String[] splitEffectId(String id) {
        int colonIndex = id.indexOf(':');
        if (colonIndex == -1 || colonIndex == id.length() - 1) {
            return new String[0];
        }
        return new String[]{
                id.substring(0, colonIndex),
                id.substring(colonIndex + 1)
        };
    }

    private boolean isValidWildcardPattern(String[] patternParts) {
        String namespace = patternParts[0];
        String path = patternParts[1];

        // "*:*" would match every effect and is refused.
        if (namespace.equals("*") && path.equals("*")) {
            return false;
        }

        // "modid:*" is refused. A whole-path wildcard needs "*" as the namespace.
        if (!namespace.equals("*") && path.equals("*")) {
            return false;
        }

        // This accepts "*:bleeding" and "modid:effect*" but refuses "mod*:bleeding", since a
        // partial namespace wildcard is only allowed when the path also has '*'.
        return namespace.equals("*") || path.contains("*");
    }

    private boolean matchesNamespace(String effectNamespace, String patternNamespace) {
        if (patternNamespace.equals("*")) {
            return true;
        }

        // A partial namespace like "mod*" only gets here when the path pattern also contains '*'.
        if (patternNamespace.contains("*")) {
            return simpleWildcardMatch(effectNamespace, patternNamespace);
        }

        return patternNamespace.equals(effectNamespace);
    }

    private boolean matchesPath(String effectPath, String patternPath) {
        if (patternPath.equals("*")) {
            return true;
        }

        if (patternPath.contains("*")) {
            return simpleWildcardMatch(effectPath, patternPath);
        }

        return patternPath.equals(effectPath);
    }

    private boolean simpleWildcardMatch(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }

        // The -1 limit keeps trailing empty pieces: "bleed*" gives ["bleed", ""] and "*heavy"
        // gives ["", "heavy"]. An empty piece means a '*' at that end, so that end is not
        // anchored.
        String[] parts = pattern.split("\\*", -1);
        int textIndex = 0;

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            if (part.isEmpty()) {
                continue;
            }

            // textIndex moves forward only, so pieces must appear in order without overlapping.
            // Trace: "bleeding_heavy" against "bleed*heavy" gives 5 after "bleed", then 9 for
            // "heavy", so it matches.
            textIndex = matchPatternPart(text, part, textIndex, i, parts.length);

            if (textIndex == -1) {
                return false;
            }
        }

        return true;
    }

    private int matchPatternPart(String text, String part, int textIndex, int partIndex, int totalParts) {
        if (partIndex == 0) {
            // The first piece is anchored at the start of the text. It is reached only when the
            // pattern does not begin with '*'.
            return text.startsWith(part) ? part.length() : -1;
        }

        // The last piece is anchored at the end and may not reach back into consumed text: "ab"
        // against "ab*b" consumes 2, then needs "b" at 1, so it fails.
        if (partIndex == totalParts - 1) {
            if (!text.endsWith(part)) {
                return -1;
            }
            int expectedIndex = text.length() - part.length();
            return expectedIndex >= textIndex ? expectedIndex : -1;
        }

        // A middle piece may float but must start at or after the current position. The result is
        // the index just past it.
        int foundIndex = text.indexOf(part, textIndex);
        return foundIndex != -1 ? foundIndex + part.length() : -1;
    }
}
