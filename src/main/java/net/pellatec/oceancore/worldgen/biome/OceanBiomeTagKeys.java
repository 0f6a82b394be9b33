/*
 * Defines the three biome tag keys that BiomeSelectionRules reads for allowed, blocked and coast
 * biomes, each created for the biome registry with an id from OceanCoreConstants.id.
 */
package net.pellatec.oceancore.worldgen.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.pellatec.oceancore.OceanCoreConstants;

public final class OceanBiomeTagKeys {
    public static final TagKey<Biome> ISLAND_ALLOWED = create("island_allowed");
    public static final TagKey<Biome> ISLAND_BLOCKED = create("island_blocked");
    public static final TagKey<Biome> ISLAND_COAST = create("island_coast");

    private OceanBiomeTagKeys() {
    }

    private static TagKey<Biome> create(String path) {
        return TagKey.m_203882_(Registries.f_256952_, OceanCoreConstants.id(path));
    }
}
