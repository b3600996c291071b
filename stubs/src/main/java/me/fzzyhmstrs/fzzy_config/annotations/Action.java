package me.fzzyhmstrs.fzzy_config.annotations;

/**
 * Stand-in for fzzy_config's Action.
 */
public enum Action {
    RESTART
}
