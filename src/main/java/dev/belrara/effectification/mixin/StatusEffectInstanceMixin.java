/*
 * Redirects what an effect instance reports through the unifier from Effectification: the effect
 * getter may return a mapped target, the amplifier getter a converted level, and the description
 * key the target's key. The effect hook runs the mapping lookup and stores the effect id that the
 * other two hooks read. Those two therefore change nothing on an instance until its effect has
 * been read once since the last cache clear. All three hooks share one per-thread flag, and a
 * unifier version change, seen only in the effect hook, clears the per-instance cache.
 */
package dev.belrara.effectification.mixin;

import dev.belrara.effectification.EffectUnifier;
import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.util.CacheCleanable;
import dev.belrara.effectification.util.EffectUtils;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MobEffectInstance.class)
public abstract class StatusEffectInstanceMixin implements CacheCleanable {
    /**
     * Static and per-thread, so when a hook calls an instance getter, as the description hook
     * calls getEffect, that getter returns its vanilla value instead of re-entering the
     * conversion; other threads are unaffected.
     */
    @Unique
    private static final ThreadLocal<Boolean> effectification$isProcessing = ThreadLocal.withInitial(() -> false);

    // Caching fields for performance
    @Unique
    private MobEffect effectification$cachedTargetEffect = null;
    /**
     * True once a lookup has finished, whether or not it found a target; with a null
     * cachedTargetEffect it means the vanilla effect stands, and the lookup is not repeated until
     * the cache is cleared.
     */
    @Unique
    private boolean effectification$conversionChecked = false;
    /**
     * Boxed so null can mean no converted level is stored.
     */
    @Unique
    private Integer effectification$cachedAmplifier = null;
    /**
     * The vanilla amplifier that effectification$cachedAmplifier was converted from.
     */
    @Unique
    private int effectification$cachedVanillaAmplifier;
    @Unique
    private String effectification$cachedEffectId = null;
    /**
     * Starts at -1 so the first getEffect call takes the version-change branch, unless the
     * reported version is itself -1.
     */
    @Unique
    private long effectification$cachedUnifierVersion = -1;

    @Shadow
    public abstract Holder<MobEffect> getEffect();

    @Shadow
    public abstract int getAmplifier();

    @Inject(method = "getEffect()Lnet/minecraft/core/Holder;", at = @At("RETURN"), cancellable = true)
    private void onGetEffectType(CallbackInfoReturnable<Holder<MobEffect>> cir) {
        if (Boolean.TRUE.equals(effectification$isProcessing.get())) {
            return;
        }

        effectification$isProcessing.set(true);
        try {
            // Check if our cache is still valid
            long currentVersion = Effectification.getEffectUnifierVersion();
            // A version change resets every cache field, including the amplifier. getAmplifier has
            // no version check of its own, so a reload reaches its cache only through this path.
            if (effectification$cachedUnifierVersion != currentVersion) {
                effectification$clearCache();
                effectification$cachedUnifierVersion = currentVersion;
            }

            // Use cached result if available and valid
            if (!effectification$conversionChecked) {
                // First read since a clear: look up and cache, setting the return value there when
                // a conversion applies.
                effectification$checkAndCacheConversion(cir);
            } else if (effectification$cachedTargetEffect != null) {
                // Cached conversion: replace the vanilla holder without consulting the unifier
                // again.
                cir.setReturnValue(effectification$getRegistryEntry(effectification$cachedTargetEffect));
            }
        } finally {
            effectification$isProcessing.set(false);
        }
    }

    @Unique
    private Holder<MobEffect> effectification$getRegistryEntry(MobEffect effect) {
        // A new holder is built on each call; only the MobEffect itself is cached.
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }

