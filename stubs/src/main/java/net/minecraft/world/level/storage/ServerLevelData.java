// Stand-in for Minecraft's ServerLevelData: the world's spawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public final class ServerLevelData {
    private BlockPos spawnPos = new BlockPos(0, 0, 0);

    /** setSpawn */
    public void m_7250_(BlockPos pos, float angle) {
        // The angle is dropped here. Minecraft stores it with the spawn position.
        this.spawnPos = pos;
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }
}
