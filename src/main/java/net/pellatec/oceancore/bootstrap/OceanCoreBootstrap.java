/*
 * Forwards the mod event bus to worldgen initialization, the one startup step the mod constructor
 * calls here.
 */
package net.pellatec.oceancore.bootstrap;

import net.minecraftforge.eventbus.api.IEventBus;
import net.pellatec.oceancore.worldgen.OceanCoreWorldgen;

public final class OceanCoreBootstrap {

    private OceanCoreBootstrap() {
    }

    public static void initialize(final IEventBus modEventBus) {
        OceanCoreWorldgen.initialize(modEventBus);
    }
}
