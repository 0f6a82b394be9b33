/*
 * Immutable outcome of a spawn-island search: whether land was found, the spawn position, the
 * radius reached and the number of height samples taken.
 */
package net.pellatec.oceancore.worldgen.spawn;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public record SpawnIslandResult(boolean found, @Nullable BlockPos spawnPos, int searchRadiusUsed, int maxSearchRadius, int samplesChecked) {
	public static SpawnIslandResult success(BlockPos pos, int radiusUsed, int maxRadius, int samples) {
		return new SpawnIslandResult(true, pos, radiusUsed, maxRadius, samples);
	}

	public static SpawnIslandResult notFound(int maxRadius, int samples) {
		// No position here, and the full max radius counts as used, since giving up means every
		// phase ran.
		return new SpawnIslandResult(false, null, maxRadius, maxRadius, samples);
	}
}
