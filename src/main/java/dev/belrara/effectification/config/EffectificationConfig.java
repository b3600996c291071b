/*
 * Holds the mod's effect mapping settings as a Fzzy Config config: a static list of
 * EffectMappingEntry that needs a restart, a dynamic list that can be reloaded, and a debug
 * section. The constructor starts the static list empty and fills the dynamic list with defaults
 * for the current loader. update(int) replaces null lists and restores those defaults when both
 * lists are empty. After any client or server config update, the effect unifier is reloaded so it
 * uses the new lists.
 */
package dev.belrara.effectification.config;

import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.EffectificationLogger;

import java.util.ArrayList;
import java.util.List;

import me.fzzyhmstrs.fzzy_config.annotations.Action;
import me.fzzyhmstrs.fzzy_config.annotations.Comment;
import me.fzzyhmstrs.fzzy_config.annotations.RequiresAction;
import me.fzzyhmstrs.fzzy_config.annotations.Translation;
import me.fzzyhmstrs.fzzy_config.annotations.Version;
import me.fzzyhmstrs.fzzy_config.api.SaveType;
import me.fzzyhmstrs.fzzy_config.config.Config;
import me.fzzyhmstrs.fzzy_config.event.api.ServerUpdateContext;
import me.fzzyhmstrs.fzzy_config.validation.collection.ValidatedList;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedAny;

import net.minecraft.resources.ResourceLocation;

@Version(version = 6)
@Translation(prefix = "effectification.config")
public class EffectificationConfig extends Config {

    public EffectificationConfig() {
        super(ResourceLocation.fromNamespaceAndPath("effectification", "effectification"));
        // One ValidatedAny, built from a default EffectMappingEntry, is the element template for
        // both lists, and toList wraps the given starting entries.
        var validatedAny = new ValidatedAny<>(new EffectMappingEntry());
        this.staticMappings = validatedAny.toList(new ArrayList<>());
        this.dynamicMappings = validatedAny.toList(createDefaultMappings());
    }

    @Override
    public int defaultPermLevel() {
        return 2;
    }

    @Override
    public SaveType saveType() {
        return SaveType.OVERWRITE;
    }

    private static List<EffectMappingEntry> createDefaultMappings() {
        // The default dynamic entries depend on the loader, which is checked at each call rather
        // than once.
        return Effectification.isFabric()
                ? DefaultMappings.getFabricDynamicDefaults()
                : DefaultMappings.getForgeDynamicDefaults();
    }

    @Comment("Static mappings - registry aliasing at startup (requires restart)")
    @RequiresAction(action=Action.RESTART)
    public ValidatedList<EffectMappingEntry> staticMappings;

    @Comment("Dynamic mappings - runtime effect conversion (reloadable)")
    public ValidatedList<EffectMappingEntry> dynamicMappings;

    public DebugSection debug = new DebugSection();

    /**
     * Static entries come first, then dynamic ones, and duplicates are kept, so a source listed in
     * both appears twice in the result.
     */
    public List<EffectMappingEntry> getMappings() {
        var combined = new ArrayList<EffectMappingEntry>();
        combined.addAll(staticMappings);
        combined.addAll(dynamicMappings);
        return combined;
    }

    public List<EffectMappingEntry> getStaticMappings() {
        // The result is a new ArrayList, so callers can add to it or remove from it without
        // changing the validated config list; the entries inside are shared.
        return new ArrayList<>(staticMappings);
    }

    public List<EffectMappingEntry> getDynamicMappings() {
        return new ArrayList<>(dynamicMappings);
    }

    @Override
    public void update(int inputVersion) {
        // This step only logs, and none of the repairs below depend on the input version.
        if (inputVersion < 6) {
            EffectificationLogger.info("Migrating config from version " + inputVersion + " to 6");
        }

        var validatedAny = new ValidatedAny<>(new EffectMappingEntry());
        if (staticMappings == null) {
            staticMappings = validatedAny.toList(new ArrayList<>());
        }
        if (dynamicMappings == null) {
            dynamicMappings = validatedAny.toList(new ArrayList<>());
        }
        // Defaults return only when both lists are empty; for example, clearing the dynamic list
        // while static has one entry leaves dynamic empty.
        if (staticMappings.isEmpty() && dynamicMappings.isEmpty()) {
            EffectificationLogger.info("No mappings found, adding defaults to dynamic");
            dynamicMappings = validatedAny.toList(createDefaultMappings());
        }
    }

    @Override
    public void onUpdateClient() {
        // Client and server both rebuild the unifier, so mapping lookups follow the edited lists
        // without a restart.
        Effectification.reloadEffectUnifier();
    }

    @Override
    public void onUpdateServer(ServerUpdateContext context) {
        Effectification.reloadEffectUnifier();
    }
}
