package me.fzzyhmstrs.fzzy_config.api;

/**
 * Stand-in for fzzy_config's RegisterType: the sides a config is registered on.
 */
public enum RegisterType {
    BOTH
}
