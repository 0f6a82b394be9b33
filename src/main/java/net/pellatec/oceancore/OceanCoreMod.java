/*
 * Acts as the mod's entry point. On construction it hands the mod event bus to worldgen bootstrap,
 * registers the common and client config specs, and listens for common setup. During common setup
 * it queues a worldgen summary log.
 */
package net.pellatec.oceancore;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.pellatec.oceancore.bootstrap.OceanCoreBootstrap;
import net.pellatec.oceancore.config.OceanCoreClientConfig;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.worldgen.OceanCoreWorldgen;

@Mod(OceanCoreConstants.MOD_ID)
public final class OceanCoreMod {

    public OceanCoreMod() {
        final IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Bootstrap receives the bus before the listener below is added, so worldgen registration
        // is wired first during construction.
        OceanCoreBootstrap.initialize(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, OceanCoreCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, OceanCoreClientConfig.SPEC);
        modEventBus.addListener(this::onCommonSetup);
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the summary to the main thread after the parallel setup phase,
        // instead of running it on a loader worker thread.
        event.enqueueWork(OceanCoreWorldgen::logBootstrapSummary);
    }
}
