/*
 * Defines the client config with a single flag that pre-selects the oceanic world type on the
 * Create World screen. The flag's value is mirrored into a volatile field that load and reload
 * events refresh, and callers read that field rather than the spec. Until the first event for this
 * spec arrives, the field reports true, matching the spec default.
 */
package net.pellatec.oceancore.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.pellatec.oceancore.OceanCoreConstants;

@Mod.EventBusSubscriber(modid = OceanCoreConstants.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class OceanCoreClientConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Live handle into the spec; it is read only in refreshValue.
     */
    private static final ForgeConfigSpec.BooleanValue DEFAULT_OCEANIC_WORLD_TYPE;

    public static final ForgeConfigSpec SPEC;

    /**
     * Volatile so a refresh from the config event thread is seen by UI code reading it on another
     * thread.
     */
    private static volatile boolean defaultOceanicWorldType;

    static {
        BUILDER.comment("Client-side display and UI settings.").push("worldCreation");

        DEFAULT_OCEANIC_WORLD_TYPE = BUILDER
            .comment(
                "When true, the Oceanic Islands world type is pre-selected when opening the Create World screen.",
                "Vanilla world types remain available and can still be selected by cycling through the list."
            )
            .define("defaultOceanicWorldType", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
        defaultOceanicWorldType = true;
    }

    private OceanCoreClientConfig() {
    }

    public static boolean defaultOceanicWorldType() {
        return defaultOceanicWorldType;
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading event) {
        refreshValue(event);
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading event) {
        refreshValue(event);
    }

    private static void refreshValue(final ModConfigEvent event) {
        // Config events on the mod bus also arrive for the common spec, so only events carrying
        // this class's SPEC update the field.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Unlike the common config, a reload here takes effect immediately.
        defaultOceanicWorldType = DEFAULT_OCEANIC_WORLD_TYPE.get();
    }
}
