package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for the game's Registry: values by id, and ids by value.
 */
public interface Registry<T> extends Iterable<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Holder<T> wrapAsHolder(T value);

    static <T> T register(Registry<T> registry, String id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceLocation.parse(id), value);
    }
}
