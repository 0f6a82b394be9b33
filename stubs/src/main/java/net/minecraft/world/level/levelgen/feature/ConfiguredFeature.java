// Stand-in for Minecraft's ConfiguredFeature: only the bonus chest (type minecraft:bonus_chest), a chest put on the
// ground of the given column. Its loot, its torches and every other feature are left out.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfiguredFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfiguredFeature.class);

    /** place: false when the column's top block is not solid ground (water, say) */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        // Only the given column is used. Minecraft's bonus chest tries random columns across the
        // chunk.
        int x = pos.m_123341_();
        int z = pos.m_123343_();
        ChunkAccess chunk = level.m_6325_(SectionPos.m_123171_(x), SectionPos.m_123171_(z));
        int y = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        if (!chunk.m_8055_(new BlockPos(x, y - 1, z)).m_280555_()) {
            return false;
        }
        chunk.setBlockState(x & 15, y, z & 15, Blocks.CHEST.m_49966_());
        LOGGER.info("Placed bonus chest at {}, {}, {}", x, y, z);
        return true;
    }
}
