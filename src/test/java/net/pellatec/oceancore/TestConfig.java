package net.pellatec.oceancore;

import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

/** Sets common config values (by dotted path) in memory and loads them as Forge would after reading the file. */
public final class TestConfig {
    private TestConfig() {
    }

    @SuppressWarnings("unchecked")
    public static void load(Map<String, Object> values) {
        for (ForgeConfigSpec.ConfigValue<?> value : OceanCoreCommonConfig.SPEC.getValues()) {
            Object configured = values.get(String.join(".", value.getPath()));
            ((ForgeConfigSpec.ConfigValue<Object>) value).set(configured != null ? configured : value.getDefault());
        }
        OceanCoreCommonConfig.onLoad(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, OceanCoreCommonConfig.SPEC, "oceancore")));
    }
}
