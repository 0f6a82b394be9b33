/*
 * Declares the mod's two structure tag keys, allowed and blocked, in the structure registry under
 * the mod namespace. StructureSelectionRules reads these tags to build the filter sets.
 */
package net.pellatec.oceancore.worldgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.pellatec.oceancore.OceanCoreConstants;

public final class OceanStructureTagKeys {
	public static final TagKey<Structure> LAND_STRUCTURE_ALLOWED = create("land_structure_allowed");
	public static final TagKey<Structure> LAND_STRUCTURE_BLOCKED = create("land_structure_blocked");

	private OceanStructureTagKeys() {
	}

	private static TagKey<Structure> create(String path) {
		return TagKey.m_203882_(Registries.f_256944_, OceanCoreConstants.id(path));
	}
}
