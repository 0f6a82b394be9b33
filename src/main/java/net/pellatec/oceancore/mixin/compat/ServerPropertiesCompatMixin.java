/*
 * Records the server's `level-type` value with BCLibCompat at the end of the
 * DedicatedServerProperties constructor, and rewrites that value in the passed Properties when
 * BCLibCompat reports OceanCore as intended but not explicit. At the start of createDimensions it
 * uses the same BCLibCompat flags to replace the vanilla result with the oceanic world preset's
 * dimensions. If the preset is absent, the vanilla computation runs unchanged.
 */
package net.pellatec.oceancore.mixin.compat;

import java.util.Optional;
import java.util.Properties;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.dedicated.DedicatedServerProperties;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.bootstrap.OceanCoreResourceKeys;
import net.pellatec.oceancore.compat.BCLibCompat;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DedicatedServerProperties.class)
abstract class ServerPropertiesCompatMixin {

    /**
     * Runs after the constructor body has finished, so the rewrite below only affects later reads
     * of this Properties object.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void oceancore$captureOriginalLevelType(Properties properties, CallbackInfo ci) {
        // The empty-string default means captureLevelType receives "" rather than null when the
        // key is missing.
        String levelType = properties.getProperty("level-type", "");
        BCLibCompat.captureLevelType(levelType);

        // Update the in-memory level-type when OceanCore is intended but not explicitly requested.
        if (BCLibCompat.isOceanCoreIntended() && !BCLibCompat.isOceanCoreExplicit()) {
            properties.setProperty("level-type", "oceancore:oceanic");
            OceanCoreConstants.LOGGER.info(
                    "OceanCore: updating level-type in server.properties from '{}' to 'oceancore:oceanic'",
                    levelType
            );
        }
    }

    /**
     * Because the callback is cancellable, setReturnValue stops vanilla createDimensions from
     * running; returning without setting a value lets vanilla proceed.
     */
    @Inject(method = "createDimensions", at = @At("HEAD"), cancellable = true)
    private void oceancore$restoreOceanCoreDimensions(RegistryAccess registryAccess, CallbackInfoReturnable<WorldDimensions> cir) {
        if (!BCLibCompat.isOceanCoreIntended()) {
            return;
        }

        // Replace the vanilla result with the dimensions of the oceanic world preset.
        Registry<WorldPreset> presetRegistry = registryAccess.m_175515_(Registries.f_256729_);
        // An empty Optional leads to the warning branch, and the world keeps its vanilla
        // dimensions.
        Optional<Holder.Reference<WorldPreset>> preset = presetRegistry.m_203636_(
                OceanCoreResourceKeys.OCEANIC_WORLD_PRESET
        );

        if (preset.isPresent()) {
            cir.setReturnValue(preset.get().m_203334_().m_247748_());
            // The reason only feeds the log line, and the checks are ordered by priority. With
            // forceOceanicWorldType on and an explicit level-type, the message cites the force
            // option.
            String reason;
            if (OceanCoreCommonConfig.forceOceanicWorldType()) {
                reason = "forceOceanicWorldType is enabled";
            } else if (BCLibCompat.isOceanCoreExplicit()) {
                reason = "level-type explicitly set to oceancore:oceanic";
            } else {
                reason = "defaultOceanicWorldType is enabled and level-type is default";
            }
            OceanCoreConstants.LOGGER.info("OceanCore: using oceanic world preset for new world ({})", reason);
        } else {
            OceanCoreConstants.LOGGER.warn("OceanCore compatibility: oceanic preset not found in registry, cannot restore");
        }
    }

}
