/*
 * Picks the suitability profile for a structure by matching vanilla ids. Only the minecraft
 * namespace is inspected. Villages match by prefix; outposts, mansions and four temple-like
 * structures match by exact path. Everything else, including every other namespace, falls back to
 * the generic profile.
 */
package net.pellatec.oceancore.worldgen.structure;

import net.minecraft.resources.ResourceLocation;

public final class StructureRuleSet {
	/**
	 * Built once and shared, since the profile records are immutable.
	 */
	private static final StructureSuitabilityProfile GENERIC = StructureSuitabilityProfile.generic();
	private static final StructureSuitabilityProfile VILLAGE = StructureSuitabilityProfile.village();
	private static final StructureSuitabilityProfile OUTPOST = StructureSuitabilityProfile.outpost();
	private static final StructureSuitabilityProfile MANSION = StructureSuitabilityProfile.mansion();
	private static final StructureSuitabilityProfile TEMPLE = StructureSuitabilityProfile.temple();

	private StructureRuleSet() {
	}

	public static StructureSuitabilityProfile profileFor(ResourceLocation structureId) {
		String namespace = structureId.m_135827_();
		String path = structureId.m_135815_();

		if ("minecraft".equals(namespace)) {
			// The prefix match covers every village variant, such as village_plains and
			// village_desert.
			if (path.startsWith("village_")) {
				return VILLAGE;
			}

			if ("pillager_outpost".equals(path)) {
				return OUTPOST;
			}

			if ("mansion".equals(path)) {
				return MANSION;
			}

			if ("desert_pyramid".equals(path)
					|| "jungle_pyramid".equals(path)
					|| "igloo".equals(path)
					|| "trail_ruins".equals(path)) {
				return TEMPLE;
			}
		}

		return GENERIC;
	}
}
