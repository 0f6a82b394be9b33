/*
 * Finds the dry column nearest the origin by asking the chunk generator for seabed heights. The
 * origin is tried first. Then square rings are scanned every 64 blocks out to 1024, or to
 * maxRadius if that is smaller. Coarser rings every 384 blocks cover the rest. A column is dry
 * when its height is at or above sea level, and the spawn goes one block above it. One shared
 * counter tallies every sample across all phases and is returned in the result.
 */
package net.pellatec.oceancore.worldgen.spawn;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public final class SpawnIslandSearch {
	private static final int FINE_STEP = 64;
	private static final int FINE_RADIUS = 1024;
	private static final int COARSE_STEP = 384;

	private SpawnIslandSearch() {
	}

	public static SpawnIslandResult findSpawnIsland(ServerLevel level, int maxRadius) {
		ChunkGenerator generator = level.m_7726_().m_8481_();
		RandomState randomState = level.m_7726_().m_214994_();
		int seaLevel = generator.m_6337_();
		// Single-element array so the sample count can be shared and updated across helper calls
		int[] samplesChecked = {0};

		// OCEAN_FLOOR_WG does not count water, so a sea column reports its floor, which lies below
		// sea level.
		int originHeight = generator.m_223235_(0, 0, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
		samplesChecked[0]++;
		if (originHeight >= seaLevel) {
			return SpawnIslandResult.success(new BlockPos(0, originHeight + 1, 0), 0, maxRadius, samplesChecked[0]);
		}

		// The fine phase is capped by maxRadius. For example, maxRadius 500 gives fine rings at
		// 64, 128 and so on up to 448, and no coarse phase.
		int fineRadius = Math.min(FINE_RADIUS, maxRadius);
		SpawnIslandResult found = scanRings(generator, level, randomState, seaLevel, FINE_STEP, FINE_STEP, fineRadius, maxRadius, samplesChecked);
		if (found != null) {
			return found;
		}

		if (maxRadius > fineRadius) {
			// Coarse rings start one coarse step past the fine limit. With maxRadius 2000 they sit
			// at 1408 and 1792, and the loop stops because 2176 exceeds 2000.
			found = scanRings(generator, level, randomState, seaLevel, COARSE_STEP, fineRadius + COARSE_STEP, maxRadius, maxRadius, samplesChecked);
			if (found != null) {
				return found;
			}
		}

		return SpawnIslandResult.notFound(maxRadius, samplesChecked[0]);
	}

	// Samples the perimeter of growing squares around the origin and returns the closest dry point of the first ring that has one
	private static SpawnIslandResult scanRings(ChunkGenerator generator, ServerLevel level, RandomState randomState, int seaLevel, int step, int startDistance, int endDistance, int maxRadius, int[] samplesChecked) {
		// A ring at distance 64 with step 64 samples x at -64, 0 and 64 on the top and bottom
		// rows, then z = 0 on each side: 8 samples with no corner taken twice.
		for (int distance = startDistance; distance <= endDistance; distance += step) {
			Candidate candidate = new Candidate();

			for (int x = -distance; x <= distance; x += step) {
				sample(generator, level, randomState, seaLevel, x, -distance, samplesChecked, candidate);
				sample(generator, level, randomState, seaLevel, x, distance, samplesChecked, candidate);
			}

			for (int z = -distance + step; z <= distance - step; z += step) {
				sample(generator, level, randomState, seaLevel, -distance, z, samplesChecked, candidate);
				sample(generator, level, randomState, seaLevel, distance, z, samplesChecked, candidate);
			}

			// The whole ring is sampled before returning, so the nearest dry point by true
			// distance wins within the ring, not the first one sampled.
			if (candidate.pos != null) {
				return SpawnIslandResult.success(candidate.pos, distance, maxRadius, samplesChecked[0]);
			}
		}

		return null;
	}

	private static void sample(ChunkGenerator generator, ServerLevel level, RandomState randomState, int seaLevel, int x, int z, int[] samplesChecked, Candidate candidate) {
		int height = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
		samplesChecked[0]++;
		if (height >= seaLevel) {
			candidate.offer(x, height + 1, z);
		}
	}

	/**
	 * Tracks the dry sample closest to the origin by squared distance. Ties keep the earlier
	 * sample, since only a strictly smaller value replaces it.
	 */
	private static final class Candidate {
		private BlockPos pos;
		/**
		 * Starts at MAX_VALUE so the first offer is always accepted. pos stays null if no dry
		 * sample arrives.
		 */
		private double distanceSquared = Double.MAX_VALUE;

		private void offer(int x, int y, int z) {
			// Squared in double so large coordinates cannot overflow int.
			double d = (double) x * x + (double) z * z;
			if (d < this.distanceSquared) {
				this.distanceSquared = d;
				this.pos = new BlockPos(x, y, z);
			}
		}
	}
}
