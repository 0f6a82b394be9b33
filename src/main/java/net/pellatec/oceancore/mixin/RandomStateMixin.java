/*
 * Intercepts RandomState creation so settings the runtime marks for rewriting are swapped for
 * configured settings before the random state is built. If configureSettings hands back the same
 * instance, vanilla creation proceeds untouched. Otherwise it returns a random state built from
 * the new settings, with the applying flag set around that call and cleared afterwards.
 */
package net.pellatec.oceancore.mixin;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.pellatec.oceancore.worldgen.OceanNoiseSettingsRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RandomState.class)
abstract class RandomStateMixin {
    @Inject(
            method = "create(Lnet/minecraft/world/level/levelgen/NoiseGeneratorSettings;Lnet/minecraft/core/HolderGetter;J)Lnet/minecraft/world/level/levelgen/RandomState;",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void oceancore$applyConfiguredNoiseSettings(
            NoiseGeneratorSettings settings,
            HolderGetter<NormalNoise.NoiseParameters> noises,
            long seed,
            CallbackInfoReturnable<RandomState> cir
    ) {
        if (!OceanNoiseSettingsRuntime.shouldRewriteRandomState(settings)) {
            return;
        }

        NoiseGeneratorSettings configuredSettings = OceanNoiseSettingsRuntime.configureSettings(settings, noises);
        // An identical instance means there is nothing to override, so vanilla handles it.
        if (configuredSettings == settings) {
            return;
        }

        OceanNoiseSettingsRuntime.markApplyingRandomStateOverrides();
        // finally clears the flag even when creation throws, so later calls are not left in
        // override mode.
        try {
            OceanNoiseSettingsRuntime.logTerrainRuntimeOverrides();
            // Setting a return value cancels the vanilla body, so the original settings are never
            // used for this call.
            cir.setReturnValue(RandomState.m_255302_(configuredSettings, noises, seed));
        } finally {
            OceanNoiseSettingsRuntime.clearApplyingRandomStateOverrides();
        }
    }
}
