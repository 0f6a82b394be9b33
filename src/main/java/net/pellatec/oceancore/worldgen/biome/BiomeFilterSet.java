/*
 * Holds the outcome of biome selection as five sorted id sets: the allowed ids, their interior and
 * coast split, the blocked ids, and the ids that were both wanted and blocked. Each set is copied
 * and made read-only on construction, and the sample methods render the first few entries as
 * comma-separated text for log lines.
 */
package net.pellatec.oceancore.worldgen.biome;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

public record BiomeFilterSet(
        SortedSet<ResourceLocation> allowedBiomes,
        SortedSet<ResourceLocation> interiorBiomes,
        SortedSet<ResourceLocation> coastBiomes,
        SortedSet<ResourceLocation> blockedBiomes,
        SortedSet<ResourceLocation> conflicts) {
    /**
     * Copying into a TreeSet built from a SortedSet keeps that set's comparator, and later changes
     * to the caller's sets do not reach the record.
     */
    public BiomeFilterSet {
        allowedBiomes = immutableCopy(allowedBiomes);
        interiorBiomes = immutableCopy(interiorBiomes);
        coastBiomes = immutableCopy(coastBiomes);
        blockedBiomes = immutableCopy(blockedBiomes);
        conflicts = immutableCopy(conflicts);
    }

    public boolean hasConflicts() {
        return !conflicts.isEmpty();
    }

    public String sampleInteriorBiomes(int limit) {
        return sample(interiorBiomes, limit);
    }

    public String sampleCoastBiomes(int limit) {
        return sample(coastBiomes, limit);
    }

    public String sampleBlockedBiomes(int limit) {
        return sample(blockedBiomes, limit);
    }

    private static SortedSet<ResourceLocation> immutableCopy(SortedSet<ResourceLocation> values) {
        return Collections.unmodifiableSortedSet(new TreeSet<>(values));
    }

    /**
     * Takes entries in set order, so a limit of 8 on a 20-entry set yields the first 8 ids joined
     * by ", ", and an empty set gives an empty string.
     */
    private static String sample(SortedSet<ResourceLocation> values, int limit) {
        return values.stream()
                .limit(limit)
                .map(ResourceLocation::toString)
                .collect(Collectors.joining(", "));
    }
}
