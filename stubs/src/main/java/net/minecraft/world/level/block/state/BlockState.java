// Stand-in for Minecraft's BlockState: the default state of a block, without properties.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final boolean air;
    private final FluidState fluidState;

    public BlockState(Block block, boolean air, boolean fluid) {
        this.block = block;
        this.air = air;
        this.fluidState = new FluidState(!fluid);
    }

    /** isAir */
    public boolean m_60795_() {
        return air;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluidState;
    }

    /** solid: blocks motion (neither air nor fluid here) */
    public boolean m_280555_() {
        return !air && fluidState.m_76178_();
    }

    /** is(TagKey): no block of the stand-in belongs to a block tag */
    public boolean m_204336_(TagKey<Block> tag) {
        // Always false here; in Minecraft, logs and leaves match their tags.
        return false;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }
}
