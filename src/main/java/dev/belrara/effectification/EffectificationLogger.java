package dev.belrara.effectification;

import dev.belrara.effectification.config.DebugSection;
import dev.belrara.effectification.config.EffectificationConfig;
import dev.belrara.effectification.config.LogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the mod's messages through SLF4J under the mod id. The config's debug.logLevel decides
 * what is written; until a config is loaded, DebugSection's default level applies.
 */
public final class EffectificationLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(Effectification.MOD_ID);

    private static final LogLevel DEFAULT_LEVEL = new DebugSection().logLevel;

    private EffectificationLogger() {
    }

    private static LogLevel level() {
        EffectificationConfig config = Effectification.getConfig();
        return config != null ? config.debug.logLevel : DEFAULT_LEVEL;
    }

    public static void info(String message) {
        if (level().shouldLogInfo()) {
            LOGGER.info(message);
        }
    }

    /**
     * Debug messages are written as info, under the same level.
     */
    public static void debug(String message) {
        info(message);
    }

    public static void warn(String message) {
        if (level().shouldLogWarning()) {
            LOGGER.warn(message);
        }
    }

    public static void error(String message) {
        if (level().shouldLogError()) {
            LOGGER.error(message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (level().shouldLogError()) {
            LOGGER.error(message, throwable);
        }
    }
}
