/*
 * Holds the mod's editable settings: a debug-logging switch and an ordered list of effect mapping
 * entries. The constructor fills the list with defaults chosen by loader: a non-empty Forge set or
 * an empty Fabric set. update() runs after the saved data is read and rebuilds the list from those
 * defaults when it came back null or empty. Callers read a copy of the list through getMappings().
 * After an edit on either the client or the server, the matching callback calls
 * Effectification.reloadEffectUnifier().
 */
package dev.belrara.effectification.config;

import dev.belrara.effectification.Effectification;
import dev.belrara.effectification.EffectificationLogger;

import java.util.ArrayList;
import java.util.List;

import me.fzzyhmstrs.fzzy_config.annotations.ClientModifiable;
import me.fzzyhmstrs.fzzy_config.annotations.Comment;
import me.fzzyhmstrs.fzzy_config.annotations.Version;
import me.fzzyhmstrs.fzzy_config.api.SaveType;
import me.fzzyhmstrs.fzzy_config.config.Config;
import me.fzzyhmstrs.fzzy_config.event.api.ServerUpdateContext;
import me.fzzyhmstrs.fzzy_config.validation.collection.ValidatedList;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedAny;
import me.fzzyhmstrs.fzzy_config.validation.misc.ValidatedBoolean;

import net.minecraft.resources.ResourceLocation;

/**
 * Main configuration class for Effectification
 */
@ClientModifiable
@Version(version = 5)
public class EffectificationConfigNew extends Config {

    @Comment("""
        Enable debug logging for effect conversion and lookup
        Shows detailed information about effect unification in the log
        Useful for troubleshooting issues with effect mappings
        """)
    public ValidatedBoolean debugLogging = new ValidatedBoolean(false);

    @Comment("""
        Effect mappings for unification
        
        PRIORITY SYSTEM:
        1. Exact matches ALWAYS take priority over wildcards
        2. Later configs override earlier configs (bottom overrides top)
        3. Use exact matches at the bottom to override wildcard patterns
        
        WILDCARD PATTERNS:
        - "*:bleeding" - exact name from any mod
        - "*:bleeding*" - partial match (contains "bleeding")
        - "modid:effect*" - prefix match in specific mod
        - "*:bleeding* !*:bleeding_immunity" - with exclusions
        
        FALLBACK TARGETS:
        - "primary:effect, fallback:effect" - tries primary first, then fallback
        """)
    public ValidatedList<EffectMappingEntry> mappings;

    public EffectificationConfigNew() {
        super(ResourceLocation.fromNamespaceAndPath("effectification", "effectification"));

        // Initialize mappings list with default data
        ValidatedAny<EffectMappingEntry> handler =
            new ValidatedAny<>(new EffectMappingEntry());
        // The ValidatedAny wraps a blank EffectMappingEntry and is the handler for each element of
        // the list, while the default entries give the list its starting contents.
        this.mappings = new ValidatedList<>(createDefaultMappings(), handler);
    }

    /**
     * Default permission level required to edit config (4 = operator)
     */
    @Override
    public int defaultPermLevel() {
        return 4;
    }

    /**
     * Configuration is saved with the SEPARATE save type
     */
    @Override
    public SaveType saveType() {
        return SaveType.SEPARATE;
    }

    /**
     * Creates the default mappings for the current loader
     */
    private static List<EffectMappingEntry> createDefaultMappings() {
        // Check which loader we're on
        boolean isFabric = Effectification.isFabric();

        // Only the Forge branch yields entries. On Fabric the list starts at size 0, and update()
        // later appends another empty default set, so it stays at 0 until entries are added by
        // hand.
        if (isFabric) {
            return createFabricDefaults();
        } else {
            return createForgeDefaults();
        }
    }

    private static List<EffectMappingEntry> createFabricDefaults() {
        List<EffectMappingEntry> defaults = new ArrayList<>();
        
        // no defaults for Fabric

        return defaults;
    }

