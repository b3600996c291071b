package me.fzzyhmstrs.fzzy_config.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for fzzy_config's Version: the config version written to its file.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Version {
    int version();
}
