package dev.belrara.effectification.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import me.fzzyhmstrs.fzzy_config.util.AllowableStrings;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * Utility for creating AllowableStrings that dynamically load all Minecraft effects.
 *
 * <p>This class is used to provide autocomplete suggestions for effect selection in the
 * configuration GUI. It can generate suggestions with or without wildcard support,
 * depending on the context (source vs target effects).</p>
 *
 * @see AllowableStrings
 */
public final class EffectSuggestions {

    /**
     * Blocks instantiation, including reflective calls.
     */
    private EffectSuggestions() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Creates an AllowableStrings instance with dynamic effect suggestions.
     *
     * @param allowWildcards whether to include wildcard patterns (e.g., "*:effect")
     * @return AllowableStrings instance with all loaded effects as suggestions
     */
    public static AllowableStrings create(boolean allowWildcards) {
        // The predicate accepts any string, so allowWildcards changes only the suggestion list.
        Predicate<String> predicate = s -> true;
        // The list is rebuilt from the registry on every supplier call, not when create runs.
        // Effects registered after EffectMappingEntry's static fields are built therefore still
        // appear.
        Supplier<List<String>> supplier = () -> getAllEffectIds(allowWildcards);
        return new AllowableStrings(predicate, supplier);
    }

    /**
     * Retrieves all effect IDs from the Minecraft registry.
     *
     * <p>This method iterates through the built-in registry to collect all registered
     * effects and optionally generates wildcard patterns for effects that exist in
     * multiple namespaces.</p>
     *
     * @param includeWildcards whether to include wildcard patterns in the results
     * @return list of effect IDs, optionally including wildcards
     */
    @SuppressWarnings("deprecation")
    private static List<String> getAllEffectIds(boolean includeWildcards) {
        // Full ids are grouped by path, and "*:name" is offered only for a path registered under
        // more than one namespace: a:bleeding and b:bleeding give "*:bleeding".
        List<String> effectIds = new ArrayList<>();

        // Group effects by name for wildcard generation
        Map<String, List<String>> effectsByName = new LinkedHashMap<>();

        // Collect all registered effects from the registry
        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
            if (id != null) {
                String fullId = id.toString(); // "namespace:name"
                String name = id.getPath();     // "name"
                effectsByName.computeIfAbsent(name, k -> new ArrayList<>()).add(fullId);
            }
        }

        // Build final list: wildcards first (if enabled), then all full IDs
        if (includeWildcards) {
            List<String> wildcards = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : effectsByName.entrySet()) {
                if (entry.getValue().size() > 1) {
                    wildcards.add("*:" + entry.getKey());
                }
            }
            wildcards.sort(String::compareTo);
            effectIds.addAll(wildcards);
        }

        // Add all effect IDs
        List<String> allIds = new ArrayList<>();
        for (List<String> ids : effectsByName.values()) {
            allIds.addAll(ids);
        }
        // Both lists are sorted, so the map's insertion order never affects the output; wildcards
        // always precede concrete ids.
        allIds.sort(String::compareTo);
        effectIds.addAll(allIds);

        return effectIds;
    }
}
