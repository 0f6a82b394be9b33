// Stand-in for Minecraft's Biomes: the keys of the vanilla biomes that the mod names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /** MUSHROOM_FIELDS */
    public static final ResourceKey<Biome> f_48215_ = create("mushroom_fields");
    /** DEEP_DARK */
    public static final ResourceKey<Biome> f_220594_ = create("deep_dark");
    /** STONY_SHORE */
    public static final ResourceKey<Biome> f_186760_ = create("stony_shore");

    private Biomes() {
    }

    public static ResourceKey<Biome> create(String path) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", path));
    }
}
