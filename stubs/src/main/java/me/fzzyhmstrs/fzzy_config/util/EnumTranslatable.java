package me.fzzyhmstrs.fzzy_config.util;

/**
 * Stand-in for fzzy_config's EnumTranslatable: constants are translated under prefix().
 */
public interface EnumTranslatable {
    String prefix();
}