    @Unique
    private void effectification$checkAndCacheConversion(CallbackInfoReturnable<Holder<MobEffect>> cir) {
        EffectUnifier unifier = Effectification.getEffectUnifier();
        // A missing unifier still counts as checked, so the vanilla effect is kept until a version
        // change clears the cache.
        if (unifier == null) {
            effectification$conversionChecked = true;
            return;
        }

        // At RETURN and before any change this is the vanilla effect, and its id becomes the key
        // the amplifier and description hooks use.
        MobEffect effect = cir.getReturnValue().value();
        effectification$cachedEffectId = EffectUtils.getEffectId(effect);

        if (effectification$cachedEffectId == null) {
            effectification$conversionChecked = true;
            return;
        }

        // Statically mapped effects are left unchanged here
        if (unifier.getStaticMappings().containsKey(effectification$cachedEffectId)) {
            effectification$conversionChecked = true;
            return;
        }

        EffectMappingEntry mapping = unifier.getMapping(effectification$cachedEffectId);
        // Visual-only mappings keep the real effect; only the description hook applies them.
        if (mapping == null || mapping.isOnlyVisualChange()) {
            effectification$conversionChecked = true;
            return;
        }

        MobEffect targetEffect = mapping.getResolvedTargetEffect();
        // A target equal to the source counts as no conversion.
        if (targetEffect != null && targetEffect != effect) {
            // Cache the conversion result
            effectification$cachedTargetEffect = targetEffect;
            effectification$conversionChecked = true;
            cir.setReturnValue(effectification$getRegistryEntry(targetEffect));
        } else {
            // Cache that no conversion is needed
            effectification$conversionChecked = true;
        }
    }

    @Inject(method = "getAmplifier()I", at = @At("RETURN"), cancellable = true)
    private void onGetAmplifier(CallbackInfoReturnable<Integer> cir) {
        if (Boolean.TRUE.equals(effectification$isProcessing.get())) {
            return;
        }

        try {
            effectification$isProcessing.set(true);

            // Use cached amplifier if available
            if (effectification$cachedAmplifier != null && effectification$cachedVanillaAmplifier == cir.getReturnValue()) {
                // A changed vanilla amplifier, as after an upgrade in place, is converted again.
                cir.setReturnValue(effectification$cachedAmplifier);
                return;
            }

            // The id is set only by the effect hook, so before getEffect has run on this instance
            // the vanilla amplifier is returned.
            if (effectification$cachedEffectId == null) {
                return;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) {
                return;
            }

            // Statically mapped effects are left unchanged here
            if (unifier.getStaticMappings().containsKey(effectification$cachedEffectId)) {
                return;
            }

            EffectMappingEntry mapping = unifier.getMapping(effectification$cachedEffectId);
            if (mapping != null && !mapping.isOnlyVisualChange()) {
                // Same mapping rule as the effect hook, so a visual-only mapping keeps the vanilla
                // level.
                int convertedAmplifier = unifier.convertAmplifier(effectification$cachedEffectId, cir.getReturnValue());
                // Cache the converted amplifier
                effectification$cachedAmplifier = convertedAmplifier;
                effectification$cachedVanillaAmplifier = cir.getReturnValue();
                cir.setReturnValue(convertedAmplifier);
            }
        } finally {
            effectification$isProcessing.set(false);
        }
    }

    @Inject(method = "getDescriptionId()Ljava/lang/String;", at = @At("RETURN"), cancellable = true)
    private void onGetTranslationKey(CallbackInfoReturnable<String> cir) {
        if (Boolean.TRUE.equals(effectification$isProcessing.get())) {
            return;
        }

        try {
            effectification$isProcessing.set(true);

            if (effectification$cachedEffectId == null) {
                return;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) {
                return;
            }

            // Statically mapped effects are left unchanged here
            if (unifier.getStaticMappings().containsKey(effectification$cachedEffectId)) {
                return;
            }

            EffectMappingEntry mapping = unifier.getMapping(effectification$cachedEffectId);
            // Unlike the other two hooks, visual-only mappings are applied here, so the displayed
            // name follows the target even when the effect stays.
            if (mapping != null) {
                MobEffect targetEffect = mapping.getResolvedTargetEffect();
                // getEffect runs with the flag set and returns the vanilla effect, so this
                // compares against the real source rather than the converted one.
                if (targetEffect != null && targetEffect != getEffect().value()) {
                    cir.setReturnValue(targetEffect.getDescriptionId());
                }
            }
        } finally {
            effectification$isProcessing.set(false);
        }
    }

    /**
     * Clear all cached data.
     */
    @Override
    public void effectification$clearCache() {
        // cachedVanillaAmplifier and cachedUnifierVersion are kept; a null cachedAmplifier already
        // prevents an amplifier cache hit.
        effectification$cachedTargetEffect = null;
        effectification$conversionChecked = false;
        effectification$cachedAmplifier = null;
        effectification$cachedEffectId = null;
    }
}
