/*
 * Immutable result of one island sample: the column's measurements and biome role plus, when land
 * was found, the anchor, centre, edges and inclusive widths. Without an anchor, anchorPos and
 * estimatedCenter are null and every edge equals the sample.
 */
package net.pellatec.oceancore.debug.report;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record IslandDebugSnapshot(
        BlockPos samplePos,
        int seaLevel,
        int oceanFloorHeight,
        int worldSurfaceHeight,
        int waterDepth,
        boolean dryLand,
        ResourceLocation biomeId,
        String biomeRole,
        BlockPos anchorPos,
        BlockPos estimatedCenter,
        int westEdgeX,
        int eastEdgeX,
        int northEdgeZ,
        int southEdgeZ,
        int widthX,
        int widthZ,
        boolean reachedScanLimit
) {
    public boolean hasIslandAnchor() {
        return this.anchorPos != null;
    }

    public boolean anchoredAtSample() {
        return this.samplePos.equals(this.anchorPos);
    }
}
