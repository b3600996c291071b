/*
 * Launches a Forge start with the shared quick-to-speed config and checks that othermod:quick
 * added at amplifier 1 is reported as minecraft:speed at amplifier 2 (1 × 2.0), and that the mod
 * event bus registered with Architectury for the mod is the Forge mod loading bus.
 */
package dev.belrara.effectification;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.platform.forge.EventBuses;

import java.nio.file.Path;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeStartTest {

    @Test
    void forgeStartRegistersTheModBusAndConvertsAMappedEffect(@TempDir Path folder) throws Exception {
        String out = TestSupport.launch(folder, NeoForgeStartTest.QUICK_TO_SPEED, "forge", "minecraft:speed", "othermod:quick=1");

        assertTrue(out.contains("  minecraft:speed amplifier 2 (effect.minecraft.speed)\n"), out);
        assertSame(FMLJavaModLoadingContext.get().getModEventBus(), EventBuses.getModEventBus("effectification").get());
    }
}
