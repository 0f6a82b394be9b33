/*
 * Preselects the oceanic world preset on the world-creation screen once its constructor finishes,
 * but only when the client config enables it.
 */
package net.pellatec.oceancore.mixin;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.pellatec.oceancore.bootstrap.OceanCoreResourceKeys;
import net.pellatec.oceancore.config.OceanCoreClientConfig;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreateWorldScreen.class)
abstract class CreateWorldScreenMixin {
    @Shadow
    @Final
    private WorldCreationUiState f_267389_;

    /**
     * Running at TAIL means the constructor has already assigned the final UI state field read
     * below.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void oceancore$applyDefaultWorldType(CallbackInfo ci) {
        if (!OceanCoreClientConfig.defaultOceanicWorldType()) {
            return;
        }

        // Selects the first world type entry whose preset holder matches OCEANIC_WORLD_PRESET;
        // entries with a null holder are skipped, and if none matches the screen keeps its own
        // default.
        for (WorldCreationUiState.WorldTypeEntry entry : this.f_267389_.m_267815_()) {
            Holder<WorldPreset> holder = entry.f_267398_();
            if (holder != null && holder.m_203565_(OceanCoreResourceKeys.OCEANIC_WORLD_PRESET)) {
                this.f_267389_.m_267576_(entry);
                return;
            }
        }
    }
}
