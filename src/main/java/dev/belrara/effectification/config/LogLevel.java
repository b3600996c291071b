package dev.belrara.effectification.config;

import me.fzzyhmstrs.fzzy_config.util.EnumTranslatable;

import org.jetbrains.annotations.NotNull;

/**
 * Levels widen in declaration order: ERRORS logs errors, WARNINGS adds warnings, ALL adds info,
 * and NONE logs nothing.
 */
public enum LogLevel implements EnumTranslatable {
    NONE,    // Suppress all logging output
    ERRORS,  // Only log errors
    WARNINGS,// Log errors and warnings
    ALL;     // Log everything

    @Override
    public @NotNull String prefix() {
        return "effectification.config.logLevel";
    }

    public boolean shouldLogError() {
        return this != NONE;
    }

    public boolean shouldLogWarning() {
        return this == WARNINGS || this == ALL;
    }

    public boolean shouldLogInfo() {
        return this == ALL;
    }
}
