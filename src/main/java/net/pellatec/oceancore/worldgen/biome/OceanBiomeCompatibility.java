/*
 * Rebuilds the biome filter snapshot and namespace report when server data loads, stores both in
 * static fields for other code to read, and logs counts, optional debug samples and validation
 * warnings. Resolution must run before analysis because the report reads the resolved filter set,
 * and validation needs both.
 */
package net.pellatec.oceancore.worldgen.biome;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

@Mod.EventBusSubscriber(modid = OceanCoreConstants.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OceanBiomeCompatibility {
    /**
     * Starts as empty sets so readers before the first data load get empty results rather than
     * null; volatile makes each newly assigned snapshot visible to other threads.
     */
    private static volatile BiomeFilterSet latestFilterSet = new BiomeFilterSet(new TreeSet<>(), new TreeSet<>(),
            new TreeSet<>(), new TreeSet<>(), new TreeSet<>());
    private static volatile BiomeNamespaceReport latestNamespaceReport = new BiomeNamespaceReport(List.of(), new TreeSet<>());

    private OceanBiomeCompatibility() {
    }

    public static BiomeFilterSet latestFilterSet() {
        return latestFilterSet;
    }

    public static BiomeNamespaceReport latestNamespaceReport() {
        return latestNamespaceReport;
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Only server data loads rebuild the snapshot; any other update cause leaves the previous
        // one in place.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }
        Registry<Biome> biomeRegistry = event.getRegistryAccess().m_175515_(Registries.f_256952_);
        BiomeFilterSet filterSet = BiomeSelectionRules.resolve(biomeRegistry);
        BiomeNamespaceReport namespaceReport = BiomeNamespaceReport.analyze(biomeRegistry, filterSet);
        // Both results are computed fully before either field is replaced, so an exception in
        // resolve or analyze keeps the earlier snapshots.
        latestFilterSet = filterSet;
        latestNamespaceReport = namespaceReport;
        OceanCoreConstants.LOGGER.info(
                "Ocean biome compatibility snapshot: interior={}, coast={}, blocked={}, conflicts={}",
                filterSet.interiorBiomes().size(),
                filterSet.coastBiomes().size(),
                filterSet.blockedBiomes().size(),
                filterSet.conflicts().size());
        OceanCoreConstants.LOGGER.info(
                "Ocean biome namespace coverage: moddedNamespaces={}, moddedOverworldBiomes={}, unresolvedModdedOverworld={}",
                namespaceReport.moddedNamespaceCount(),
                namespaceReport.moddedOverworldBiomeCount(),
                namespaceReport.unresolvedModdedOverworldBiomes().size());
        // Debug output caps samples at 8 ids per set and 6 namespaces, then logs one line per
        // modded namespace with its counts and up to 6 sample ids.
        if (OceanCoreCommonConfig.debugLogging()) {
            OceanCoreConstants.LOGGER.info(
                    "Biome samples: interior=[{}], coast=[{}], blocked=[{}]",
                    filterSet.sampleInteriorBiomes(8),
                    filterSet.sampleCoastBiomes(8),
                    filterSet.sampleBlockedBiomes(8));
            if (!namespaceReport.namespaceSummaries().isEmpty()) {
                OceanCoreConstants.LOGGER.info("Biome namespace samples: {}", namespaceReport.sampleNamespaces(6));
                for (BiomeNamespaceReport.NamespaceSummary summary : namespaceReport.namespaceSummaries()) {
                    OceanCoreConstants.LOGGER.info(
                            "Biome namespace [{}]: total={}, overworld={}, ocean={}, river={}, interior={}, coast={}, blocked={}, unresolved={}, samples=[{}]",
                            summary.namespace(),
                            summary.totalBiomes(),
                            summary.overworldBiomes(),
                            summary.oceanBiomes(),
                            summary.riverBiomes(),
                            summary.interiorBiomes(),
                            summary.coastBiomes(),
                            summary.blockedBiomes(),
                            summary.unresolvedOverworldBiomes(),
                            summary.sampleBiomeString(6));
                }
            }
        }
        // Validation runs after the fields are updated and only logs; an empty warning list logs
        // nothing.
        logWarnings(SurfaceRuleCompatibility.validate(biomeRegistry, filterSet, namespaceReport));
    }

    /**
     * Each warning is written as its own WARN-level line.
     */
    private static void logWarnings(List<String> warnings) {
        for (String warning : warnings) {
            OceanCoreConstants.LOGGER.warn("Biome compatibility warning: {}", warning);
        }
    }
}
