package me.fzzyhmstrs.fzzy_config.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for fzzy_config's ClientModifiable.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientModifiable {
}
