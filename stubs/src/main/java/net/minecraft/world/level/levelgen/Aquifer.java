// Stand-in for Minecraft's Aquifer: only its fluid picker and fluid status.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    final class FluidStatus {
        final int fluidLevel;
        final BlockState fluidType;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.fluidLevel = fluidLevel;
            this.fluidType = fluidType;
        }

        /** The fluid at height y: the fluid below its level, air above. */
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : Blocks.AIR.m_49966_();
        }
    }
}
