/*
 * Routes mob effect handling on a living entity through the mod's EffectUnifier. At the start of
 * addEffect, the mapping for the incoming effect is looked up and its source-to-target pair is
 * stored in a per-thread cache, while the instance itself is left unchanged. When addEffect
 * returns, the cache is cleared. The effect arguments of hasEffect, getEffect and removeEffect are
 * swapped for the mapped target's holder, and the cache is checked first. After tickEffects, each
 * active effect whose mapping lists extra effects runs their applyEffectTick with that active
 * instance's duration and amplifier. ThreadLocal flags stop these hooks from converting or ticking
 * again while they are already running on the same thread.
 */
package dev.belrara.effectification.mixin;

import dev.belrara.effectification.EffectUnifier;
import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.EffectificationLogger;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.util.EffectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * While this per-thread flag is true, each conversion hook returns its input unchanged, so
     * lookups set off during a conversion are not converted a second time.
     */
    @Unique
    private static final ThreadLocal<Boolean> isProcessingConversion = ThreadLocal.withInitial(() -> false);

    /**
     * Set while the extra ticks are applied, so if tickEffects runs again on the same thread
     * during that work, the nested return hook does nothing.
     */
    @Unique
    private static final ThreadLocal<Boolean> isProcessingTick = ThreadLocal.withInitial(() -> false);

    /**
     * Holds source-to-target pairs only for the addEffect call now running. Because the cache is
     * checked before any mapping flags, a hasEffect(A) made inside that call becomes B even when
     * the A-to-B mapping is unidirectional.
     */
    @Unique
    private static final ThreadLocal<Map<MobEffect, MobEffect>> conversionCache = ThreadLocal.withInitial(HashMap::new);

    @Shadow
    public abstract Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap();

    /**
     * Unified effect conversion system using cache and advanced mappings
     */
    @ModifyVariable(
        method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
        at = @At("HEAD"),
        argsOnly = true
    )
    private MobEffectInstance modifyEffectInstance(MobEffectInstance instance) {
        // This check comes before the flag is set, so a nested call does not clear the outer
        // call's guard in its finally block.
        if (Boolean.TRUE.equals(isProcessingConversion.get())) return instance;
        isProcessingConversion.set(true);
        try {
            if (instance == null) return instance;

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) return instance;

            // getEffect() gives a registry holder, and value() unwraps it to the MobEffect that
            // the id lookup needs.
            MobEffect effect = instance.getEffect().value();
            String effectId = EffectUtils.getEffectId(effect);
            if (effectId == null) return instance;

            // Get mapping once
            EffectMappingEntry mapping = unifier.getMapping(effectId);
            if (mapping == null) {
                return instance;
            }

            // Check for visual-only flag - preserve original effect for visuals
            if (mapping.isOnlyVisualChange()) {
                return instance;
            }

            // The only result of this hook is the cache entry. For example, if A maps to B and B
            // resolves, the cache becomes {A: B}, and the queries below then turn A into B until
            // addEffect returns. A mapping that targets itself is not cached, since it would
            // change nothing.
            MobEffect targetEffect = mapping.getResolvedTargetEffect();
            if (targetEffect != null) {
                if (targetEffect != effect) {
                    // Cache the new conversion
                    conversionCache.get().put(effect, targetEffect);
                }
                // Always return the original instance to fully preserve all mob effect fields
                return instance;
            } else {
                // Target could not be resolved: log a warning and do NOT convert
                EffectificationLogger.warn("[AddEffect] Target effect not found for: " + effectId + ", targets: " + mapping.getTargetEffect() + " - effect will NOT be converted!");
                return instance;
            }
        } finally {
            // Resetting the flag in finally covers every early return and any exception; a flag
            // left true would turn off all later conversions on this thread.
            isProcessingConversion.set(false);
        }
    }

    @Inject(
        method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
        at = @At("RETURN")
    )
    private void onAddStatusEffectReturn(MobEffectInstance effect, Entity source, CallbackInfoReturnable<Boolean> cir) {
        // Clearing the cache when the call returns keeps cached pairs from reaching queries made
        // outside this addEffect call.
        Map<MobEffect, MobEffect> cache = conversionCache.get();
        if (!cache.isEmpty()) {
            cache.clear();
        }
    }

    /**
     * Convert effect queries for unified effects by modifying the effect
     * parameter before the original method executes.
     *
     * - hasEffect/getEffect use the conversion cached during addEffect, else the resolved target
     *   unless the mapping is unidirectional or visual-only
     * - removeEffect converts to the resolved target unless the mapping is visual-only
     */
    @ModifyVariable(
        method = "hasEffect(Lnet/minecraft/core/Holder;)Z",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Holder<MobEffect> modifyHasEffectParameter(Holder<MobEffect> effectParam) {
        if (effectParam == null) return effectParam;
        MobEffect converted = getUnifiedEffectForLookup(effectParam.value());
        // A new holder is made only when the effect really changed; otherwise the caller's own
        // holder is passed through.
        return (converted != effectParam.value()) ? getRegistryEntry(converted) : effectParam;
    }

    @ModifyVariable(
        method = "getEffect(Lnet/minecraft/core/Holder;)Lnet/minecraft/world/effect/MobEffectInstance;",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Holder<MobEffect> modifyGetEffectParameter(Holder<MobEffect> effectParam) {
        if (effectParam == null) return effectParam;
        MobEffect converted = getUnifiedEffectForLookup(effectParam.value());
        return (converted != effectParam.value()) ? getRegistryEntry(converted) : effectParam;
    }

    @ModifyVariable(
        method = "removeEffect(Lnet/minecraft/core/Holder;)Z",
        at = @At("HEAD"),
        argsOnly = true
    )
    private Holder<MobEffect> modifyRemoveEffectParameter(Holder<MobEffect> effectParam) {
        if (effectParam == null) return effectParam;
        // Unlike hasEffect/getEffect, removal converts for unidirectional mappings too, so
        // removing a source removes its target.
        MobEffect converted = getUnifiedEffectSafe(effectParam.value());
        return (converted != effectParam.value()) ? getRegistryEntry(converted) : effectParam;
    }

    @Unique
    private Holder<MobEffect> getRegistryEntry(MobEffect effect) {
        // The target effect's holder is taken from the built-in mob effect registry.
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }

    @Unique
    private MobEffect getUnifiedEffectSafe(MobEffect effect) {
        // If a conversion is already running on this thread, the effect is returned as it is, as
        // in the other hooks.
        if (Boolean.TRUE.equals(isProcessingConversion.get())) return effect;
        isProcessingConversion.set(true);
        try {
            if (effect == null) return effect;

            // Check cache first
            MobEffect cachedTarget = conversionCache.get().get(effect);
            if (cachedTarget != null) {
                return cachedTarget;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) return effect;

            String effectId = EffectUtils.getEffectId(effect);
            if (effectId == null) return effect;

            EffectMappingEntry mapping = unifier.getMapping(effectId);
            if (mapping == null) return effect;

            // For only-visual-change effects, return original for removal
            if (mapping.isOnlyVisualChange()) {
                return effect;
            }

            MobEffect targetEffect = mapping.getResolvedTargetEffect();

            // Unlike the lookup conversion, this path does not check the unidirectional flag. An
            // unresolved target, or a target equal to the source, leaves the effect unchanged.
            return (targetEffect != null && targetEffect != effect) ? targetEffect : effect;
        } finally {
            isProcessingConversion.set(false);
        }
    }

    @Unique
    private MobEffect getUnifiedEffectForLookup(MobEffect effect) {
        if (Boolean.TRUE.equals(isProcessingConversion.get())) return effect;
        isProcessingConversion.set(true);
        try {
            if (effect == null) return effect;

            // Check cache first
            MobEffect cachedTarget = conversionCache.get().get(effect);
            if (cachedTarget != null) {
                return cachedTarget;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) return effect;

            String effectId = EffectUtils.getEffectId(effect);
            if (effectId == null) return effect;

            EffectMappingEntry mapping = unifier.getMapping(effectId);
            if (mapping == null) return effect;

            // For unidirectional and only-visual-change mappings, keep source effect
            if (mapping.isUnidirectional() || mapping.isOnlyVisualChange()) {
                return effect;
            }

            MobEffect targetEffect = mapping.getResolvedTargetEffect();
            // An unresolved target falls back to the source, so the query still runs against the
            // original effect.
            return targetEffect != null ? targetEffect : effect;
        } finally {
            isProcessingConversion.set(false);
        }
    }

    /**
     * Process extra effect ticks for unified effects.
     */
    @Inject(method = "tickEffects()V", at = @At("RETURN"))
    private void onTickStatusEffects(CallbackInfo ci) {
        // This check happens before the flag is set, so only the outermost tickEffects return on a
        // thread applies extra ticks.
        if (shouldSkipTickProcessing()) return;

        try {
            isProcessingTick.set(true);
            processExtraEffectTicks();
        } finally {
            isProcessingTick.set(false);
        }
    }

    @Unique
    private boolean shouldSkipTickProcessing() {
        return Boolean.TRUE.equals(isProcessingTick.get());
    }

    @Unique
    private void processExtraEffectTicks() {
        EffectUnifier unifier = Effectification.getEffectUnifier();
        if (unifier == null) return;

        // The double cast through Object is how the mixin reaches the LivingEntity instance it is
        // applied to.
        LivingEntity entity = (LivingEntity) (Object) this;
        // The entity's own active effects map is iterated, not a copy.
        Map<Holder<MobEffect>, MobEffectInstance> activeEffects = entity.getActiveEffectsMap();
        if (activeEffects.isEmpty()) return;

        for (var effectEntry : activeEffects.entrySet()) {
            processEffectEntry(entity, effectEntry, unifier);
        }
    }

    @Unique
    private void processEffectEntry(
        LivingEntity entity,
        Map.Entry<Holder<MobEffect>, MobEffectInstance> effectEntry,
        EffectUnifier unifier
    ) {
        MobEffect effect = effectEntry.getKey().value();
        MobEffectInstance instance = effectEntry.getValue();
        String effectId = EffectUtils.getEffectId(effect);
        if (effectId == null) return;

        EffectMappingEntry mapping = unifier.getMapping(effectId);
        if (mapping == null) return;

        String extraTick = mapping.getExtraApplyEffectTick();
        // A null or empty raw string means the mapping has no extra ticks, so the parsed list is
        // only read when there is something in it.
        if (extraTick == null || extraTick.isEmpty()) return;

        applyExtraEffectTicks(entity, instance, mapping, unifier);
    }

    @Unique
    private void applyExtraEffectTicks(
        LivingEntity entity,
        MobEffectInstance instance,
        EffectMappingEntry mapping,
        EffectUnifier unifier
    ) {
        var extraPatterns = mapping.getExtraApplyEffectTickList();
        for (String extraEffectPattern : extraPatterns) {
            // Any '*' anywhere in the entry sends it to wildcard matching; entries without one are
            // treated as a single effect id.
            if (extraEffectPattern.contains("*")) {
                // Handle wildcard patterns
                applyExtraEffectTickWildcard(entity, instance, extraEffectPattern, unifier);
            } else {
                // Handle exact effect ID
                applyExtraEffectTickExact(entity, instance, extraEffectPattern);
            }
        }
    }

    @Unique
    private void applyExtraEffectTickExact(LivingEntity entity, MobEffectInstance instance, String effectId) {
        MobEffect extraEffect = EffectUtils.getEffectByName(effectId);
        // The extra effect decides whether to tick this tick from the active source instance's
        // duration and amplifier, so its timing follows the source effect.
        if (extraEffect != null &&
            extraEffect.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier())) {
            extraEffect.applyEffectTick(entity, instance.getAmplifier());
        }
    }

    @Unique
    private void applyExtraEffectTickWildcard(
        LivingEntity entity,
        MobEffectInstance instance,
        String pattern,
        EffectUnifier unifier
    ) {
        // Safety check: reject overly generic patterns that would call all effects
        if (pattern.equals("*:*")) {
            EffectificationLogger.warn("Dangerous extraApplyEffectTick pattern rejected: *:* (would call all effects)");
            return;
        }

        // Reject patterns that would apply to all effects from a mod
        int colonIndex = pattern.indexOf(':');
        // This rejects a pattern whose namespace does not start with '*' when its path is one '*'
        // followed by nothing or by a character other than '*'. For example, "ns:*" has its colon
        // at 2 and length 4, so 4 >= 4 and it is rejected; "ns:*x" is rejected because 'x' is not
        // '*'; "*:speed" passes because it starts with '*'. A pattern with no colon skips this
        // check.
        if (colonIndex != -1 && colonIndex < pattern.length() - 1) {
            char firstChar = pattern.charAt(0);
            if (firstChar != '*' && pattern.charAt(colonIndex + 1) == '*' &&
                (colonIndex + 2 >= pattern.length() || pattern.charAt(colonIndex + 2) != '*')) {
                EffectificationLogger.warn("Dangerous extraApplyEffectTick pattern rejected: " + pattern + " (would call all effects from mod)");
                return;
            }
        }

        // The unifier resolves the pattern to effects. Each match ticks on its own timing check
        // but always uses the source instance's amplifier.
        var matchingEffects = unifier.getMatchingEffects(pattern);
        for (MobEffect matchedEffect : matchingEffects) {
            if (matchedEffect.shouldApplyEffectTickThisTick(instance.getDuration(), instance.getAmplifier())) {
                matchedEffect.applyEffectTick(entity, instance.getAmplifier());
            }
        }
    }
}
