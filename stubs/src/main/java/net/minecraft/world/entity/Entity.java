package net.minecraft.world.entity;

/**
 * Stand-in for the game's Entity; only its type is used.
 */
public abstract class Entity {
}
