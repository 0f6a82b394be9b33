// Stand-in for Minecraft's SectionPos: the block-to-section coordinate helper that the mod uses.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord: the 16-block section (chunk) coordinate holding a block coordinate */
    public static int m_123171_(int blockCoordinate) {
        return blockCoordinate >> 4;
    }
}
