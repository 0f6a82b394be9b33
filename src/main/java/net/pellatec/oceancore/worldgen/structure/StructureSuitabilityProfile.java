/*
 * Thresholds for judging whether a site can hold a structure. They set the sampling area and step,
 * the core radius, and the minimum dry fractions overall and in the core. They also cap the height
 * spread and set the required clearance above sea at the center.
 */
package net.pellatec.oceancore.worldgen.structure;

public record StructureSuitabilityProfile(
		int sampleRadius,
		int sampleStep,
		int coreRadius,
		double minDryRatio,
		double minCoreDryRatio,
		int maxHeightDelta,
		int minCenterClearanceAboveSea
) {
	public static StructureSuitabilityProfile generic() {
		return new StructureSuitabilityProfile(24, 8, 8, 0.68D, 0.89D, 16, 1);
	}

	public static StructureSuitabilityProfile village() {
		return new StructureSuitabilityProfile(40, 10, 12, 0.64D, 0.88D, 20, 1);
	}

	public static StructureSuitabilityProfile outpost() {
		return new StructureSuitabilityProfile(28, 7, 10, 0.72D, 0.94D, 18, 2);
	}

	public static StructureSuitabilityProfile mansion() {
		// Mansion samples the widest area, with the strictest dry ratios and clearance.
		return new StructureSuitabilityProfile(56, 14, 14, 0.80D, 0.96D, 14, 3);
	}

	public static StructureSuitabilityProfile temple() {
		return new StructureSuitabilityProfile(24, 8, 8, 0.76D, 0.94D, 14, 2);
	}
}
