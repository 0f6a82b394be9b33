// Stand-in for Minecraft's ChunkGenerator: sea level, column heights and chunk generation from a biome source.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** getSeaLevel */
    public abstract int m_6337_();

    /** getBaseHeight */
    public abstract int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /**
     * Builds and returns a new chunk at once; Minecraft's fillFromNoise fills a chunk it is given
     * and returns a future.
     */
    public abstract ChunkAccess fillFromNoise(ChunkPos pos, RandomState randomState);
}
