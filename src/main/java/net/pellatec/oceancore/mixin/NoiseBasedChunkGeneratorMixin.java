/*
 * Makes noise-based generators using OceanCore noise settings run at the configured sea level.
 * After construction it hands the settings to OceanNoiseSettingsRuntime and, for matching
 * settings, swaps the generator's fluid-picker supplier; the sea-level getter is redirected too,
 * so water placement and the reported sea level agree.
 */
package net.pellatec.oceancore.mixin;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.pellatec.oceancore.worldgen.OceanNoiseSettingsRuntime;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseBasedChunkGenerator.class)
abstract class NoiseBasedChunkGeneratorMixin {
    @Shadow
    @Final
    private Holder<NoiseGeneratorSettings> f_64318_;

    @Shadow
    @Final
    @Mutable
    private Supplier<Aquifer.FluidPicker> f_188607_;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void oceancore$applyConfiguredSeaLevel(
            BiomeSource biomeSource,
            Holder<NoiseGeneratorSettings> settings,
            CallbackInfo ci
    ) {
        // Tracking runs before the check, so every generator's settings reach the runtime, not
        // only matching ones.
        OceanNoiseSettingsRuntime.trackOceanCoreSettings(settings);
        if (!OceanNoiseSettingsRuntime.usesOceanCoreSettings(settings)) {
            return;
        }

        // The sea level is read once and captured by the lambda, so this generator's fluid picker
        // keeps it, while the getSeaLevel hook calls configuredSeaLevel on every call.
        int configuredSeaLevel = OceanNoiseSettingsRuntime.configuredSeaLevel();
        // Suppliers.memoize defers building the picker until first use and then hands back the
        // same instance.
        this.f_188607_ = Suppliers.memoize(() -> OceanNoiseSettingsRuntime.createFluidPicker(
                settings.m_203334_().f_64441_(),
                configuredSeaLevel
        ));
        OceanNoiseSettingsRuntime.logSeaLevelOverrideApplied(configuredSeaLevel);
    }

    @Inject(method = "getSeaLevel", at = @At("HEAD"), cancellable = true)
    private void oceancore$overrideSeaLevel(CallbackInfoReturnable<Integer> cir) {
        // Generators with other settings fall through to the vanilla getter.
        if (OceanNoiseSettingsRuntime.usesOceanCoreSettings(this.f_64318_)) {
            cir.setReturnValue(OceanNoiseSettingsRuntime.configuredSeaLevel());
        }
    }
}
