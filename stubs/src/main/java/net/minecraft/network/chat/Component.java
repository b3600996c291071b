package net.minecraft.network.chat;

/**
 * Stand-in for the game's Component: text shown to a player.
 */
public interface Component {
    String getString();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
