package stubs.host;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The loader's mixin step, as a java agent: applies the mixin configs that the
 * META-INF/neoforge.mods.toml files on the class path list under [[mixins]], with the real Mixin
 * library. A class that fails to transform stops the JVM, since the JVM would otherwise swallow
 * the error and load the class untransformed.
 */
public final class MixinAgent {

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<UnmodifiableConfig> mixins = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                for (UnmodifiableConfig mixin : mixins) {
                    Mixins.addConfiguration(mixin.get("config"));
                }
            }
        }
        // Mixin does not make gotoPhase public, so it is opened by reflection. The environment is
        // stepped through INIT to DEFAULT before the transformer is created, in place of a
        // launcher that would drive these phases itself.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            private final ThreadLocal<Boolean> transforming = ThreadLocal.withInitial(() -> false);

            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || transforming.get()) {
                    return null;
                }
                transforming.set(true);
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable error) {
                    System.err.println("Mixin could not transform " + className + ", stopping");
                    error.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                } finally {
                    transforming.set(false);
                }
            }
        });
    }
}