    private static List<EffectMappingEntry> createForgeDefaults() {
        List<EffectMappingEntry> defaults = new ArrayList<>();

        // The exclusions keep the immunity and resistance variants out, so an id like
        // somemod:bleeding_immunity, which *:bleeding* would otherwise match, is left alone while
        // somemod:bleeding is mapped.
        defaults.add(new EffectMappingEntry(
            "*:bleeding* !*:bleeding*_immunity !*:bleeding*_resistance",
            "majruszsdifficulty:bleeding, attributeslib:bleeding, valoria:bleeding",
            1.0, false, false, "", ""
        ));

        // Unlike most defaults, this entry fills the last two string arguments: one names
        // alexscaves:stunned, and the other repeats the source pattern with both target ids added
        // as exclusions.
        defaults.add(new EffectMappingEntry(
            "*:stun* !*:stun*_resistance !*:stun*_immunity",
            "relics:stun, alexscaves:stunned",
            1.0, false, false, "alexscaves:stunned",
            "*:stun* !*:stun*_immunity !*:stun*_resistance !relics:stun !alexscaves:stunned"
        ));
        defaults.add(new EffectMappingEntry("*:freez* !*:freeze*_resistance !*:freeze*_immunity", "mowziesmobs:frozen, more_rpg_classes:frozen_solid", 1.0, false, false, "", ""));

        defaults.add(new EffectMappingEntry("*:chilled", "irons_spellbooks:chilled", 1.0, false, false, "", ""));
        defaults.add(new EffectMappingEntry("*:immolat*", "irons_spellbooks:immolate", 1.0, false, false, "", ""));

        defaults.add(new EffectMappingEntry("*:confusion", "relics:confusion", 1.0, false, false, "", ""));
        defaults.add(new EffectMappingEntry("*:knowledge", "attributeslib:knowledge", 1.0, false, false, "", ""));
        defaults.add(new EffectMappingEntry("*:sapped", "goety:sapped", 1.0, false, false, "", ""));

        defaults.add(new EffectMappingEntry("more_rpg_classes:frozen_solid", "mowziesmobs:frozen", 1.0, false, false, "", ""));
        defaults.add(new EffectMappingEntry("more_rpg_classes:frosted", "mowziesmobs:frozen, more_rpg_classes:frozen_solid", 1.0, false, false, "", ""));
        defaults.add(new EffectMappingEntry("netherdepthsupgrade:lava_vision", "alexsmobs:lava_vision", 1.0, false, false, "", ""));

        // This exact id is also matched by the earlier *:stun* pattern. As an exact entry placed
        // last, it takes precedence under the rules in the mappings comment. It is the only
        // default that sets the second boolean to true.
        defaults.add(new EffectMappingEntry(
            "cataclysm:stun",
            "relics:stun, alexscaves:stunned",
            1.0, false, true, "alexscaves:stunned", ""
        ));

        return defaults;
    }

    /**
     * Get all mappings (as a copy)
     */
    public List<EffectMappingEntry> getMappings() {
        // This is a shallow copy: adding to or removing from the returned list leaves the config's
        // list unchanged, but the entry objects are the same ones the config holds.
        return new ArrayList<>(mappings);
    }

    /**
     * Check if debug logging is enabled
     */
    public boolean isDebugLoggingEnabled() {
        return debugLogging.get();
    }

    /**
     * Called after config is deserialized
     */
    @Override
    public void update(int deserializedVersion) {
        EffectificationLogger.info("Config update called, version: " + deserializedVersion);
        EffectificationLogger.info("Mappings state: " + (mappings == null ? "null" : "size=" + mappings.size()));

        // Older versions are only logged; no field is converted, so the loaded data is kept as
        // read.
        if (deserializedVersion < 5) {
            EffectificationLogger.info("Migrating config from version " + deserializedVersion + " to 5");
        }

        // If mappings is empty or null, add defaults
        if (mappings == null) {
            // The list is rebuilt the same way as in the constructor, so the field is never left
            // null for later calls such as mappings.size() at the end of this method.
            EffectificationLogger.info("Mappings was null after deserialization, initializing with defaults");
            ValidatedAny<EffectMappingEntry> handler =
                new ValidatedAny<>(new EffectMappingEntry());
            this.mappings = new ValidatedList<>(createDefaultMappings(), handler);
        } else if (mappings.isEmpty()) {
            EffectificationLogger.info("Mappings was empty after deserialization, adding defaults");
            // Create new list with defaults
            List<EffectMappingEntry> current = new ArrayList<>(mappings);
            // This branch runs only when the list is empty, so current starts with nothing and the
            // new list equals the defaults. A list holding any entry, even one the user edited, is
            // kept exactly as loaded.
            current.addAll(createDefaultMappings());
            ValidatedAny<EffectMappingEntry> handler =
                new ValidatedAny<>(new EffectMappingEntry());
            this.mappings = new ValidatedList<>(current, handler);
        }
        
        EffectificationLogger.info("Final mappings size: " + mappings.size());
    }

    /**
     * Called when config is updated on the client
     */
    @Override
    public void onUpdateClient() {
        EffectificationLogger.info("Config updated on client, reloading EffectUnifier...");
        // The client and server callbacks perform the same reload, and the server one does not use
        // its context argument.
        Effectification.reloadEffectUnifier();
    }

    /**
     * Called when config is updated on the server
     */
    @Override
    public void onUpdateServer(ServerUpdateContext context) {
        EffectificationLogger.info("Config updated on server, reloading EffectUnifier...");
        Effectification.reloadEffectUnifier();
    }
}
