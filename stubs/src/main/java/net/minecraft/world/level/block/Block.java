// Stand-in for Minecraft's Block: an id and whether it is air, a fluid or a solid.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final BlockState defaultBlockState;

    public Block(ResourceLocation id, boolean air, boolean fluid) {
        this.id = id;
        this.defaultBlockState = new BlockState(this, air, fluid);
    }

    public ResourceLocation id() {
        return id;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultBlockState;
    }
}
