/*
 * Resolves the allowed and blocked structure sets from the two mod tags plus config overrides. The
 * tags give the base sets, and config ids are added only if the registry holds them. Ids present
 * in both sets are recorded as conflicts. Blocking then wins by removing them from the allowed
 * set.
 */
package net.pellatec.oceancore.worldgen.structure;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

public final class StructureSelectionRules {
	/**
	 * Orders ids by their namespace:path string, giving stable sorted output for logs.
	 */
	private static final Comparator<ResourceLocation> LOCATION_COMPARATOR = Comparator.comparing(ResourceLocation::toString);

	private StructureSelectionRules() {
	}

	public static StructureFilterSet resolve(Registry<Structure> structureRegistry) {
		SortedSet<ResourceLocation> allowed = collectTaggedStructures(structureRegistry, OceanStructureTagKeys.LAND_STRUCTURE_ALLOWED);
		SortedSet<ResourceLocation> blocked = collectTaggedStructures(structureRegistry, OceanStructureTagKeys.LAND_STRUCTURE_BLOCKED);

		// Overrides can only add ids; they never remove a tagged id from either set.
		allowed.addAll(filterExisting(structureRegistry, OceanCoreCommonConfig.structureAllowlistOverrides()));
		blocked.addAll(filterExisting(structureRegistry, OceanCoreCommonConfig.structureBlacklistOverrides()));

		// Conflicts must be gathered before removeAll below, or the overlap would already be gone.
		SortedSet<ResourceLocation> conflicts = new TreeSet<>(LOCATION_COMPARATOR);
		for (ResourceLocation structureId : allowed) {
			if (blocked.contains(structureId)) {
				conflicts.add(structureId);
			}
		}

		// Blocked wins. An id in both the allowed tag and the blocklist override ends up in
		// blocked and in conflicts only.
		allowed.removeAll(blocked);

		return new StructureFilterSet(allowed, blocked, conflicts);
	}

	private static SortedSet<ResourceLocation> collectTaggedStructures(Registry<Structure> structureRegistry, TagKey<Structure> tagKey) {
		SortedSet<ResourceLocation> values = new TreeSet<>(LOCATION_COMPARATOR);

		for (Holder<Structure> holder : structureRegistry.m_206058_(tagKey)) {
			// Holders without a resource key are skipped, since only keyed entries give an id.
			holder.m_203543_().ifPresent(key -> values.add(key.m_135782_()));
		}

		return values;
	}

	private static SortedSet<ResourceLocation> filterExisting(Registry<Structure> structureRegistry, SortedSet<ResourceLocation> configuredValues) {
		SortedSet<ResourceLocation> resolvedValues = new TreeSet<>(LOCATION_COMPARATOR);

		for (ResourceLocation structureId : configuredValues) {
			// Drops configured ids the registry lacks, so unknown ids never enter either set.
			if (structureRegistry.m_7804_(structureId)) {
				resolvedValues.add(structureId);
			}
		}

		return resolvedValues;
	}
}
