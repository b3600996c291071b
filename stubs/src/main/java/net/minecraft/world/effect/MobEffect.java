package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's MobEffect. Its tick work, done in the base method, takes amplifier + 1
 * health from the entity on every tick.
 */
public class MobEffect {

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return "effect." + id.getNamespace() + "." + id.getPath();
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /**
     * Returns whether the effect stays active.
     */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.setHealth(entity.getHealth() - (amplifier + 1));
        return true;
    }
}
