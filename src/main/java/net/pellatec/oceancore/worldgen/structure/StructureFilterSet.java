/*
 * Immutable snapshot of resolved structure ids in three sets: allowed, blocked and conflicting.
 * Membership checks back the lookups in OceanStructureCompatibility, and sampling gives a short
 * comma-separated preview for logs.
 */
package net.pellatec.oceancore.worldgen.structure;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

public record StructureFilterSet(
		SortedSet<ResourceLocation> allowedStructures,
		SortedSet<ResourceLocation> blockedStructures,
		SortedSet<ResourceLocation> conflicts
) {
	/**
	 * Copies each set and wraps it read-only, so later changes to the caller's sets do not leak
	 * in. The TreeSet copy keeps the caller's ordering.
	 */
	public StructureFilterSet {
		allowedStructures = immutableCopy(allowedStructures);
		blockedStructures = immutableCopy(blockedStructures);
		conflicts = immutableCopy(conflicts);
	}

	public boolean isAllowed(ResourceLocation structureId) {
		return allowedStructures.contains(structureId);
	}

	public boolean isBlocked(ResourceLocation structureId) {
		return blockedStructures.contains(structureId);
	}

	public String sampleAllowed(int limit) {
		return sample(allowedStructures, limit);
	}

	public String sampleBlocked(int limit) {
		return sample(blockedStructures, limit);
	}

	private static SortedSet<ResourceLocation> immutableCopy(SortedSet<ResourceLocation> values) {
		return Collections.unmodifiableSortedSet(new TreeSet<>(values));
	}

	/**
	 * Takes the first limit ids in set order. For example, limit 8 on three ids joins all three
	 * with commas.
	 */
	private static String sample(SortedSet<ResourceLocation> values, int limit) {
		return values.stream()
				.limit(limit)
				.map(ResourceLocation::toString)
				.collect(Collectors.joining(", "));
	}
}
