package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for the game's MappedRegistry. Entries are taken until freeze(); later registration
 * throws, as in the game.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    T register(ResourceLocation id, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        }
        // A value already registered under another id also gets this duplicate-key message, where
        // the game's registry reports a duplicate value.
        if (byLocation.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byLocation.put(id, holder);
        byKey.put(holder.key(), holder);
        byValue.put(value, holder);
        return value;
    }

    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byValue.keySet().iterator();
    }
}
