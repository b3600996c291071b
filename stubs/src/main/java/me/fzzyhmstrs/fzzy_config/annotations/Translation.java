package me.fzzyhmstrs.fzzy_config.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for fzzy_config's Translation: the key prefix of a config's or section's fields.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Translation {
    String prefix();
}
