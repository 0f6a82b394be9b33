// Stand-in for Minecraft's WorldGenLevel: the level that a feature is placed in, by its chunks.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public interface WorldGenLevel {
    /** getChunk */
    ChunkAccess m_6325_(int chunkX, int chunkZ);
}
