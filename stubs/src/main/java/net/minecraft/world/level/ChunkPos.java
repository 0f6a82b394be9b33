// Stand-in for Minecraft's ChunkPos: a 16 x 16 column of the world.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    /** getMinBlockX */
    public int m_45604_() {
        return x << 4;
    }

    /** getMinBlockZ */
    public int m_45605_() {
        return z << 4;
    }
}
