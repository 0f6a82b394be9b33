/*
 * Builds an IslandDebugSnapshot for one column by asking the chunk generator for worldgen
 * heightmap heights rather than reading placed blocks. sample first measures the column and tags
 * its biome. If its ocean-floor height reaches sea level, the column itself is the anchor;
 * otherwise an outward ring search picks the closest dry column. From that anchor it walks west,
 * east, north and south in coarse steps until it meets water, refines each crossing block by
 * block, and averages opposite edges into an estimated centre. One HeightContext carries
 * generator, level and random state through every height query.
 */
package net.pellatec.oceancore.debug.report;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.pellatec.oceancore.worldgen.biome.BiomeFilterSet;
import net.pellatec.oceancore.worldgen.biome.OceanBiomeCompatibility;

public final class IslandDebugSampler {
    /**
     * The ring search tests radii 16, 32, up to 256, so at most 16 rings of 8 points each, 128
     * height queries.
     */
    private static final int MAX_NEAREST_LAND_SEARCH = 256;
    private static final int NEAREST_LAND_STEP = 16;
    /**
     * Each edge scan probes every 8 blocks up to 512 blocks from the anchor, at most 64 coarse
     * probes per direction before it reports the scan limit.
     */
    private static final int MAX_ISLAND_SCAN = 512;
    private static final int ISLAND_SCAN_STEP = 8;
    /**
     * Four axis directions and four diagonals; a diagonal point sits radius blocks along both
     * axes, so it lies farther from the origin than an axis point of the same ring.
     */
    private static final int[][] RING_DIRECTIONS = new int[][]{
            {1, 0},
            {-1, 0},
            {0, 1},
            {0, -1},
            {1, 1},
            {1, -1},
            {-1, 1},
            {-1, -1}
    };

    private IslandDebugSampler() {
    }

    /**
     * The y of samplePos feeds only the biome lookup and the anchoredAtSample comparison; every
     * height query uses just its horizontal coordinates.
     */
    public static IslandDebugSnapshot sample(ServerLevel level, BlockPos samplePos) {
        HeightContext heights = createHeightContext(level);
        int seaLevel = heights.seaLevel();
        int oceanFloorHeight = heights.oceanFloorHeight(samplePos.m_123341_(), samplePos.m_123343_());
        int worldSurfaceHeight = heights.worldSurfaceHeight(samplePos.m_123341_(), samplePos.m_123343_());
        // Clamped at zero so the depth is never negative; e.g. surface 63 and floor 50 give 13.
        int waterDepth = Math.max(0, worldSurfaceHeight - oceanFloorHeight);
        // With sea level 63, a floor of 63 counts as dry and 62 as water; the ring search and edge
        // scans use the same test.
        boolean dryLand = oceanFloorHeight >= seaLevel;
        ResourceLocation biomeId = resolveBiomeId(level, samplePos);
        String biomeRole = resolveBiomeRole(biomeId);

        // A dry sample anchors at its own column with the floor height as y, so anchoredAtSample
        // is true only if samplePos already had that y.
        BlockPos anchorPos = dryLand
                ? new BlockPos(samplePos.m_123341_(), oceanFloorHeight, samplePos.m_123343_())
                : findNearestDryAnchor(heights, samplePos);
        // No dry land was found: the column values are kept, anchor and centre are null, all four
        // edges collapse onto the sample and both widths are 0; forcing dryLand false matches,
        // since a dry sample always has an anchor.
        if (anchorPos == null) {
            return new IslandDebugSnapshot(
                    samplePos,
                    seaLevel,
                    oceanFloorHeight,
                    worldSurfaceHeight,
                    waterDepth,
                    false,
                    biomeId,
                    biomeRole,
                    null,
                    null,
                    samplePos.m_123341_(),
                    samplePos.m_123341_(),
                    samplePos.m_123343_(),
                    samplePos.m_123343_(),
                    0,
                    0,
                    false
            );
        }

        // Scans start from the anchor, not the sample, so an island found nearby is measured even
        // when the sample itself is in water.
        ScanResult west = scanEdge(heights, anchorPos, -1, 0);
        ScanResult east = scanEdge(heights, anchorPos, 1, 0);
        ScanResult north = scanEdge(heights, anchorPos, 0, -1);
        ScanResult south = scanEdge(heights, anchorPos, 0, 1);

        // The sum is halved as a double so the fraction survives until Mth.m_14107_ turns it back
        // into an int; e.g. west 100 and east 131 give 115.5.
        int estimatedCenterX = Mth.m_14107_((west.edgeCoordinate() + east.edgeCoordinate()) / 2.0D);
        int estimatedCenterZ = Mth.m_14107_((north.edgeCoordinate() + south.edgeCoordinate()) / 2.0D);
        // The centre column is not tested for dryness, so for an irregular island its height can
        // be below sea level.
        int centerHeight = heights.oceanFloorHeight(estimatedCenterX, estimatedCenterZ);

        // Widths count both edge columns: edges 100 and 131 give 32. The limit flag is set if any
        // one direction ran out of range, so that width is only a lower bound.
        return new IslandDebugSnapshot(
                samplePos,
                seaLevel,
                oceanFloorHeight,
                worldSurfaceHeight,
                waterDepth,
                dryLand,
                biomeId,
                biomeRole,
                anchorPos,
                new BlockPos(estimatedCenterX, centerHeight, estimatedCenterZ),
                west.edgeCoordinate(),
                east.edgeCoordinate(),
                north.edgeCoordinate(),
                south.edgeCoordinate(),
                east.edgeCoordinate() - west.edgeCoordinate() + 1,
                south.edgeCoordinate() - north.edgeCoordinate() + 1,
                west.reachedScanLimit() || east.reachedScanLimit() || north.reachedScanLimit() || south.reachedScanLimit()
        );
    }

