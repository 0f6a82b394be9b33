/*
 * Builds a BiomeFilterSet from three biome tags plus config allow and block lists. Allowed and
 * coast ids are compared against blocked ids to record conflicts, blocked ids are then removed
 * from both, and interior becomes the allowed ids that are not coast ids.
 */
package net.pellatec.oceancore.worldgen.biome;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

public final class BiomeSelectionRules {
    /**
     * Shared ordering for every set built here, so results and log samples sort by the full id
     * text.
     */
    private static final Comparator<ResourceLocation> LOCATION_COMPARATOR = Comparator.comparing(ResourceLocation::toString);

    private BiomeSelectionRules() {
    }

    public static BiomeFilterSet resolve(Registry<Biome> biomeRegistry) {
        SortedSet<ResourceLocation> allowed = collectTaggedBiomes(biomeRegistry, OceanBiomeTagKeys.ISLAND_ALLOWED);
        SortedSet<ResourceLocation> blocked = collectTaggedBiomes(biomeRegistry, OceanBiomeTagKeys.ISLAND_BLOCKED);
        SortedSet<ResourceLocation> coast = collectTaggedBiomes(biomeRegistry, OceanBiomeTagKeys.ISLAND_COAST);

        // Config overrides only add ids, and only those the registry check accepts; they never
        // remove tagged ids.
        allowed.addAll(filterExisting(biomeRegistry, OceanCoreCommonConfig.biomeAllowlistOverrides()));
        blocked.addAll(filterExisting(biomeRegistry, OceanCoreCommonConfig.biomeBlacklistOverrides()));

        // Overlaps must be recorded before blocked entries are removed from the other sets
        SortedSet<ResourceLocation> conflicts = new TreeSet<>(LOCATION_COMPARATOR);
        for (ResourceLocation allowedBiome : allowed) {
            if (blocked.contains(allowedBiome)) {
                conflicts.add(allowedBiome);
            }
        }
        for (ResourceLocation coastBiome : coast) {
            if (blocked.contains(coastBiome)) {
                conflicts.add(coastBiome);
            }
        }

        // Blocking wins: with allowed {a,b,c}, coast {b,d} and blocked {c,d}, conflicts holds c
        // and d, allowed becomes {a,b}, coast {b}, and interior ends as {a}.
        allowed.removeAll(blocked);
        coast.removeAll(blocked);

        SortedSet<ResourceLocation> interior = new TreeSet<>(LOCATION_COMPARATOR);

        for (ResourceLocation allowedBiome : allowed) {
            if (!blocked.contains(allowedBiome) && !coast.contains(allowedBiome)) {
                interior.add(allowedBiome);
            }
        }

        return new BiomeFilterSet(allowed, interior, coast, blocked, conflicts);
    }

    private static SortedSet<ResourceLocation> collectTaggedBiomes(Registry<Biome> biomeRegistry, TagKey<Biome> tagKey) {
        SortedSet<ResourceLocation> values = new TreeSet<>(LOCATION_COMPARATOR);
        // Holders whose key lookup is empty are skipped, so only keyed biomes contribute ids.
        for (Holder<Biome> holder : biomeRegistry.m_206058_(tagKey)) {
            holder.m_203543_().ifPresent(key -> values.add(key.m_135782_()));
        }
        return values;
    }

    private static SortedSet<ResourceLocation> filterExisting(Registry<Biome> biomeRegistry,
            SortedSet<ResourceLocation> configuredValues) {
        // Returns a fresh set in string order; an empty config set yields an empty result.
        SortedSet<ResourceLocation> resolvedValues = new TreeSet<>(LOCATION_COMPARATOR);
        for (ResourceLocation biomeId : configuredValues) {
            if (biomeRegistry.m_7804_(biomeId)) {
                resolvedValues.add(biomeId);
            }
        }
        return resolvedValues;
    }
}
