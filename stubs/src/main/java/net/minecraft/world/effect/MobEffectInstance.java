package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's MobEffectInstance. Its own tick reads the fields, not the getters.
 */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /**
     * Takes the other instance's amplifier and duration when its amplifier is higher, as the game
     * does when an active effect is given again; returns whether this instance changed.
     */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier <= amplifier) {
            return false;
        }
        amplifier = other.amplifier;
        duration = other.duration;
        return true;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /**
     * Runs one tick of the effect; returns whether the instance is still active.
     */
    public boolean tick(LivingEntity entity) {
        if (duration > 0) {
            if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                    && !effect.value().applyEffectTick(entity, amplifier)) {
                duration = 0;
                return false;
            }
            duration--;
        }
        return duration > 0;
    }
}
