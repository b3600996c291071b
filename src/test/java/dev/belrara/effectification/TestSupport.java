package dev.belrara.effectification;

import dev.belrara.effectification.neoforge.EffectificationNeoForge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.BusBuilder;

import stubs.host.Launcher;

/**
 * What the host does for a test: registers effects, writes the config file and starts the mod.
 */
final class TestSupport {
    static final Registry<MobEffect> EFFECTS = BuiltInRegistries.MOB_EFFECT;

    interface Action {
        void run() throws Exception;
    }

    private TestSupport() {
    }

    static void register(String... ids) {
        for (String id : ids) {
            Registry.register(EFFECTS, id, new MobEffect());
        }
    }

    static MobEffect effect(String id) {
        return EFFECTS.get(ResourceLocation.parse(id));
    }

    static Holder<MobEffect> holder(String id) {
        return EFFECTS.wrapAsHolder(effect(id));
    }

    /**
     * Points the config folder at the given one and writes the config file there, unless toml is
     * null; returns the file.
     */
    static Path configFile(Path folder, String toml) throws Exception {
        System.setProperty("architectury.configFolder", folder.toString());
        Path file = folder.resolve("effectification/effectification.toml");
        Files.createDirectories(file.getParent());
        if (toml != null) {
            Files.writeString(file, toml);
        }
        return file;
    }

    /**
     * Starts the mod as NeoForge does, with the config file written by configFile.
     */
    static void start(Path folder, String toml) throws Exception {
        configFile(folder, toml);
        new EffectificationNeoForge(BusBuilder.builder().build());
    }

    /**
     * Starts the host with the launcher's arguments and returns what it printed.
     */
    static String launch(Path folder, String toml, String... args) throws Exception {
        configFile(folder, toml);
        return capture(System::setOut, System.out, () -> Launcher.main(args));
    }

    /**
     * Runs the action and returns what was logged (SLF4J's simple logger writes to System.err).
     */
    static String logOf(Action action) throws Exception {
        return capture(System::setErr, System.err, action);
    }

    private static String capture(Consumer<PrintStream> redirect, PrintStream original, Action action) throws Exception {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        redirect.accept(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            redirect.accept(original);
        }
        return captured.toString();
    }
}
