/*
 * Lets the unifier cancel an effect's per-tick action. At the start of applyEffectTick it looks up
 * the effect's registry id, and when shouldDiscardEffectTick agrees it returns true without
 * running the vanilla body. A per-thread flag makes ticks nested on the same thread run unchecked.
 */
package dev.belrara.effectification.mixin;

import dev.belrara.effectification.EffectUnifier;
import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.util.EffectUtils;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MobEffect.class)
public class StatusEffectMixin {

    @Unique
    private static final ThreadLocal<Boolean> isProcessing = ThreadLocal.withInitial(() -> false);

    @Inject(method = "applyEffectTick(Lnet/minecraft/world/entity/LivingEntity;I)Z", at = @At("HEAD"), cancellable = true)
    private void onApplyUpdateEffect(LivingEntity entity, int amplifier, CallbackInfoReturnable<Boolean> cir) {
        // Prevent recursion
        if (Boolean.TRUE.equals(isProcessing.get())) {
            return;
        }

        isProcessing.set(true);
        try {
            // Skip the effect's tick when the unifier says to discard it
            EffectUnifier unifier = Effectification.getEffectUnifier();
            // With no unifier the tick runs normally.
            if (unifier == null) return;

            MobEffect thisEffect = (MobEffect) (Object) this;
            String effectId = EffectUtils.getEffectId(thisEffect);

            if (effectId != null && unifier.shouldDiscardEffectTick(effectId)) {
                // The vanilla body is skipped entirely, so the entity is left untouched for this
                // tick.
                cir.setReturnValue(true);
            }
        } finally {
            isProcessing.set(false);
        }
    }
}
