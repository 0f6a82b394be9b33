package net.pellatec.oceancore.test.validation;

import net.minecraft.core.BlockPos;

/**
 * Immutable result of one TerrainRegressionChecks scan, with ratio helpers that return 0.0 instead
 * of dividing by zero.
 */
public record TerrainRegressionReport(
    BlockPos center,
    int radiusChunks,
    int seaLevel,
    int chunkCount,
    int columnCount,
    int dryColumnCount,
    int floodedColumnCount,
    int blockedDryColumnCount,
    int underwaterAirColumns,
    int stackedDryColumns,
    int caveAirColumns,
    int caveAirBlocks,
    int maxDrySurfaceY,
    BlockPos maxDrySurfacePos
) {
    public double dryRatio() {
        return columnCount == 0 ? 0.0D : (double) dryColumnCount / columnCount;
    }

    public double blockedDryRatio() {
        return dryColumnCount == 0 ? 0.0D : (double) blockedDryColumnCount / dryColumnCount;
    }

    /**
     * Returns Integer.MIN_VALUE when no column was dry; a surface at 75 with sea level 63 gives
     * 12.
     */
    public int maxDryRiseAboveSeaLevel() {
        return maxDrySurfacePos == null ? Integer.MIN_VALUE : maxDrySurfaceY - seaLevel;
    }
}
