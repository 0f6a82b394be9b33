// Stand-in for Minecraft's ChunkAccess: a generated 16 x 16 column of block states with heightmaps made from them.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ChunkAccess {
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final BlockState[] states;

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.states = new BlockState[16 * 16 * height];
    }

    private int index(int localX, int y, int localZ) {
        return ((localX & 15) * 16 + (localZ & 15)) * height + (y - minY);
    }

    public void setBlockState(int localX, int y, int localZ, BlockState state) {
        states[index(localX, y, localZ)] = state;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        // Outside the height range this gives plain air, where Minecraft's proto chunks give void
        // air.
        BlockState state = y < minY || y >= minY + height ? null : states[index(pos.m_123341_(), y, pos.m_123343_())];
        return state == null ? Blocks.AIR.m_49966_() : state;
    }

    /** getHeight: one above the highest block that the heightmap type counts, or the minimum y */
    public int m_5885_(Heightmap.Types type, int localX, int localZ) {
        for (int y = minY + height - 1; y >= minY; y--) {
            BlockState state = states[index(localX, y, localZ)];
            if (state != null && (state.m_280555_() || type.stopsAtFluid() && !state.m_60795_())) {
                return y + 1;
            }
        }
        return minY;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }
}
