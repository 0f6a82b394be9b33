/*
 * Defines the common config spec in terrain, compatibility, server and debug sections, and exposes
 * it to the rest of the mod as a single snapshot object held in a volatile field. The snapshot
 * starts from OceanCoreConfigValues defaults, is rebuilt from the spec when this spec's load event
 * fires, and every accessor reads through whichever snapshot is current. Building a snapshot
 * clamps inverted min/max pairs and parses id lists into sorted sets. On a reload, any difference
 * from the loaded snapshot is written back over the file, so edits only take effect through a
 * fresh load.
 */
package net.pellatec.oceancore.config;

import java.util.List;
import java.util.SortedSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.pellatec.oceancore.OceanCoreConstants;

@Mod.EventBusSubscriber(modid = OceanCoreConstants.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class OceanCoreCommonConfig {

    /**
     * Shared by the static block and defineResourceLocationList; entries only become part of SPEC
     * if they are defined before build() at the end of the static block.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Live handles into the spec: get() is called on them only in readCurrentValues and set() only
     * in restoreValues, so the rest of the mod sees config only through the snapshot.
     */
    private static final ForgeConfigSpec.IntValue ISLAND_SPACING;
    private static final ForgeConfigSpec.IntValue ISLAND_MIN_RADIUS;
    private static final ForgeConfigSpec.IntValue ISLAND_MAX_RADIUS;
    private static final ForgeConfigSpec.IntValue ISLAND_HEIGHT_BIAS;
    private static final ForgeConfigSpec.DoubleValue ISLAND_GROUP_CHANCE;
    private static final ForgeConfigSpec.IntValue ISLAND_GROUP_MIN_COUNT;
    private static final ForgeConfigSpec.IntValue ISLAND_GROUP_MAX_COUNT;
    private static final ForgeConfigSpec.DoubleValue COASTLINE_SMOOTHING;
    private static final ForgeConfigSpec.IntValue BEACH_WIDTH;
    private static final ForgeConfigSpec.IntValue UNDERWATER_SHELF_WIDTH;
    private static final ForgeConfigSpec.IntValue SEA_LEVEL;
    private static final ForgeConfigSpec.IntValue OCEAN_FLOOR_DEPTH;
    private static final ForgeConfigSpec.DoubleValue DEEP_OCEAN_DEPTH_MULTIPLIER;
    /**
     * These hold the raw string lists from the file; parsing into ResourceLocation sets happens
     * only when a snapshot is built.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> BIOME_ALLOWLIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> BIOME_BLACKLIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_ALLOWLIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_BLACKLIST;
    private static final ForgeConfigSpec.IntValue SPAWN_SEARCH_RADIUS;
    private static final ForgeConfigSpec.BooleanValue DEFAULT_SERVER_WORLD_TYPE;
    private static final ForgeConfigSpec.BooleanValue FORCE_OCEANIC_WORLD_TYPE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_COMMANDS;

    public static final ForgeConfigSpec SPEC;

    /**
     * Replaced as a whole rather than mutated, so one read sees a consistent set of values; code
     * that calls several accessors in a row can still straddle a load and see two different
     * snapshots.
     */
    private static volatile OceanCoreConfigValues values;

    static {
        // Each push opens a section that the matching pop closes, which produces the terrain,
        // compatibility, server and debug sections in that order; an unmatched push would nest
        // every following entry.
        BUILDER
            .comment("Terrain and world profile tuning. Values are staged for progressive wiring across later phases.")
            .push("terrain");

        // The spec rejects values outside each defineInRange bound, so snapshots only ever hold
        // in-range numbers.
        ISLAND_SPACING = BUILDER.comment("Target spacing between broad island fields in blocks.")
            .defineInRange("islandSpacing", 512, 128, 4096);
        // Min and max radius have independent ranges, so a file can set min 300 and max 100;
        // readCurrentValues repairs that pair.
        ISLAND_MIN_RADIUS = BUILDER.comment("Minimum target island radius in blocks for future terrain tuning.")
            .defineInRange("islandMinRadius", 64, 0, 512);
        ISLAND_MAX_RADIUS = BUILDER.comment("Maximum target island radius in blocks for future terrain tuning.")
            .defineInRange("islandMaxRadius", 160, 0, 1024);
        ISLAND_HEIGHT_BIAS = BUILDER.comment("Bias applied to island interior elevation in future terrain tuning.")
            .defineInRange("islandHeightBias", 12, -64, 128);
        ISLAND_GROUP_CHANCE = BUILDER.comment("Chance that an island field becomes a grouped/archipelago field.")
            .defineInRange("islandGroupChance", 0.35D, 0.0D, 1.0D);
        // The group counts can be inverted in the same way as the radii and get the same repair.
        ISLAND_GROUP_MIN_COUNT = BUILDER.comment("Minimum island count when group generation is used.")
            .defineInRange("islandGroupMinCount", 2, 1, 16);
        ISLAND_GROUP_MAX_COUNT = BUILDER.comment("Maximum island count when group generation is used.")
            .defineInRange("islandGroupMaxCount", 5, 1, 32);
        COASTLINE_SMOOTHING = BUILDER.comment("Relative smoothing strength for coastlines.")
            .defineInRange("coastlineSmoothing", 0.72D, 0.0D, 2.0D);
        BEACH_WIDTH = BUILDER.comment("Target beach transition width in blocks.")
            .defineInRange("beachWidth", 8, 0, 64);
        UNDERWATER_SHELF_WIDTH = BUILDER.comment("Target underwater shelf width in blocks.")
            .defineInRange("underwaterShelfWidth", 24, 0, 128);
        SEA_LEVEL = BUILDER.comment("Configured ocean surface level for later terrain/profile wiring.")
            .defineInRange("seaLevel", 63, 32, 160);
        OCEAN_FLOOR_DEPTH = BUILDER.comment("Target default ocean floor depth below sea level in blocks.")
            .defineInRange("oceanFloorDepth", 48, 8, 192);
        DEEP_OCEAN_DEPTH_MULTIPLIER = BUILDER.comment("Multiplier applied to deep-ocean depth shaping.")
            .defineInRange("deepOceanDepthMultiplier", 1.65D, 0.25D, 8.0D);
        // Lives in the terrain section and is carried as the last field of TerrainValues.
        SPAWN_SEARCH_RADIUS = BUILDER.comment(
                "Maximum search radius in blocks from world origin when finding an island for the initial spawn point.",
                "Larger values increase the chance of finding an island but may briefly delay world creation."
            )
            .defineInRange("spawnSearchRadius", 2048, 256, 8192);

        BUILDER.pop();

        BUILDER
            .comment("Allowlist/blocklist overrides layered on top of datapack tags.")
            .push("compatibility");

        // The four lists share one helper, so each defaults to empty and accepts only entries that
        // parse as resource locations.
        BIOME_ALLOWLIST = defineResourceLocationList(
            "biomeAllowlist",
            "Additional biome ids that should be treated as island-capable."
        );
        BIOME_BLACKLIST = defineResourceLocationList(
            "biomeBlacklist",
            "Biome ids that should never be treated as island-capable."
        );
        STRUCTURE_ALLOWLIST = defineResourceLocationList(
            "structureAllowlist",
            "Additional land structure ids that should use OceanCore structure suitability checks."
        );
        STRUCTURE_BLACKLIST = defineResourceLocationList(
            "structureBlacklist",
            "Land structure ids that should be blocked from OceanCore suitability handling."
        );

        BUILDER.pop();

        BUILDER.comment("Dedicated server defaults.").push("server");

        // Shares its key name with the client flag, but it sits in a different spec and section,
        // so the two never collide; BCLibCompat only consults it when level-type is blank or a
        // default name.
        DEFAULT_SERVER_WORLD_TYPE = BUILDER
            .comment(
                "When true, dedicated servers that have not explicitly set a level-type in server.properties",
                "will automatically use the Oceanic Islands world type for new worlds.",
                "Set to false if you want servers to use the vanilla default unless manually configured."
            )
            .define("defaultOceanicWorldType", true);

        // BCLibCompat.isOceanCoreIntended checks this before anything else, so when true it
        // overrides every level-type value.
        FORCE_OCEANIC_WORLD_TYPE = BUILDER
            .comment(
                "When true, dedicated servers always use the Oceanic Islands world type for new worlds,",
                "even if server.properties sets a different level-type. Existing worlds are not affected.",
                "Intended for modpacks: ship this enabled in defaultconfigs so servers need no manual setup."
            )
            .define("forceOceanicWorldType", false);

        BUILDER.pop();

        BUILDER.comment("Development and pack-author debugging controls.").push("debug");

        DEBUG_LOGGING = BUILDER
            .comment("Enable extra bootstrap logging while the worldgen pipeline is under active development.")
            .define("debugLogging", false);
        ENABLE_DEBUG_COMMANDS = BUILDER
            .comment("Register server debug commands for terrain and structure inspection.")
            .define("enableDebugCommands", false);

        BUILDER.pop();

        // values is seeded after build so that accessors called before the first load event return
        // defaults instead of throwing on null.
        SPEC = BUILDER.build();
        values = OceanCoreConfigValues.defaults();
    }

    private OceanCoreCommonConfig() {
    }

    /**
     * Returns the current snapshot; a later load replaces the reference but leaves an object
     * already handed out unchanged.
     */
    public static OceanCoreConfigValues values() {
        return values;
    }

    /**
     * Each section accessor dereferences the snapshot at call time, so it reflects whichever load
     * happened most recently.
     */
    public static OceanCoreConfigValues.TerrainValues terrain() {
        return values.terrain();
    }

    public static OceanCoreConfigValues.CompatibilityValues compatibility() {
        return values.compatibility();
    }

    public static OceanCoreConfigValues.ServerValues server() {
        return values.server();
    }

    public static OceanCoreConfigValues.DebugValues debug() {
        return values.debug();
    }

    /**
     * Thin accessors that BCLibCompat uses to decide whether the oceanic type applies on a
     * dedicated server.
     */
    public static boolean defaultServerWorldType() {
        return server().defaultOceanicWorldType();
    }

    public static boolean forceOceanicWorldType() {
        return server().forceOceanicWorldType();
    }

    public static boolean debugLogging() {
        return debug().debugLogging();
    }

    public static boolean enableDebugCommands() {
        return debug().enableDebugCommands();
    }

    /**
     * The returned set is ordered by the id's string form, because the validator builds it with
     * that comparator.
     */
    public static SortedSet<ResourceLocation> biomeAllowlistOverrides() {
        return compatibility().biomeAllowlist();
    }

    public static SortedSet<ResourceLocation> biomeBlacklistOverrides() {
        return compatibility().biomeBlacklist();
    }

    public static SortedSet<ResourceLocation> structureAllowlistOverrides() {
        return compatibility().structureAllowlist();
    }

    public static SortedSet<ResourceLocation> structureBlacklistOverrides() {
        return compatibility().structureBlacklist();
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        // Config events for the client spec arrive on the same bus and must not overwrite this
        // snapshot.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        // This is the only place after class init where the snapshot changes.
        values = readCurrentValues();
    }

    /**
     * Keeps the loaded values in force: if the file now yields a different snapshot, it restores
     * the loaded values into the spec and saves them.
     */
    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        final OceanCoreConfigValues reloadedValues = readCurrentValues();
        // The comparison is made after clamping and parsing, so a file whose only difference is
        // list order, a duplicate id, or max 100 below min 300 (already clamped to 300 on load)
        // compares equal and is left untouched.
        if (reloadedValues.equals(values)) {
            return;
        }

        // Changes on reload are reverted: the loaded values stay in effect and are written back.
        restoreValues(values);
        // save persists the restored values; if that write triggers another reload event, the
        // re-read now matches and the handler returns early, which ends the cycle.
        SPEC.save();
    }

    /**
     * Builds a snapshot from the live spec values, repairing inverted ranges and turning each id
     * list into a sorted set.
     */
    private static OceanCoreConfigValues readCurrentValues() {
        final int islandMinRadius = ISLAND_MIN_RADIUS.get();
        // Raises max to at least min: min 200 with max 150 gives max 200, while min 64 with max
        // 160 stays unchanged.
        final int islandMaxRadius = Math.max(islandMinRadius, ISLAND_MAX_RADIUS.get());
        final int islandGroupMinCount = ISLAND_GROUP_MIN_COUNT.get();
        // Group counts work the same way: min 6 with max 3 gives a range of 6 to 6.
        final int islandGroupMaxCount = Math.max(islandGroupMinCount, ISLAND_GROUP_MAX_COUNT.get());

        return new OceanCoreConfigValues(
            new OceanCoreConfigValues.TerrainValues(
                ISLAND_SPACING.get(),
                islandMinRadius,
                islandMaxRadius,
                ISLAND_HEIGHT_BIAS.get(),
                ISLAND_GROUP_CHANCE.get(),
                islandGroupMinCount,
                islandGroupMaxCount,
                COASTLINE_SMOOTHING.get(),
                BEACH_WIDTH.get(),
                UNDERWATER_SHELF_WIDTH.get(),
                SEA_LEVEL.get(),
                OCEAN_FLOOR_DEPTH.get(),
                DEEP_OCEAN_DEPTH_MULTIPLIER.get(),
                SPAWN_SEARCH_RADIUS.get()
            ),
            new OceanCoreConfigValues.CompatibilityValues(
                OceanCoreConfigValidator.parseResourceLocations(BIOME_ALLOWLIST.get()),
                OceanCoreConfigValidator.parseResourceLocations(BIOME_BLACKLIST.get()),
                OceanCoreConfigValidator.parseResourceLocations(STRUCTURE_ALLOWLIST.get()),
                OceanCoreConfigValidator.parseResourceLocations(STRUCTURE_BLACKLIST.get())
            ),
            new OceanCoreConfigValues.ServerValues(
                DEFAULT_SERVER_WORLD_TYPE.get(),
                FORCE_OCEANIC_WORLD_TYPE.get()
            ),
            new OceanCoreConfigValues.DebugValues(
                DEBUG_LOGGING.get(),
                ENABLE_DEBUG_COMMANDS.get()
            )
        );
    }

    /**
     * Writes a snapshot back field by field into the spec. Because the snapshot holds clamped and
     * parsed values, the file ends up with max at least min and with the lists sorted and free of
     * duplicates.
     */
    private static void restoreValues(final OceanCoreConfigValues snapshot) {
        final OceanCoreConfigValues.TerrainValues terrain = snapshot.terrain();
        ISLAND_SPACING.set(terrain.islandSpacing());
        ISLAND_MIN_RADIUS.set(terrain.islandMinRadius());
        ISLAND_MAX_RADIUS.set(terrain.islandMaxRadius());
        ISLAND_HEIGHT_BIAS.set(terrain.islandHeightBias());
        ISLAND_GROUP_CHANCE.set(terrain.islandGroupChance());
        ISLAND_GROUP_MIN_COUNT.set(terrain.islandGroupMinCount());
        ISLAND_GROUP_MAX_COUNT.set(terrain.islandGroupMaxCount());
        COASTLINE_SMOOTHING.set(terrain.coastlineSmoothing());
        BEACH_WIDTH.set(terrain.beachWidth());
        UNDERWATER_SHELF_WIDTH.set(terrain.underwaterShelfWidth());
        SEA_LEVEL.set(terrain.seaLevel());
        OCEAN_FLOOR_DEPTH.set(terrain.oceanFloorDepth());
        DEEP_OCEAN_DEPTH_MULTIPLIER.set(terrain.deepOceanDepthMultiplier());
        SPAWN_SEARCH_RADIUS.set(terrain.spawnSearchRadius());

        final OceanCoreConfigValues.CompatibilityValues compatibility = snapshot.compatibility();
        // Each set is written back as a list of its ids' string forms, in the comparator's order.
        BIOME_ALLOWLIST.set(compatibility.biomeAllowlist().stream()
            .map(Object::toString)
            .toList());
        BIOME_BLACKLIST.set(compatibility.biomeBlacklist().stream()
            .map(Object::toString)
            .toList());
        STRUCTURE_ALLOWLIST.set(compatibility.structureAllowlist().stream()
            .map(Object::toString)
            .toList());
        STRUCTURE_BLACKLIST.set(compatibility.structureBlacklist().stream()
            .map(Object::toString)
            .toList());

        final OceanCoreConfigValues.ServerValues server = snapshot.server();
        DEFAULT_SERVER_WORLD_TYPE.set(server.defaultOceanicWorldType());
        FORCE_OCEANIC_WORLD_TYPE.set(server.forceOceanicWorldType());

        final OceanCoreConfigValues.DebugValues debug = snapshot.debug();
        DEBUG_LOGGING.set(debug.debugLogging());
        ENABLE_DEBUG_COMMANDS.set(debug.enableDebugCommands());
    }

    /**
     * Uses an empty default and validates each element with isResourceLocationString, so the spec
     * accepts an empty list as valid.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> defineResourceLocationList(final String path, final String comment) {
        return BUILDER.comment(comment)
            .defineListAllowEmpty(path, List.of(), OceanCoreConfigValidator::isResourceLocationString);
    }
}
