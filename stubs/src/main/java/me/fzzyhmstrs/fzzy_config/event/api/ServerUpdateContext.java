package me.fzzyhmstrs.fzzy_config.event.api;

/**
 * Stand-in for fzzy_config's ServerUpdateContext, handed to Config.onUpdateServer.
 */
public interface ServerUpdateContext {
}
