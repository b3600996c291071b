package me.fzzyhmstrs.fzzy_config.api;

/**
 * Stand-in for fzzy_config's SaveType.
 */
public enum SaveType {
    OVERWRITE,
    SEPARATE
}
