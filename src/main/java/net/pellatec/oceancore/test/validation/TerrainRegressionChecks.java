/*
 * Walks every block column in a square of chunks around a position and condenses them into a
 * TerrainRegressionReport. Each column is classed as dry or flooded by the highest dry-surface
 * block. Dry columns are further checked for blocked biomes, cave air below the surface, and a
 * tall non-dry gap beneath the surface. Flooded columns are checked for air between the ocean
 * floor and sea level. A single mutable cursor is shared by all the helpers, and each one
 * repositions it before every read.
 */
package net.pellatec.oceancore.test.validation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.pellatec.oceancore.worldgen.biome.BiomeFilterSet;
import net.pellatec.oceancore.worldgen.biome.OceanBiomeCompatibility;

/**
 * Scans the terrain columns around a position and summarizes them in a {@link TerrainRegressionReport}.
 */
public final class TerrainRegressionChecks {
    /**
     * Callers pick the radius; scanArea clamps it to 0..MAX_RADIUS_CHUNKS, so 6 means 13×13 chunks
     * at most.
     */
    public static final int DEFAULT_RADIUS_CHUNKS = 2;
    public static final int MAX_RADIUS_CHUNKS = 6;

    /**
     * Cave counting starts this many blocks below the dry surface, so air just under the surface
     * block is ignored.
     */
    private static final int CAVE_SCAN_SURFACE_OFFSET = 4;
    /**
     * Minimum count of non-dry blocks between two dry blocks in one column for the column to count
     * as stacked.
     */
    private static final int STACKED_DRY_GAP_THRESHOLD = 10;

    private TerrainRegressionChecks() {
    }

