// Stand-in for Minecraft's NoiseGeneratorSettings: the 11 fields of a noise_settings file, in Minecraft's order.
// The surface rule and spawn target are kept as the data's JSON: nothing here applies them.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(
        NoiseSettings f_64439_,
        BlockState f_64440_,
        BlockState f_64441_,
        NoiseRouter f_209353_,
        JsonElement f_188871_,
        JsonElement f_224370_,
        int f_64444_,
        boolean f_64445_,
        boolean f_158533_,
        boolean m_209369_,
        boolean f_209354_) {
    // noiseSettings, defaultBlock, defaultFluid, noiseRouter, surfaceRule, spawnTarget, seaLevel,
    // disableMobGeneration, aquifersEnabled, oreVeinsEnabled, useLegacyRandomSource
}
