/*
 * Forge entry point: when Forge constructs the class, it hands the mod event bus to Architectury
 * under the mod id, then runs the shared Effectification.init() setup.
 */
package dev.belrara.effectification.forge;

import dev.architectury.platform.forge.EventBuses;
import dev.belrara.effectification.Effectification;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("effectification")
public final class EffectificationForge {
    public EffectificationForge() {
        // Register mod event bus with Architectury
        EventBuses.registerModEventBus("effectification", FMLJavaModLoadingContext.get().getModEventBus());
        
        // Run our common setup
        Effectification.init();
    }
}
