package me.fzzyhmstrs.fzzy_config.config;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Stand-in for fzzy_config's ConfigSection: a group of fields, written as a table of the config
 * file, with the texts its entry shows in the config screen.
 */
public class ConfigSection {
    private String translatableEntryKey = "";

    public void setTranslatableEntryKey(String key) {
        this.translatableEntryKey = key;
    }

    public String translationKey() {
        return translatableEntryKey;
    }

    public String descriptionKey() {
        return translationKey() + ".desc";
    }

    public boolean hasDescription() {
        return false;
    }

    public MutableComponent description(String fallback) {
        return Component.literal(fallback);
    }

    /**
     * Whether a value read from a sync differs from the one held.
     */
    public boolean deserializedChanged(Object old, Object newValue) {
        return !Objects.equals(old, newValue);
    }
}
