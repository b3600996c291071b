/*
 * NeoForge entry point: constructing the mod runs the shared Effectification initialisation; the
 * event bus goes unused.
 */
package dev.belrara.effectification.neoforge;

import dev.belrara.effectification.Effectification;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("effectification")
public final class EffectificationNeoForge {
    public EffectificationNeoForge(IEventBus modEventBus) {
        Effectification.init();
    }
}
