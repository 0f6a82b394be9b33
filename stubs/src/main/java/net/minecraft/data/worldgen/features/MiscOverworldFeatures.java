// Stand-in for Minecraft's MiscOverworldFeatures: the key of the bonus chest feature.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class MiscOverworldFeatures {
    /** BONUS_CHEST */
    public static final ResourceKey<ConfiguredFeature> f_195021_ = ResourceKey.m_135785_(Registries.f_256911_,
            new ResourceLocation("minecraft", "bonus_chest"));

    private MiscOverworldFeatures() {
    }
}
