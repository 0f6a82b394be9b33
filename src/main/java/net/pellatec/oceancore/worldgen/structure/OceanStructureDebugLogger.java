/*
 * Logs structures rejected by suitability checks or blocked by tag, and only when debug logging is
 * on. A shared map counts events per structure and reason. Each key is logged at most five times,
 * so repeated rejections during generation cannot flood the log. Counts are never reset.
 */
package net.pellatec.oceancore.worldgen.structure;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

public final class OceanStructureDebugLogger {
	private static final int MAX_REJECTION_LOGS_PER_REASON = 5;
	/**
	 * Keyed by structure id plus reason. ConcurrentHashMap with AtomicInteger keeps counts exact
	 * under concurrent calls.
	 */
	private static final ConcurrentHashMap<String, AtomicInteger> REJECTION_COUNTS = new ConcurrentHashMap<>();

	private OceanStructureDebugLogger() {
	}

	public static void logRejection(ResourceLocation structureId, StructureSuitabilityResult result) {
		if (!OceanCoreCommonConfig.debugLogging()) {
			return;
		}

		String bucket = structureId + ":" + result.reason();
		// Counting continues past the cap: the sixth event for a key returns 6 and is skipped, as
		// is every later one.
		int count = REJECTION_COUNTS.computeIfAbsent(bucket, ignored -> new AtomicInteger()).incrementAndGet();
		if (count > MAX_REJECTION_LOGS_PER_REASON) {
			return;
		}

		OceanCoreConstants.LOGGER.info(
				"Structure suitability rejected {}: reason={}, dry={}/{}, coreDry={}/{}, heightDelta={}, centerY={}",
				structureId,
				result.reason(),
				result.drySampleCount(),
				result.sampleCount(),
				result.coreDrySampleCount(),
				result.coreSampleCount(),
				result.heightDelta(),
				result.centerHeight()
		);
	}

	public static void logBlocked(ResourceLocation structureId) {
		if (!OceanCoreCommonConfig.debugLogging()) {
			return;
		}

		// A fixed blocked suffix gives blocked events their own five-line budget per structure.
		String bucket = structureId + ":blocked";
		int count = REJECTION_COUNTS.computeIfAbsent(bucket, ignored -> new AtomicInteger()).incrementAndGet();
		if (count > MAX_REJECTION_LOGS_PER_REASON) {
			return;
		}

		OceanCoreConstants.LOGGER.info("Structure suitability blocked {} via oceancore:land_structure_blocked", structureId);
	}
}
