package stubs.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/**
 * The host's part of a start: registers the effects named on the command line, constructs the
 * mod's entry class as the loader would, freezes the effect registry, gives one entity the effects,
 * ticks it and prints what a player would see.
 *
 * <p>Arguments: {@code neoforge|forge} then effects: {@code id} registers an effect,
 * {@code id=N} also gives the entity an instance with amplifier N, {@code ?id} looks the id up
 * after the freeze.</p>
 */
public final class Launcher {
    private static final Map<String, String> ENTRY_CLASSES = Map.of(
            "neoforge", "dev.belrara.effectification.neoforge.EffectificationNeoForge",
            "forge", "dev.belrara.effectification.forge.EffectificationForge");

    private static final Registry<MobEffect> EFFECTS = BuiltInRegistries.MOB_EFFECT;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !ENTRY_CLASSES.containsKey(args[0])) {
            System.err.println("Usage: Launcher neoforge|forge [id | id=amplifier | ?id]...");
            System.exit(2);
        }
        String loader = args[0];
        System.setProperty("architectury.platform", loader);
        Map<String, Integer> given = new LinkedHashMap<>();
        List<String> lookups = new ArrayList<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            if (arg.startsWith("?")) {
                lookups.add(arg.substring(1));
                continue;
            }
            String[] parts = arg.split("=", 2);
            Registry.register(EFFECTS, parts[0], new MobEffect());
            if (parts.length == 2) {
                given.put(parts[0], Integer.parseInt(parts[1]));
            }
        }

        Class<?> entryClass = Class.forName(ENTRY_CLASSES.get(loader));
        if (loader.equals("forge")) {
            new FMLJavaModLoadingContext(new net.minecraftforge.eventbus.api.IEventBus() { });
            entryClass.getConstructor().newInstance();
        } else {
            // Only a constructor taking exactly one IEventBus is looked up. NeoForge's loader also
            // accepts entry constructors that take the ModContainer or Dist, and such a
            // constructor fails here with NoSuchMethodException.
            entryClass.getConstructor(IEventBus.class).newInstance(BusBuilder.builder().build());
        }
        ((MappedRegistry<MobEffect>) EFFECTS).freeze();

        LivingEntity entity = new LivingEntity();
        given.forEach((id, amplifier) -> entity.addEffect(new MobEffectInstance(holder(id), 200, amplifier), null));
        for (int tick = 0; tick < 3; tick++) {
            entity.tick();
        }

        System.out.println("Active effects:");
        for (MobEffectInstance instance : entity.getActiveEffectsMap().values()) {
            System.out.println("  " + EFFECTS.getKey(instance.getEffect().value()) + " amplifier "
                    + instance.getAmplifier() + " (" + instance.getDescriptionId() + ")");
        }
        for (String id : given.keySet()) {
            MobEffectInstance found = entity.getEffect(holder(id));
            System.out.println("hasEffect(" + id + ") = " + entity.hasEffect(holder(id)) + ", getEffect(" + id
                    + ") = " + (found == null ? "none" : EFFECTS.getKey(found.getEffect().value())));
        }
        for (String id : lookups) {
            MobEffect effect = EFFECTS.get(ResourceLocation.parse(id));
            System.out.println("lookup " + id + " = " + (effect == null ? "not registered" : EFFECTS.getKey(effect)));
        }
        System.out.println("Health: " + entity.getHealth());
    }

    private static Holder<MobEffect> holder(String id) {
        return EFFECTS.wrapAsHolder(EFFECTS.get(ResourceLocation.parse(id)));
    }
}
