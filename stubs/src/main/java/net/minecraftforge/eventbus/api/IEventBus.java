package net.minecraftforge.eventbus.api;

/**
 * Stand-in for Forge's IEventBus; the mod only hands it on.
 */
public interface IEventBus {
}
