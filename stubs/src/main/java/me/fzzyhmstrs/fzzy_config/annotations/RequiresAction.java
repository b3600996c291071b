package me.fzzyhmstrs.fzzy_config.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for fzzy_config's RequiresAction: what a change of the field needs to take effect.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresAction {
    Action action();
}
