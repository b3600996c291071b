package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * Stand-in for the game's built-in registries; only the mob effect one is used.
 */
public final class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect")));

    private BuiltInRegistries() {
    }
}
