package me.fzzyhmstrs.fzzy_config.config;

import me.fzzyhmstrs.fzzy_config.api.SaveType;
import me.fzzyhmstrs.fzzy_config.event.api.ServerUpdateContext;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for fzzy_config's Config: its public fields are written to
 * "namespace/path.toml" in the config folder, named by its id.
 */
public class Config {
    private final ResourceLocation id;

    public Config(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public int defaultPermLevel() {
        return 2;
    }

    public SaveType saveType() {
        return SaveType.SEPARATE;
    }

    /**
     * Called after the file is read, with the version written in it.
     */
    public void update(int deserializedVersion) {
    }

    public void onUpdateClient() {
    }

    public void onUpdateServer(ServerUpdateContext context) {
    }
}
