/*
 * Declares typed registry keys for the oceanic world preset, its noise settings and three density
 * functions, all namespaced under the mod id.
 */
package net.pellatec.oceancore.bootstrap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.pellatec.oceancore.OceanCoreConstants;

public final class OceanCoreResourceKeys {

    /**
     * The preset and noise settings keys share the id oceancore:oceanic, which is unambiguous
     * because each lives in a different registry.
     */
    public static final ResourceKey<WorldPreset> OCEANIC_WORLD_PRESET = create(Registries.f_256729_, "oceanic");
    public static final ResourceKey<NoiseGeneratorSettings> OCEANIC_NOISE_SETTINGS = create(
        Registries.f_256932_,
        "oceanic"
    );

    /**
     * Density function ids share the oceanic/ prefix, for example oceancore:oceanic/continents.
     */
    public static final ResourceKey<DensityFunction> OCEANIC_CONTINENTS = create(
        Registries.f_257040_,
        "oceanic/continents"
    );
    public static final ResourceKey<DensityFunction> OCEANIC_OCEAN_FLOOR_BIAS = create(
        Registries.f_257040_,
        "oceanic/ocean_floor_bias"
    );
    public static final ResourceKey<DensityFunction> OCEANIC_SHORELINE_VARIATION = create(
        Registries.f_257040_,
        "oceanic/shoreline_variation"
    );

    private OceanCoreResourceKeys() {
    }

    /**
     * The type bound ties the key's element type to the registry passed in, so a DensityFunction
     * key can only be made against a DensityFunction registry; the path becomes oceancore:<path>.
     */
    private static <T> ResourceKey<T> create(final ResourceKey<? extends Registry<T>> registryKey, final String path) {
        return ResourceKey.m_135785_(registryKey, OceanCoreConstants.id(path));
    }
}
