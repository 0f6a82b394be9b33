// Stand-in for Minecraft's ServerLevelData: the world's spawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public final class ServerLevelData {
    private BlockPos spawnPos = new BlockPos(0, 0, 0);
    private float spawnAngle;

    /** setSpawn */
    public void m_7250_(BlockPos pos, float angle) {
        this.spawnPos = pos;
        this.spawnAngle = angle;
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    public float getSpawnAngle() {
        return spawnAngle;
    }
}
