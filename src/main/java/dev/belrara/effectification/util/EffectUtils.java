/*
 * Converts between mob effects and their registry id strings, caching both directions in
 * concurrent maps. getEffectId maps an effect to its id, getEffectByName parses an id and looks it
 * up, and getFirstAvailableEffect returns the first id in a list that resolves.
 */
package dev.belrara.effectification.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class EffectUtils {
    /**
     * Caches only the parsed location; the registry lookup itself runs on every call.
     */
    private static final ConcurrentHashMap<String, ResourceLocation> identifierCache = new ConcurrentHashMap<>();
    
    private static final ConcurrentHashMap<MobEffect, String> effectIdCache = new ConcurrentHashMap<>();

    private EffectUtils() {
        // Utility class should not be instantiated
        throw new UnsupportedOperationException("Utility class");
    }

    public static String getEffectId(MobEffect effect) {
        if (effect == null) return null;

        // ConcurrentHashMap stores nothing when the function returns null, so an unregistered
        // effect is looked up again on each call.
        return effectIdCache.computeIfAbsent(effect, e -> {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(e);
            return id != null ? id.toString() : null;
        });
    }

    public static MobEffect getEffectByName(String effectId) {
        if (effectId == null || effectId.isEmpty()) {
            return null;
        }

        try {
            // A parse failure throws inside computeIfAbsent, caching nothing, and is caught below.
            ResourceLocation location = identifierCache.computeIfAbsent(effectId, ResourceLocation::parse);
            return BuiltInRegistries.MOB_EFFECT.get(location);
        } catch (Exception e) {
            // Invalid identifiers yield no effect instead of crashing
            return null;
        }
    }

    public static MobEffect getFirstAvailableEffect(List<String> effectIds) {
        if (effectIds == null || effectIds.isEmpty()) {
            return null;
        }

        // List order is priority: for ["a:x", "b:y"] where a:x yields null, b:y's effect is
        // returned.
        for (String effectId : effectIds) {
            MobEffect effect = getEffectByName(effectId);
            if (effect != null) {
                return effect;
            }
        }

        return null;
    }
}
