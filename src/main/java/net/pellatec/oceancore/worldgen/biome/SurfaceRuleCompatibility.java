/*
 * Checks a resolved filter set and namespace report for gaps and returns plain-text warnings,
 * which OceanBiomeCompatibility logs. It flags empty interior or coast sets, any conflicts, biomes
 * from required vanilla tags absent from the blocked or coast sets, one vanilla biome missing from
 * coast or another present in interior, and unresolved modded overworld biomes.
 */
package net.pellatec.oceancore.worldgen.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class SurfaceRuleCompatibility {
    private SurfaceRuleCompatibility() {
    }

    public static List<String> validate(Registry<Biome> biomeRegistry, BiomeFilterSet filterSet, BiomeNamespaceReport namespaceReport) {
        // Checks append in a fixed order, so warnings appear in that order; an empty list means
        // nothing was flagged.
        List<String> warnings = new ArrayList<>();

        if (filterSet.interiorBiomes().isEmpty()) {
            warnings.add("No island interior biomes resolved from oceancore:island_allowed after filtering.");
        }

        if (filterSet.coastBiomes().isEmpty()) {
            warnings.add("No coast biomes resolved from oceancore:island_coast; beach transitions may lose biome identity.");
        }

        if (!filterSet.conflicts().isEmpty()) {
            warnings.add("Biome tags overlap between allowed/coast and blocked sets: " + filterSet.conflicts().size()
                    + " entries.");
        }

        // The blocked set is compared with two required tags and the coast set with one, each call
        // adding at most one warning.
        addMissingTagWarning(biomeRegistry, filterSet.blockedBiomes(), BiomeTags.f_207603_, "oceancore:island_blocked", warnings);
        addMissingTagWarning(biomeRegistry, filterSet.blockedBiomes(), BiomeTags.f_207605_, "oceancore:island_blocked", warnings);
        addMissingTagWarning(biomeRegistry, filterSet.coastBiomes(), BiomeTags.f_207604_, "oceancore:island_coast", warnings);

        if (!filterSet.coastBiomes().contains(Biomes.f_186760_.m_135782_())) {
            warnings.add("minecraft:stony_shore is not included in oceancore:island_coast.");
        }

        if (filterSet.interiorBiomes().contains(Biomes.f_48215_.m_135782_())) {
            warnings.add("minecraft:mushroom_fields resolved as an island interior biome; this usually indicates a bad biome tag override.");
        }

        // Only the first 8 unresolved ids, in string order, are named in the text.
        if (!namespaceReport.unresolvedModdedOverworldBiomes().isEmpty()) {
            warnings.add("Modded overworld biomes are unresolved by OceanCore biome filters: "
                    + namespaceReport.sampleUnresolvedBiomes(8)
                    + ". Add vanilla overworld tags or explicit OceanCore biome tags for those biomes.");
        }

        return warnings;
    }

    private static void addMissingTagWarning(Registry<Biome> biomeRegistry, Set<ResourceLocation> resolvedValues,
            TagKey<Biome> requiredTag, String targetTagName, List<String> warnings) {
        List<String> missing = new ArrayList<>();
        // Collects each biome in the required tag whose id is not in resolvedValues, skipping
        // keyless holders; three tagged biomes with one absent yield a single warning naming that
        // id.
        for (Holder<Biome> holder : biomeRegistry.m_206058_(requiredTag)) {
            holder.m_203543_()
                    .map(key -> key.m_135782_())
                    .filter(location -> !resolvedValues.contains(location))
                    .map(ResourceLocation::toString)
                    .ifPresent(missing::add);
        }
        if (!missing.isEmpty()) {
            warnings.add(targetTagName + " is missing required biome tag coverage: " + String.join(", ", missing) + ".");
        }
    }
}
