// Stand-in for Minecraft's Heightmap: only its types.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /**
         * Minecraft also has MOTION_BLOCKING types; this stub does not.
         */
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR;

        /** OCEAN_FLOOR types stop at solid blocks only; WORLD_SURFACE types at fluids too. */
        public boolean stopsAtFluid() {
            return this == WORLD_SURFACE_WG || this == WORLD_SURFACE;
        }
    }
}
