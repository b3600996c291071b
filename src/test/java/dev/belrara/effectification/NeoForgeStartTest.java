/*
 * Launches a NeoForge start with a minimal config mapping othermod:quick to minecraft:speed and
 * checks the printed result. The effect added at amplifier 1 is held as speed at amplifier 2, and
 * lookups by the source id still find it.
 */
package dev.belrara.effectification;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {

    /**
     * Shared with ForgeStartTest. The multiplier 2.0 turns amplifier 1 into 2.
     */
    static final String QUICK_TO_SPEED = """
            version = 6
            [[dynamicMappings]]
            sourceEffect = "othermod:quick"
            targetEffect = "minecraft:speed"
            amplifierMultiplier = 2.0
            """;

    @Test
    void neoForgeStartConvertsAMappedEffect(@TempDir Path folder) throws Exception {
        String out = TestSupport.launch(folder, QUICK_TO_SPEED, "neoforge", "minecraft:speed", "othermod:quick=1");

        assertTrue(out.contains("  minecraft:speed amplifier 2 (effect.minecraft.speed)\n"), out);
        assertTrue(out.contains("hasEffect(othermod:quick) = true, getEffect(othermod:quick) = minecraft:speed"), out);
        assertTrue(out.contains("Health: 14.0"), out);
    }
}
