// Stand-in for Minecraft's ServerChunkCache: the level's generator, its random state (made as Minecraft does, for a
// noise generator from its settings and the noise registry) and the chunks generated so far.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();

    public ServerChunkCache(ChunkGenerator generator, RegistryAccess registryAccess, long seed) {
        this.generator = generator;
        // Minecraft accepts any generator, using dummy noise settings for others; this stub
        // throws.
        if (!(generator instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            throw new IllegalArgumentException("The stand-in host generates noise-based levels only");
        }
        this.randomState = RandomState.m_255302_(noiseGenerator.m_224341_().m_203334_(), registryAccess.m_175515_(Registries.f_256865_), seed);
    }

    /** getGenerator */
    public ChunkGenerator m_8481_() {
        return generator;
    }

    /** randomState */
    public RandomState m_214994_() {
        return randomState;
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> generator.fillFromNoise(pos, randomState));
    }
}
