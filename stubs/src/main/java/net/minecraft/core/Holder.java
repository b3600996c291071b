package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for the game's Holder: a registered entry (Reference) or a bare value (direct).
 */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
