/*
 * Holds the mod's debug options as a Fzzy Config section; its single setting chooses how verbose
 * logging is, defaulting to errors only.
 */
package dev.belrara.effectification.config;

import me.fzzyhmstrs.fzzy_config.annotations.Comment;
import me.fzzyhmstrs.fzzy_config.annotations.Translation;
import me.fzzyhmstrs.fzzy_config.config.ConfigSection;

/**
 * Debug/Logging settings.
 */
@Translation(prefix = "effectification.config.debug")
public class DebugSection extends ConfigSection {

    @Comment("Logging level: NONE, ERRORS, WARNINGS, ALL")
    public LogLevel logLevel = LogLevel.ERRORS;
}
