// Stand-in for Minecraft's NoiseRouter: the 15 density functions of a noise generator, in Minecraft's order.
package net.minecraft.world.level.levelgen;

public record NoiseRouter(
        DensityFunction f_209378_,
        DensityFunction f_209379_,
        DensityFunction f_209380_,
        DensityFunction f_209381_,
        DensityFunction f_209384_,
        DensityFunction f_224392_,
        DensityFunction f_209386_,
        DensityFunction f_209387_,
        DensityFunction f_209388_,
        DensityFunction f_209389_,
        DensityFunction f_209390_,
        DensityFunction f_209391_,
        DensityFunction f_209392_,
        DensityFunction f_209393_,
        DensityFunction f_209394_) {
    // barrierNoise, fluidLevelFloodednessNoise, fluidLevelSpreadNoise, lavaNoise, temperature, vegetation,
    // continents, erosion, depth, ridges, initialDensityWithoutJaggedness, finalDensity, veinToggle, veinRidged, veinGap
}
