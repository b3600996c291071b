package dev.architectury.platform;

import java.nio.file.Path;

/**
 * Stand-in for Architectury's Platform. The launcher's settings say which loader runs
 * (architectury.platform: neoforge, forge or fabric; default neoforge) and where the config folder
 * is (architectury.configFolder; default "config" in the working directory).
 */
public final class Platform {

    private Platform() {
    }

    public static boolean isFabric() {
        return System.getProperty("architectury.platform", "neoforge").equals("fabric");
    }

    public static Path getConfigFolder() {
        return Path.of(System.getProperty("architectury.configFolder", "config")).toAbsolutePath();
    }
}
