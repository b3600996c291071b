package dev.architectury.platform.forge;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Stand-in for Architectury's EventBuses: the Forge mod event bus of each mod id.
 */
public final class EventBuses {
    private static final Map<String, IEventBus> MOD_EVENT_BUSES = new HashMap<>();

    private EventBuses() {
    }

    public static void registerModEventBus(String modId, IEventBus bus) {
        MOD_EVENT_BUSES.put(modId, bus);
    }

    public static Optional<IEventBus> getModEventBus(String modId) {
        return Optional.ofNullable(MOD_EVENT_BUSES.get(modId));
    }
}
