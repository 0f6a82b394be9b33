/*
 * Iterates the registry's biome holders, skips the minecraft namespace, and tallies per namespace
 * how many biomes carry each of three vanilla tags (held as the overworld, ocean and river flags)
 * and how many fall in the interior, coast and blocked sets of a BiomeFilterSet. A biome with the
 * overworld flag that sits in none of those three sets is counted as unresolved and also collected
 * into one report-wide sorted set. A private builder accumulates counts per namespace during the
 * walk; each is then frozen into an immutable NamespaceSummary, and the summaries are sorted by
 * namespace. The filter set passed in must already be resolved from the same registry.
 */
package net.pellatec.oceancore.worldgen.biome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;

public record BiomeNamespaceReport(List<NamespaceSummary> namespaceSummaries,
        SortedSet<ResourceLocation> unresolvedModdedOverworldBiomes) {
    /**
     * Both collections are copied so the report cannot change after construction; the set copy
     * keeps its comparator.
     */
    public BiomeNamespaceReport {
        namespaceSummaries = List.copyOf(namespaceSummaries);
        unresolvedModdedOverworldBiomes = Collections.unmodifiableSortedSet(new TreeSet<>(unresolvedModdedOverworldBiomes));
    }

    public int moddedNamespaceCount() {
        return namespaceSummaries.size();
    }

    public int moddedOverworldBiomeCount() {
        // Sums the per-namespace overworld counts, giving zero when no modded namespace was seen.
        return namespaceSummaries.stream().mapToInt(NamespaceSummary::overworldBiomes).sum();
    }

    /**
     * Summaries are already sorted, so a limit of 6 shows the first six namespaces alphabetically,
     * separated by semicolons.
     */
    public String sampleNamespaces(int limit) {
        return namespaceSummaries.stream()
                .limit(limit)
                .map(NamespaceSummary::toSummaryString)
                .collect(Collectors.joining("; "));
    }

    public String sampleUnresolvedBiomes(int limit) {
        return unresolvedModdedOverworldBiomes.stream()
                .limit(limit)
                .map(ResourceLocation::toString)
                .collect(Collectors.joining(", "));
    }

    public static BiomeNamespaceReport analyze(Registry<Biome> biomeRegistry, BiomeFilterSet filterSet) {
        Map<String, NamespaceSummaryBuilder> builders = new LinkedHashMap<>();
        // Ordered by the id's string form, so unresolved samples list ids alphabetically, for
        // example a:x before b:a.
        SortedSet<ResourceLocation> unresolved = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        for (Holder.Reference<Biome> holder : biomeRegistry.m_203611_().toList()) {
            ResourceLocation location = holder.m_205785_().m_135782_();
            String namespace = location.m_135827_();
            if ("minecraft".equals(namespace)) {
                continue;
            }
            // computeIfAbsent creates one builder the first time a namespace appears and reuses it
            // for every later biome in that namespace.
            NamespaceSummaryBuilder builder = builders.computeIfAbsent(namespace, NamespaceSummaryBuilder::new);
            boolean overworld = holder.m_203656_(BiomeTags.f_215817_);
            boolean ocean = holder.m_203656_(BiomeTags.f_207603_);
            boolean river = holder.m_203656_(BiomeTags.f_207605_);
            boolean interior = filterSet.interiorBiomes().contains(location);
            boolean coast = filterSet.coastBiomes().contains(location);
            boolean blocked = filterSet.blockedBiomes().contains(location);
            // Allowed ids are not checked here: with a filter set from
            // BiomeSelectionRules.resolve, every allowed id that survives blocking lands in
            // interior or coast. A biome with the overworld flag listed in none of the three sets
            // gives true and is both counted and collected.
            boolean unresolvedOverworld = overworld && !interior && !coast && !blocked;
            builder.record(location, overworld, ocean, river, interior, coast, blocked, unresolvedOverworld);
            if (unresolvedOverworld) {
                unresolved.add(location);
            }
        }
        // Sorting by namespace makes the summary order independent of registry iteration order.
        List<NamespaceSummary> summaries = builders.values().stream()
                .map(NamespaceSummaryBuilder::build)
                .sorted(Comparator.comparing(NamespaceSummary::namespace))
                .toList();
        return new BiomeNamespaceReport(summaries, unresolved);
    }

    public record NamespaceSummary(
            String namespace,
            int totalBiomes,
            int overworldBiomes,
            int oceanBiomes,
            int riverBiomes,
            int interiorBiomes,
            int coastBiomes,
            int blockedBiomes,
            int unresolvedOverworldBiomes,
            List<ResourceLocation> sampleBiomes) {
        /**
         * Copies the sample list so the builder's growing ArrayList is not shared with the
         * summary.
         */
        public NamespaceSummary {
            sampleBiomes = List.copyOf(sampleBiomes);
        }

        public String toSummaryString() {
            return namespace + "(overworld=" + overworldBiomes + ", interior=" + interiorBiomes + ", coast=" + coastBiomes
                    + ", blocked=" + blockedBiomes + ", unresolved=" + unresolvedOverworldBiomes + ")";
        }

        public String sampleBiomeString(int limit) {
            return sampleBiomes.stream()
                    .limit(limit)
                    .map(ResourceLocation::toString)
                    .collect(Collectors.joining(", "));
        }
    }

    /**
     * Mutable per-namespace counter used only inside analyze; one instance exists per modded
     * namespace seen.
     */
    private static final class NamespaceSummaryBuilder {
        private final String namespace;
        private int totalBiomes;
        private int overworldBiomes;
        private int oceanBiomes;
        private int riverBiomes;
        private int interiorBiomes;
        private int coastBiomes;
        private int blockedBiomes;
        private int unresolvedOverworldBiomes;
        private final List<ResourceLocation> sampleBiomes = new ArrayList<>();

        private NamespaceSummaryBuilder(String namespace) {
            this.namespace = namespace;
        }

        private void record(
                ResourceLocation location,
                boolean overworld,
                boolean ocean,
                boolean river,
                boolean interior,
                boolean coast,
                boolean blocked,
                boolean unresolvedOverworld) {
            totalBiomes++;
            // Keeps at most the first six ids in iteration order, so a namespace with ten biomes
            // stores six samples while totalBiomes reaches ten.
            if (sampleBiomes.size() < 6) {
                sampleBiomes.add(location);
            }
            if (overworld) {
                overworldBiomes++;
            }
            if (ocean) {
                oceanBiomes++;
            }
            if (river) {
                riverBiomes++;
            }
            if (interior) {
                interiorBiomes++;
            }
            if (coast) {
                coastBiomes++;
            }
            if (blocked) {
                blockedBiomes++;
            }
            if (unresolvedOverworld) {
                unresolvedOverworldBiomes++;
            }
        }

        private NamespaceSummary build() {
            return new NamespaceSummary(
                    namespace,
                    totalBiomes,
                    overworldBiomes,
                    oceanBiomes,
                    riverBiomes,
                    interiorBiomes,
                    coastBiomes,
                    blockedBiomes,
                    unresolvedOverworldBiomes,
                    sampleBiomes);
        }
    }
}
