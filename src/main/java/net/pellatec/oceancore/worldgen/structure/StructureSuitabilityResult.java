/*
 * Outcome of a suitability check. It carries the verdict and reason, plus the raw counts and
 * heights behind them, so rejections can be logged.
 */
package net.pellatec.oceancore.worldgen.structure;

public record StructureSuitabilityResult(
		boolean suitable,
		String reason,
		int sampleCount,
		int drySampleCount,
		int coreSampleCount,
		int coreDrySampleCount,
		int heightDelta,
		int centerHeight
) {
	public static StructureSuitabilityResult pass(int sampleCount, int drySampleCount, int coreSampleCount, int coreDrySampleCount, int heightDelta, int centerHeight) {
		// Passing results always carry the reason "pass".
		return new StructureSuitabilityResult(true, "pass", sampleCount, drySampleCount, coreSampleCount, coreDrySampleCount, heightDelta, centerHeight);
	}

	/**
	 * The caller's reason also forms part of the debug logger's rate-limit key.
	 */
	public static StructureSuitabilityResult fail(String reason, int sampleCount, int drySampleCount, int coreSampleCount, int coreDrySampleCount, int heightDelta, int centerHeight) {
		return new StructureSuitabilityResult(false, reason, sampleCount, drySampleCount, coreSampleCount, coreDrySampleCount, heightDelta, centerHeight);
	}
}
