// Stand-in for Minecraft's ServerLevel: the overworld of a seed, with its chunk source, registries and biomes.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseSettings;

public final class ServerLevel implements LevelHeightAccessor, WorldGenLevel {
    /** random */
    public final RandomSource f_46441_;
    private final RegistryAccess registryAccess;
    private final ServerChunkCache chunkSource;
    private final NoiseSettings noiseSettings;

    public ServerLevel(long seed, ChunkGenerator generator, RegistryAccess registryAccess) {
        // Seeded with the world seed, so anything drawn from it, such as the bonus chest, repeats
        // for a seed; Minecraft's level random is not made from the world seed.
        this.f_46441_ = new RandomSource(seed);
        this.registryAccess = registryAccess;
        this.chunkSource = new ServerChunkCache(generator, registryAccess, seed);
        this.noiseSettings = ((NoiseBasedChunkGenerator) generator).m_224341_().m_203334_().f_64439_();
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        // The block coordinates go straight to getNoiseBiome. In Minecraft that method takes
        // quarter coordinates, and getBiome goes through the biome manager's fuzzy zoom instead.
        return chunkSource.m_8481_().getBiomeSource().getNoiseBiome(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                chunkSource.m_214994_().sampler());
    }

    /** getChunk */
    @Override
    public ChunkAccess m_6325_(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    @Override
    public int m_141937_() {
        return noiseSettings.minY();
    }

    @Override
    public int getHeight() {
        return noiseSettings.height();
    }
}
