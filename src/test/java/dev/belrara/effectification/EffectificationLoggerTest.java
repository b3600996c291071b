/*
 * Tests that the configured log level filters each EffectificationLogger call, both before any
 * config exists and after a start.
 */
package dev.belrara.effectification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.belrara.effectification.config.LogLevel;

import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EffectificationLoggerTest {

    /**
     * Makes one call of each kind and returns the markers found in the captured log, in a fixed
     * order and without the level and logger prefix. A line ending "INFO effectification - <info>"
     * becomes "<info>". A debug call shows up as INFO, and <cause> is the thrown exception's
     * message.
     */
    private static String logged() throws Exception {
        String log = TestSupport.logOf(() -> {
            EffectificationLogger.info("<info>");
            EffectificationLogger.debug("<debug>");
            EffectificationLogger.warn("<warn>");
            EffectificationLogger.error("<error>");
            EffectificationLogger.error("<thrown>", new IllegalStateException("<cause>"));
        });
        return Stream.of("INFO effectification - <info>", "INFO effectification - <debug>",
                        "WARN effectification - <warn>", "ERROR effectification - <error>",
                        "ERROR effectification - <thrown>", "<cause>")
                .filter(log::contains).map(line -> line.replaceAll(".*- ", "")).collect(Collectors.joining(" "));
    }

    @Test
    void configLogLevelDecidesWhatIsLogged(@TempDir Path folder) throws Exception {
        // No config yet: DebugSection's default, errors only.
        assertEquals("<error> <thrown> <cause>", logged());

        // Starts with a config whose only content is the debug section.
        TestSupport.start(folder, "[debug]\nlogLevel = \"NONE\"\n");
        assertEquals("", logged());
        // The level is read on every call, so assigning it takes effect at once, with no reload
        // needed.
        Effectification.getConfig().debug.logLevel = LogLevel.ERRORS;
        assertEquals("<error> <thrown> <cause>", logged());
        Effectification.getConfig().debug.logLevel = LogLevel.WARNINGS;
        assertEquals("<warn> <error> <thrown> <cause>", logged());
        Effectification.getConfig().debug.logLevel = LogLevel.ALL;
        assertEquals("<info> <debug> <warn> <error> <thrown> <cause>", logged());
    }
}