    /**
     * Only the eight probe points of each ring are tested, so land lying between probes is not
     * seen. Within a ring the dry probe with the smallest squared distance to (x, height, z) wins,
     * and that distance includes the difference in y. The search stops at the first ring holding
     * any dry probe and returns null after all 16 rings fail.
     */
    private static BlockPos findNearestDryAnchor(HeightContext heights, BlockPos origin) {
        BlockPos nearest = null;
        double nearestDistanceSquared = Double.MAX_VALUE;

        for (int radius = NEAREST_LAND_STEP; radius <= MAX_NEAREST_LAND_SEARCH; radius += NEAREST_LAND_STEP) {
            for (int[] direction : RING_DIRECTIONS) {
                int x = origin.m_123341_() + direction[0] * radius;
                int z = origin.m_123343_() + direction[1] * radius;
                int height = heights.oceanFloorHeight(x, z);
                // Water probes are skipped; a probe exactly at sea level counts as dry.
                if (height < heights.seaLevel()) {
                    continue;
                }

                double distanceSquared = origin.m_203202_(x, height, z);
                if (distanceSquared < nearestDistanceSquared) {
                    nearestDistanceSquared = distanceSquared;
                    nearest = new BlockPos(x, height, z);
                }
            }
            // Returning at the first successful ring means a farther ring is never examined, even
            // if it held a closer point in y.
            if (nearest != null) {
                return nearest;
            }
        }
        return null;
    }

