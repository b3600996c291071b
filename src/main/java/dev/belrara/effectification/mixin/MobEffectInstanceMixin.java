package dev.belrara.effectification.mixin;

import dev.belrara.effectification.EffectUnifier;
import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.EffectificationLogger;
import dev.belrara.effectification.config.EffectMappingEntry;
import dev.belrara.effectification.util.EffectUtils;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into MobEffectInstance to intercept getEffectType, getAmplifier and getTranslationKey calls
 * This allows us to transparently convert effects everywhere they're accessed
 */
@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceMixin {

    // Thread-local flag to prevent recursion during effect processing
    @Unique
    private static final ThreadLocal<Boolean> isProcessing = ThreadLocal.withInitial(() -> false);

    // Cache the converted values per instance to ensure consistency
    @Unique
    private MobEffect effectification$cachedTargetEffect = null;
    /**
     * Once true, getEffectType never consults the unifier again for this instance. This holds even
     * after a config reload, or if the unifier was missing at first access.
     */
    @Unique
    private boolean effectification$conversionChecked = false;
    /**
     * Null means not yet computed. Unlike the effect cache, a missing mapping is not cached, so
     * those lookups repeat on every call.
     */
    @Unique
    private Integer effectification$cachedAmplifier = null;
    /**
     * The vanilla amplifier that effectification$cachedAmplifier was scaled from.
     */
    @Unique
    private int effectification$cachedVanillaAmplifier;

    /**
     * Shadow method to get the instance's effect
     */
    @Shadow
    public abstract MobEffect m_19544_(); // getEffect()

    /**
     * Shadow method to get the amplifier
     */
    @Shadow
    public abstract int m_19564_(); // getAmplifier()

    /**
     * Intercept effect type access
     * This catches all calls through getEffectType()
     * The actual effect is not changed - just the converted effect is returned
     */
    @Inject(method = "getEffectType", at = @At("RETURN"), cancellable = true)
    private void onGetEffectType(CallbackInfoReturnable<MobEffect> cir) {
        // Recursion guard
        if (Boolean.TRUE.equals(isProcessing.get())) {
            // One flag guards all three hooks, so a nested call to any of them on this thread gets
            // the unconverted value.
            return;
        }

        // The flag is reset in finally, so an exception cannot leave the hooks disabled on this
        // thread.
        try {
            isProcessing.set(true);

            // If we've already checked and cached, return the cached value
            if (effectification$conversionChecked) {
                // A null cache after the check means no conversion applies, and the original
                // return value stands.
                if (effectification$cachedTargetEffect != null) {
                    cir.setReturnValue(effectification$cachedTargetEffect);
                }
                return;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) {
                // Mark as checked so we don't keep checking
                effectification$conversionChecked = true;
                // An instance first read before the unifier exists stays unconverted for its
                // lifetime.
                return;
            }

            // Get the instance's effect from the return value instead of calling m_19544_()
            MobEffect effect = cir.getReturnValue();
            String effectId = EffectUtils.getEffectId(effect);
            if (effectId == null) {
                effectification$conversionChecked = true;
                return;
            }

            EffectMappingEntry mapping = unifier.getMapping(effectId);

            // Skip if onlyVisualChange is true - those mappings are never converted
            if (mapping == null || mapping.isOnlyVisualChange()) {
                // getTranslationKey has no such check, so visual-only mappings still change the
                // displayed name.
                effectification$conversionChecked = true;
                return;
            }

            // Use the resolved target effect, which includes fallback targets
            MobEffect targetEffect = mapping.getResolvedTargetEffect();
            if (targetEffect == null) {
                effectification$conversionChecked = true;
                return;
            }

            // Only convert if it's actually different
            if (targetEffect != effect) {
                // Cache for future calls
                effectification$cachedTargetEffect = targetEffect;
                effectification$conversionChecked = true;

                // This is logged only on the first conversion of each instance, since later calls
                // hit the cache.
                EffectificationLogger.debug("[MobEffectInstance] Converting getEffectType: " +
                    effectId + " -> " + EffectUtils.getEffectId(targetEffect));

                cir.setReturnValue(targetEffect);
            } else {
                effectification$conversionChecked = true;
            }
        } finally {
            isProcessing.set(false);
        }
    }

    /**
     * Intercept amplifier access for amplifier scaling
     */
    @Inject(method = "getAmplifier", at = @At("RETURN"), cancellable = true)
    private void onGetAmplifier(CallbackInfoReturnable<Integer> cir) {
        // Recursion guard
        if (Boolean.TRUE.equals(isProcessing.get())) {
            return;
        }

        try {
            isProcessing.set(true);

            // If we've already cached the amplifier, return it
            if (effectification$cachedAmplifier != null && effectification$cachedVanillaAmplifier == cir.getReturnValue()) {
                // The cached amplifier is kept after a reload, like the cached effect, but a changed
                // vanilla amplifier is scaled again.
                cir.setReturnValue(effectification$cachedAmplifier);
                return;
            }

            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) {
                return;
            }

            // Called with the guard set, so the effect hook does not convert it. The amplifier is
            // therefore scaled by the original effect's id.
            MobEffect effect = m_19544_();
            String effectId = EffectUtils.getEffectId(effect);
            if (effectId == null) {
                return;
            }

            EffectMappingEntry mapping = unifier.getMapping(effectId);

            // Skip if onlyVisualChange is true - those mappings never convert amplifiers
            if (mapping == null || mapping.isOnlyVisualChange()) {
                return;
            }

            int originalAmplifier = cir.getReturnValue();
            int scaledAmplifier = unifier.convertAmplifier(effectId, originalAmplifier);

            // Cache for future calls
            effectification$cachedAmplifier = scaledAmplifier;
            effectification$cachedVanillaAmplifier = originalAmplifier;

            cir.setReturnValue(scaledAmplifier);
        } finally {
            isProcessing.set(false);
        }
    }

    /**
     * Intercept translation key to change display name
     */
    @Inject(method = "getTranslationKey", at = @At("RETURN"), cancellable = true)
    private void onGetTranslationKey(CallbackInfoReturnable<String> cir) {
        // Recursion guard
        if (Boolean.TRUE.equals(isProcessing.get())) {
            return;
        }

        try {
            isProcessing.set(true);

            // Nothing is cached here, so the displayed name follows reloaded mappings while the
            // effect and amplifier caches do not.
            EffectUnifier unifier = Effectification.getEffectUnifier();
            if (unifier == null) {
                return;
            }

            MobEffect effect = m_19544_();
            String effectIdString = EffectUtils.getEffectId(effect);
            if (effectIdString == null) {
                return;
            }

            EffectMappingEntry mapping = unifier.getMapping(effectIdString);
            if (mapping == null) {
                return;
            }

            // Use the resolved target effect, which includes fallback targets
            MobEffect targetEffect = mapping.getResolvedTargetEffect();
            // When the resolved target is the original effect, the original key is kept.
            if (targetEffect != null && targetEffect != effect) {
                cir.setReturnValue(targetEffect.getDescriptionId());
            }
        } finally {
            isProcessing.set(false);
        }
    }
}
