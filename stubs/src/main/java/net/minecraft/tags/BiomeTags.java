// Stand-in for Minecraft's BiomeTags: the vanilla biome tags that the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /** IS_OVERWORLD */
    public static final TagKey<Biome> f_215817_ = create("is_overworld");
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207603_ = create("is_ocean");
    /** IS_BEACH */
    public static final TagKey<Biome> f_207604_ = create("is_beach");
    /** IS_RIVER */
    public static final TagKey<Biome> f_207605_ = create("is_river");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String path) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", path));
    }
}
