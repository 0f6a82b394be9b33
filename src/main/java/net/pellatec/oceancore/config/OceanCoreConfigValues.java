/*
 * Holds the mod's settings as an immutable tree of records: terrain numbers, biome and structure
 * allow and block lists, server world-type flags and debug flags. defaults() builds the baseline
 * tree. In that tree every location list is empty and both debug flags are off. The compact
 * constructor of CompatibilityValues copies each incoming set into a fresh TreeSet and wraps it
 * read-only. Later changes to a caller's set therefore never reach a built value.
 */
package net.pellatec.oceancore.config;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;

public record OceanCoreConfigValues(TerrainValues terrain,
                                    CompatibilityValues compatibility,
                                    ServerValues server,
                                    DebugValues debug) {
    public static OceanCoreConfigValues defaults() {
        // The fourteen terrain arguments are positional and must follow the TerrainValues
        // component order. For example, 512 lands in islandSpacing, 63 in seaLevel and 2048 in
        // spawnSearchRadius. Each min and max pair keeps min below max: radii 64 and 160, group
        // counts 2 and 5.
        return new OceanCoreConfigValues(
                new TerrainValues(
                        512,
                        64,
                        160,
                        12,
                        0.35D,
                        2,
                        5,
                        0.72D,
                        8,
                        24,
                        63,
                        48,
                        1.65D,
                        2048
                ),
                new CompatibilityValues(
                        emptyLocations(),
                        emptyLocations(),
                        emptyLocations(),
                        emptyLocations()
                ),
                new ServerValues(true, false),
                new DebugValues(false, false)
        );
    }

    private static SortedSet<ResourceLocation> emptyLocations() {
        // Each call returns a new empty read-only sorted set, which the CompatibilityValues
        // constructor then copies again like any other input.
        return Collections.unmodifiableSortedSet(new TreeSet<>());
    }

    public record TerrainValues(int islandSpacing,
                                int islandMinRadius,
                                int islandMaxRadius,
                                int islandHeightBias,
                                double islandGroupChance,
                                int islandGroupMinCount,
                                int islandGroupMaxCount,
                                double coastlineSmoothing,
                                int beachWidth,
                                int underwaterShelfWidth,
                                int seaLevel,
                                int oceanFloorDepth,
                                double deepOceanDepthMultiplier,
                                int spawnSearchRadius) {
    }

    public record CompatibilityValues(SortedSet<ResourceLocation> biomeAllowlist,
                                      SortedSet<ResourceLocation> biomeBlacklist,
                                      SortedSet<ResourceLocation> structureAllowlist,
                                      SortedSet<ResourceLocation> structureBlacklist) {
        /**
         * This runs before the fields are assigned, so every accessor returns the read-only copy
         * and never the caller's set. A null set fails with a NullPointerException in the TreeSet
         * copy.
         */
        public CompatibilityValues {
            biomeAllowlist = immutableCopy(biomeAllowlist);
            biomeBlacklist = immutableCopy(biomeBlacklist);
            structureAllowlist = immutableCopy(structureAllowlist);
            structureBlacklist = immutableCopy(structureBlacklist);
        }

        private static SortedSet<ResourceLocation> immutableCopy(SortedSet<ResourceLocation> values) {
            // The TreeSet(SortedSet) copy keeps the source set's comparator and ordering. The
            // unmodifiable wrapper makes add or remove on the result throw
            // UnsupportedOperationException.
            return Collections.unmodifiableSortedSet(new TreeSet<>(values));
        }
    }

    public record ServerValues(boolean defaultOceanicWorldType, boolean forceOceanicWorldType) {
    }

    public record DebugValues(boolean debugLogging, boolean enableDebugCommands) {
    }
}