    /**
     * Negative radii clamp to 0, which scans only the center's chunk (256 columns).
     */
    public static TerrainRegressionReport scanArea(ServerLevel level, BlockPos center, int radiusChunks) {
        int clampedRadius = Mth.m_14045_(radiusChunks, 0, MAX_RADIUS_CHUNKS);
        int seaLevel = level.m_7726_().m_8481_().m_6337_();
        int centerChunkX = SectionPos.m_123171_(center.m_123341_());
        int centerChunkZ = SectionPos.m_123171_(center.m_123343_());

        // Radius 2 gives 5×5 = 25 chunks and 6400 columns; columnCount is also tallied in the
        // loop.
        int chunkCount = (clampedRadius * 2 + 1) * (clampedRadius * 2 + 1);
        int columnCount = 0;
        int dryColumns = 0;
        int floodedColumns = 0;
        int blockedDryColumns = 0;
        int underwaterAirColumns = 0;
        int stackedDryColumns = 0;
        int caveAirColumns = 0;
        int caveAirBlocks = 0;
        // These keep their sentinel values (MIN_VALUE and null) when no column is dry;
        // TerrainRegressionReport relies on the null position.
        int maxDrySurfaceY = Integer.MIN_VALUE;
        BlockPos maxDrySurfacePos = null;

        int minY = level.m_141937_();
        Registry<Biome> biomeRegistry = level.m_9598_().m_175515_(Registries.f_256952_);
        // The filter set is fetched once per scan, so all columns are judged against the same
        // blocked list.
        BiomeFilterSet filterSet = OceanBiomeCompatibility.latestFilterSet();

        // One cursor is reused for every read in the scan, so its position carries no meaning
        // between helper calls.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int chunkX = centerChunkX - clampedRadius; chunkX <= centerChunkX + clampedRadius; chunkX++) {
            for (int chunkZ = centerChunkZ - clampedRadius; chunkZ <= centerChunkZ + clampedRadius; chunkZ++) {
                ChunkAccess chunk = level.m_6325_(chunkX, chunkZ);
                ChunkPos chunkPos = chunk.m_7697_();

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        columnCount++;

                        int worldX = chunkPos.m_45604_() + localX;
                        int worldZ = chunkPos.m_45605_() + localZ;
                        ColumnSnapshot column = scanColumn(level, chunk, cursor, worldX, worldZ, localX, localZ, minY, seaLevel);

                        // A column without any dry block gets Integer.MIN_VALUE, so it always
                        // falls into the flooded branch.
                        if (column.drySurfaceY() >= seaLevel) {
                            dryColumns++;
                            if (column.drySurfaceY() > maxDrySurfaceY) {
                                maxDrySurfaceY = column.drySurfaceY();
                                maxDrySurfacePos = new BlockPos(worldX, column.drySurfaceY(), worldZ);
                            }

                            // The biome is sampled at the dry surface block itself, not at the
                            // world-surface height.
                            cursor.m_122178_(worldX, column.drySurfaceY(), worldZ);
                            Holder<Biome> biomeHolder = level.m_204166_(cursor);
                            if (isBlockedBiome(biomeRegistry, filterSet, biomeHolder)) {
                                blockedDryColumns++;
                            }

                            if (column.caveAirBlocks() > 0) {
                                caveAirColumns++;
                                caveAirBlocks += column.caveAirBlocks();
                            }

                            if (column.hasStackedDryGap()) {
                                stackedDryColumns++;
                            }
                        } else {
                            floodedColumns++;
                            if (column.hasUnderwaterAir()) {
                                underwaterAirColumns++;
                            }
                        }
                    }
                }
            }
        }

        return new TerrainRegressionReport(
            center,
            clampedRadius,
            seaLevel,
            chunkCount,
            columnCount,
            dryColumns,
            floodedColumns,
            blockedDryColumns,
            underwaterAirColumns,
            stackedDryColumns,
            caveAirColumns,
            caveAirBlocks,
            maxDrySurfaceY,
            maxDrySurfacePos
        );
    }

    /**
     * Both heightmaps are read from the chunk at local coordinates, while block reads use world
     * coordinates through the cursor.
     */
    private static ColumnSnapshot scanColumn(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int localX, int localZ, int minY, int seaLevel) {
        int worldSurfaceY = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, localX, localZ);
        int oceanFloorY = chunk.m_5885_(Heightmap.Types.OCEAN_FLOOR, localX, localZ);
        int drySurfaceY = findDrySurfaceY(level, chunk, cursor, worldX, worldZ, worldSurfaceY, minY);

        boolean underwaterAir = false;
        int caveAirBlocks = 0;
        boolean stackedDryGap = false;
        // Only dry columns pay for the full-depth cave scan. A column whose dry block lies below
        // sea level but whose ocean floor is at or above sea level gets neither check.
        if (drySurfaceY >= seaLevel) {
            caveAirBlocks = countCaveAir(level, chunk, cursor, worldX, worldZ, drySurfaceY, minY);
            stackedDryGap = hasStackedDryGap(level, chunk, cursor, worldX, worldZ, drySurfaceY, seaLevel);
        } else if (oceanFloorY < seaLevel) {
            // Capping at seaLevel - 1 limits the scan to blocks below sea level even where the
            // world surface is higher.
            underwaterAir = hasUnderwaterAir(level, chunk, cursor, worldX, worldZ, oceanFloorY, Math.min(worldSurfaceY, seaLevel - 1));
        }

        return new ColumnSnapshot(drySurfaceY, underwaterAir, caveAirBlocks, stackedDryGap);
    }

    /**
     * Scans down from the world-surface heightmap and returns the first block passing
     * isDrySurfaceBlock, or Integer.MIN_VALUE if none exists down to minY.
     */
    private static int findDrySurfaceY(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int startY, int minY) {
        for (int y = startY; y >= minY; y--) {
            cursor.m_122178_(worldX, y, worldZ);
            BlockState state = chunk.m_8055_(cursor);
            if (isDrySurfaceBlock(state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks from topWaterY down to just above oceanFloorY and stops at the first state where
     * m_60795_ holds. Floor 40 and top 62 test y = 62 down to 41.
     */
    private static boolean hasUnderwaterAir(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int oceanFloorY, int topWaterY) {
        if (topWaterY <= oceanFloorY) {
            return false;
        }

        for (int y = topWaterY; y > oceanFloorY; y--) {
            cursor.m_122178_(worldX, y, worldZ);
            BlockState state = chunk.m_8055_(cursor);
            if (state.m_60795_()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts every matching block down to minY, not one contiguous pocket. With a surface at 80, y
     * = 76 and below are tested.
     */
    private static int countCaveAir(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int drySurfaceY, int minY) {
        int caveAirBlocks = 0;
        int startY = drySurfaceY - CAVE_SCAN_SURFACE_OFFSET;
        for (int y = startY; y >= minY; y--) {
            cursor.m_122178_(worldX, y, worldZ);
            BlockState state = chunk.m_8055_(cursor);
            if (state.m_60713_(Blocks.f_50627_)) {
                caveAirBlocks++;
            }
        }
        return caveAirBlocks;
    }

    /**
     * Counts non-dry blocks downward until the next dry block. With a surface at 90 and the next
     * dry block at 79, y 89..80 give a gap of 10, which meets the threshold. Reaching seaLevel
     * without finding a dry block returns false.
     */
    private static boolean hasStackedDryGap(ServerLevel level, ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int worldX, int worldZ, int drySurfaceY, int seaLevel) {
        int gap = 0;
        for (int y = drySurfaceY - 1; y >= seaLevel; y--) {
            cursor.m_122178_(worldX, y, worldZ);
            BlockState state = chunk.m_8055_(cursor);
            if (isDrySurfaceBlock(state)) {
                return gap >= STACKED_DRY_GAP_THRESHOLD;
            }

            gap++;
        }

        return false;
    }

    /**
     * A holder without a resource key is never counted as blocked.
     */
    private static boolean isBlockedBiome(Registry<Biome> biomeRegistry, BiomeFilterSet filterSet, Holder<Biome> biomeHolder) {
        return biomeHolder.m_203543_()
            .map(key -> filterSet.blockedBiomes().contains(key.m_135782_()))
            .orElse(false);
    }

    /**
     * The same predicate both finds the surface and ends the stacked-gap scan, so changing it
     * shifts both measurements.
     */
    private static boolean isDrySurfaceBlock(BlockState state) {
        return !state.m_60795_()
            && state.m_60819_().m_76178_()
            && state.m_280555_()
            && !state.m_204336_(BlockTags.f_13035_)
            && !state.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Per-column result; caveAirBlocks and hasStackedDryGap are only computed for dry columns, and
     * hasUnderwaterAir only for flooded ones.
     */
    private record ColumnSnapshot(
        int drySurfaceY,
        boolean hasUnderwaterAir,
        int caveAirBlocks,
        boolean hasStackedDryGap
    ) {
    }
}
