/*
 * Holds a snapshot of which structures may generate on land and which are blocked. On each server
 * data load, the snapshot is rebuilt from the structure registry through StructureSelectionRules
 * and swapped into a volatile field. It then logs counts, optional samples and warnings. Lookups
 * read whichever snapshot is current. Until the first load the snapshot is empty, so every
 * structure is neither allowed nor blocked.
 */
package net.pellatec.oceancore.worldgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

@Mod.EventBusSubscriber(modid = OceanCoreConstants.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OceanStructureCompatibility {
	/**
	 * Volatile so other threads see a replaced snapshot. The snapshot is swapped whole and never
	 * mutated.
	 */
	private static volatile StructureFilterSet latestFilterSet = new StructureFilterSet(new TreeSet<>(), new TreeSet<>(), new TreeSet<>());

	private OceanStructureCompatibility() {
	}

	public static StructureFilterSet latestFilterSet() {
		return latestFilterSet;
	}

	/**
	 * Checks the allowed set only. Resolution already removed blocked ids from it.
	 */
	public static boolean shouldEvaluate(ResourceLocation structureId) {
		return latestFilterSet.isAllowed(structureId);
	}

	public static boolean isBlocked(ResourceLocation structureId) {
		return latestFilterSet.isBlocked(structureId);
	}

	@SubscribeEvent
	public static void onTagsUpdated(TagsUpdatedEvent event) {
		// Client tag syncs are ignored; only server data loads rebuild the snapshot.
		if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
			return;
		}

		Registry<Structure> structureRegistry = event.getRegistryAccess().m_175515_(Registries.f_256944_);
		StructureFilterSet filterSet = StructureSelectionRules.resolve(structureRegistry);
		latestFilterSet = filterSet;

		OceanCoreConstants.LOGGER.info("Ocean structure compatibility snapshot: allowed={}, blocked={}, conflicts={}",
				filterSet.allowedStructures().size(),
				filterSet.blockedStructures().size(),
				filterSet.conflicts().size());

		if (OceanCoreCommonConfig.debugLogging()) {
			// Shows at most eight ids per list, taken from the start of each sorted set.
			OceanCoreConstants.LOGGER.info("Structure samples: allowed=[{}], blocked=[{}]",
					filterSet.sampleAllowed(8),
					filterSet.sampleBlocked(8));
		}

		logWarnings(validate(filterSet));
	}

	private static List<String> validate(StructureFilterSet filterSet) {
		List<String> warnings = new ArrayList<>();

		// An empty allowed set makes shouldEvaluate false for every structure.
		if (filterSet.allowedStructures().isEmpty()) {
			warnings.add("No structures resolved from oceancore:land_structure_allowed.");
		}

		// Conflicts are ids both allowed and blocked; resolution keeps them blocked only.
		if (!filterSet.conflicts().isEmpty()) {
			warnings.add("Structure tags overlap between allowed and blocked sets: " + filterSet.conflicts().size() + " entries.");
		}

		return warnings;
	}

	private static void logWarnings(List<String> warnings) {
		for (String warning : warnings) {
			OceanCoreConstants.LOGGER.warn("Structure compatibility warning: {}", warning);
		}
	}
}