    /**
     * Exactly one of stepX, stepZ is non-zero; the tracked coordinate is x when stepping along x
     * and z otherwise. E.g. anchor x 100 stepping east: probe 108 is dry and 116 is water, so
     * refineEdge checks 101 to 116 one by one and might return 112.
     */
    private static ScanResult scanEdge(HeightContext heights, BlockPos anchor, int stepX, int stepZ) {
        int seaLevel = heights.seaLevel();
        int previousDryCoordinate = stepX != 0 ? anchor.m_123341_() : anchor.m_123343_();

        for (int distance = ISLAND_SCAN_STEP; distance <= MAX_ISLAND_SCAN; distance += ISLAND_SCAN_STEP) {
            int x = anchor.m_123341_() + stepX * distance;
            int z = anchor.m_123343_() + stepZ * distance;
            if (heights.oceanFloorHeight(x, z) < seaLevel) {
                // The gap handed over runs from the last dry probe (distance - 8) to the water
                // probe at distance.
                int refined = refineEdge(heights, anchor, previousDryCoordinate, stepX, stepZ, distance - ISLAND_SCAN_STEP, distance);
                return new ScanResult(refined, false);
            }
            previousDryCoordinate = stepX != 0 ? x : z;
        }

        // Every probe out to 512 stayed dry, so the edge is the last probe and is flagged because
        // the real shore lies farther out.
        return new ScanResult(previousDryCoordinate, true);
    }

    /**
     * Walks one block at a time from minDistance + 1 to maxDistance and returns the coordinate of
     * the last dry column before the first water one; if the first step is already water, the
     * coarse pass's previous dry coordinate is kept. scanEdge always passes a minDistance of at
     * least 0.
     */
    private static int refineEdge(
            HeightContext heights,
            BlockPos anchor,
            int previousDryCoordinate,
            int stepX,
            int stepZ,
            int minDistance,
            int maxDistance
    ) {
        int refinedCoordinate = previousDryCoordinate;
        for (int distance = Math.max(0, minDistance) + 1; distance <= maxDistance; distance++) {
            int x = anchor.m_123341_() + stepX * distance;
            int z = anchor.m_123343_() + stepZ * distance;
            if (heights.oceanFloorHeight(x, z) < heights.seaLevel()) {
                break;
            }
            refinedCoordinate = stepX != 0 ? x : z;
        }
        return refinedCoordinate;
    }

    /**
     * An unregistered biome throws instead of producing a snapshot with a null id.
     */
    private static ResourceLocation resolveBiomeId(ServerLevel level, BlockPos pos) {
        Registry<Biome> biomeRegistry = level.m_9598_().m_175515_(Registries.f_256952_);
        ResourceLocation biomeId = biomeRegistry.m_7981_(level.m_204166_(pos).m_203334_());
        if (biomeId == null) {
            throw new IllegalStateException("Missing biome id for biome at " + pos);
        }
        return biomeId;
    }

    /**
     * Sets are checked in the order interior, coast, blocked, so an id listed in several takes the
     * first matching role. The filter set is fetched on each call, so the role follows whatever
     * latestFilterSet returns at that moment.
     */
    private static String resolveBiomeRole(ResourceLocation biomeId) {
        BiomeFilterSet filterSet = OceanBiomeCompatibility.latestFilterSet();
        if (filterSet.interiorBiomes().contains(biomeId)) {
            return "interior";
        }
        if (filterSet.coastBiomes().contains(biomeId)) {
            return "coast";
        }
        if (filterSet.blockedBiomes().contains(biomeId)) {
            return "blocked";
        }
        return "unclassified";
    }

    private static HeightContext createHeightContext(ServerLevel level) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        return new HeightContext(generator, level, randomState);
    }

    /**
     * Heights come from the generator for the worldgen (_WG) heightmap types, so each query
     * depends only on position, level and random state. The world surface type counts water and
     * the ocean floor type does not, which is the difference waterDepth measures.
     */
    private record HeightContext(ChunkGenerator generator, ServerLevel level, RandomState randomState) {
        private int seaLevel() {
            return this.generator.m_6337_();
        }

        private int oceanFloorHeight(int x, int z) {
            return this.generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, this.level, this.randomState);
        }

        private int worldSurfaceHeight(int x, int z) {
            return this.generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, this.level, this.randomState);
        }
    }

    /**
     * edgeCoordinate is an x for west and east scans and a z for north and south; reachedScanLimit
     * marks a scan that found no water within 512 blocks.
     */
    private record ScanResult(int edgeCoordinate, boolean reachedScanLimit) {
    }
}
