/*
 * Adds alias entries to the mob effect registry just before it is frozen, so the source ids of
 * static mappings resolve to the target effect's holder. When freeze starts on the
 * minecraft:mob_effect registry, the unifier's exact static mappings are handled first and its
 * static wildcard mappings second, and visual-only mappings are skipped. For each mapping, the
 * target holder is found by its location, and each source id is written into both byLocation and
 * byKey pointing at that holder. Results move between methods as {injected, failed} int arrays and
 * are logged once at the end.
 */
package dev.belrara.effectification.mixin;

import dev.belrara.effectification.EffectUnifier;
import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.EffectificationLogger;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.util.EffectUtils;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MappedRegistry.class)
public abstract class RegistryMixin<T> {

    /**
     * Aliases are written only into these two lookup maps, so the target's own entry stays
     * unchanged and lookups by id or by key both find the alias.
     */
    @Shadow @Final private Map<ResourceLocation, Holder.Reference<T>> byLocation;

    @Shadow @Final private Map<ResourceKey<T>, Holder.Reference<T>> byKey;

    @Shadow @Final private ResourceKey<? extends Registry<T>> key;

    /**
     * Inject alias holders for static mappings before the registry gets frozen.
     */
    @Inject(method = "freeze()Lnet/minecraft/core/Registry;", at = @At("HEAD"))
    private void injectEffectAliases(CallbackInfoReturnable<Registry<T>> cir) {
        // The mixin applies to every MappedRegistry, so this check limits the changes to the mob
        // effect registry.
        if (!isStatusEffectRegistry()) return;

        EffectUnifier unifier = Effectification.getEffectUnifier();
        if (unifier == null) {
            EffectificationLogger.warn("[Registry] EffectUnifier not initialized, skipping alias injection");
            return;
        }

        var result = processAllMappings(unifier);
        // Index 0 holds the number of aliases injected and index 1 the number of failures.
        logResults(result[0], result[1]);
    }

    private boolean isStatusEffectRegistry() {
        return key.location().toString().equals("minecraft:mob_effect");
    }

    private int[] processAllMappings(EffectUnifier unifier) {
        int injected = 0;
        int failed = 0;
        var staticMappings = unifier.getStaticMappings();
        var staticWildcards = unifier.getStaticWildcardMappings();

        for (var mapping : staticMappings.values()) {
            // Skip mappings with visual-only flag
            if (mapping.isOnlyVisualChange()) continue;

            // Exact mappings run before wildcard ones. Since an existing id is never overwritten,
            // an exact mapping claims a source id before any wildcard mapping that matches the
            // same id.
            var result = processSingleMapping(mapping, unifier);
            injected += result[0];
            failed += result[1];
        }

        for (var mapping : staticWildcards) {
            if (mapping.isOnlyVisualChange()) continue;

            var result = processSingleMapping(mapping, unifier);
            injected += result[0];
            failed += result[1];
        }

        return new int[]{injected, failed};
    }

    private int[] processSingleMapping(EffectMappingEntry mapping, EffectUnifier unifier) {
        var targetEffect = mapping.getResolvedTargetEffect();
        if (targetEffect == null) {
            EffectificationLogger.warn("[Registry] Target effect not found for mapping: " + mapping.getSourceEffect() + " -> " + mapping.getTargetEffect());
            // Each early failure counts as one failure, even for a wildcard mapping that would
            // have covered several sources.
            return new int[]{0, 1};
        }

        var targetId = EffectUtils.getEffectId(targetEffect);
        if (targetId == null) {
            EffectificationLogger.warn("[Registry] Cannot get ID for target effect: " + targetEffect);
            return new int[]{0, 1};
        }

        var targetIdentifier = ResourceLocation.parse(targetId);
        // The target holder is looked up in this registry's own map, so a target that resolved
        // through the unifier but is missing here still counts as a failure.
        var targetHolder = byLocation.get(targetIdentifier);

        if (targetHolder == null) {
            EffectificationLogger.warn("[Registry] Target holder not found for: " + targetId);
            return new int[]{0, 1};
        }

        return processSourcePattern(mapping.getSourceEffect(), targetHolder, targetId, unifier);
    }

    private int[] processSourcePattern(String sourcePattern, Holder.Reference<T> targetHolder, String targetId, EffectUnifier unifier) {
        if (!sourcePattern.contains("*")) {
            boolean success = injectSingleAlias(sourcePattern, targetHolder);
            // An exact source counts as exactly one success or one failure.
            return new int[]{success ? 1 : 0, success ? 0 : 1};
        }

        // Wildcard matches are never counted as failures: a match equal to the target, or one
        // whose id already points at another holder, just adds nothing to the count.
        int injected = injectWildcardAliases(sourcePattern, targetHolder, targetId, unifier);
        return new int[]{injected, 0};
    }

    private void logResults(int injected, int failed) {
        if (injected > 0) {
            EffectificationLogger.info("[Registry] Injected " + injected + " effect aliases before freeze");
        }
        if (failed > 0) {
            EffectificationLogger.warn("[Registry] Failed to inject " + failed + " effect aliases");
        }
    }

    private int injectWildcardAliases(String sourcePattern, Holder.Reference<T> targetHolder, String targetId, EffectUnifier unifier) {
        int count = 0;
        for (var effect : unifier.getMatchingEffects(sourcePattern)) {
            var effectId = EffectUtils.getEffectId(effect);
            // The target's own id is skipped so the target is never made an alias of itself.
            if (effectId != null && !effectId.equals(targetId) && injectSingleAlias(effectId, targetHolder)) {
                count++;
            }
        }
        return count;
    }

    private boolean injectSingleAlias(String sourceId, Holder.Reference<T> targetHolder) {
        try {
            var sourceIdentifier = ResourceLocation.parse(sourceId);
            var existingHolder = byLocation.get(sourceIdentifier);

            if (existingHolder == null) {
                byLocation.put(sourceIdentifier, targetHolder);

                // The key is created under this registry's key, so lookups by ResourceKey find the
                // same target holder as lookups by id.
                var sourceKey = ResourceKey.create(key, sourceIdentifier);
                byKey.put(sourceKey, targetHolder);
                return true;
            } else {
                // An id that is already present is left as it is, and it counts as a success only
                // if it already points at this same target holder, for example from an earlier
                // mapping.
                return existingHolder == targetHolder;
            }
        } catch (Exception e) {
            // Any exception, including one from parsing the id, is logged and returned as false,
            // so one bad id does not stop the remaining mappings.
            EffectificationLogger.warn("[Registry] Failed to inject alias for: " + sourceId + " - " + e.getMessage());
            return false;
        }
    }
}
