/*
 * Sets every config value field of OceanCoreCommonConfig by reflection, from the map keyed by
 * field name or else from the field's default. It then fires a COMMON Loading event through
 * onLoad, as Forge would. Because every value is reset on each call, one test's settings do not
 * carry into the next.
 */
package net.pellatec.oceancore;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;

/** Sets the common config's values (by the name of their field; the rest to defaults) and loads them as Forge does. */
public final class TestConfig {
    private TestConfig() {
    }

    @SuppressWarnings("unchecked")
    public static void load(Map<String, Object> values) {
        try {
            for (Field field : OceanCoreCommonConfig.class.getDeclaredFields()) {
                // Fields that are not config values are skipped.
                if (ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ForgeConfigSpec.ConfigValue<Object> value = (ForgeConfigSpec.ConfigValue<Object>) field.get(null);
                    // Map keys that name no config value field are ignored.
                    value.set(values.getOrDefault(field.getName(), value.getDefault()));
                }
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
        // Fired only after every value is set, so onLoad sees the complete configuration.
        OceanCoreCommonConfig.onLoad(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, OceanCoreCommonConfig.SPEC, "oceancore")));
    }
}
