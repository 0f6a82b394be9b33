/*
 * Lets StructureSuitabilityService veto structure placement at two points of
 * findValidGenerationPoint: before vanilla searches, and after it has chosen a stub. A veto in
 * either case makes the method return an empty Optional, which means no structure starts there.
 */
package net.pellatec.oceancore.mixin;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.pellatec.oceancore.worldgen.structure.StructureSuitabilityService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Structure.class)
abstract class StructureGenerationMixin {
    @Inject(method = "findValidGenerationPoint", at = @At("HEAD"), cancellable = true)
    private void oceancore$rejectOpenOceanLandStructures(
            Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir
    ) {
        // Rejecting at HEAD skips vanilla's own search; setting the return value cancels the
        // method.
        if (!StructureSuitabilityService.shouldContinueGeneration((Structure) (Object) this, context)) {
            cir.setReturnValue(Optional.empty());
        }
    }

    @Inject(method = "findValidGenerationPoint", at = @At("RETURN"), cancellable = true)
    private void oceancore$filterUnsuitableLandStructures(
            Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir
    ) {
        Optional<Structure.GenerationStub> stub = cir.getReturnValue();
        // An empty result has nothing to filter.
        if (stub.isEmpty()) {
            return;
        }

        // Only found stubs reach shouldAllow, which can judge the chosen stub as well as the
        // context.
        if (!StructureSuitabilityService.shouldAllow((Structure) (Object) this, context, stub.get())) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
