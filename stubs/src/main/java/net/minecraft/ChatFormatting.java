package net.minecraft;

/**
 * Stand-in for the game's ChatFormatting; only the colours the mod uses.
 */
public enum ChatFormatting {
    GRAY,
    WHITE
}
