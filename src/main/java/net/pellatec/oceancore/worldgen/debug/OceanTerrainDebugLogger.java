/*
 * Reads the bundled datapack JSON for the oceanic density functions, noise settings and world
 * preset from the classpath, pulls numbers and flags out of fixed positions in those trees, and
 * packs them into one snapshot record. Each public entry point builds a fresh snapshot through
 * loadSnapshot on every call; one logs a warning for each compatibility guard that fails, the
 * other logs the extracted values as three info lines. A missing resource, malformed JSON, a
 * reshaped tree or a short spline ends as an exception that the entry point catches and reports as
 * a single warning. Only constants are shared between calls.
 */
package net.pellatec.oceancore.worldgen.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.worldgen.state.OceanNoiseSettingsProfile;

/**
 * Diagnostics that summarise the wired oceanic terrain decisions and guard the
 * compatibility-sensitive overworld hooks, read from the bundled datapack JSON resources.
 */
public final class OceanTerrainDebugLogger {
    /**
     * Paths start with a slash, so Class.getResourceAsStream resolves them from the classpath root
     * rather than relative to this class's package.
     */
    private static final String BASE_ISLAND_FIELD_PATH =
            "/data/oceancore/worldgen/density_function/oceanic/base_island_field.json";
    private static final String CONTINENTS_PATH =
            "/data/oceancore/worldgen/density_function/oceanic/continents.json";
    private static final String OCEAN_FLOOR_BIAS_PATH =
            "/data/oceancore/worldgen/density_function/oceanic/ocean_floor_bias.json";
    private static final String SHORELINE_VARIATION_PATH =
            "/data/oceancore/worldgen/density_function/oceanic/shoreline_variation.json";
    private static final String NOISE_SETTINGS_PATH =
            "/data/oceancore/worldgen/noise_settings/oceanic.json";
    private static final String WORLD_PRESET_PATH =
            "/data/oceancore/worldgen/world_preset/oceanic.json";

    /**
     * These ids are matched as plain substrings of the raw noise settings text, and all five must
     * appear; an id found anywhere in that file counts, whatever JSON key holds it.
     */
    private static final List<String> REQUIRED_CAVE_REFERENCES =
            List.of(
                    "minecraft:overworld/caves/entrances",
                    "minecraft:overworld/caves/spaghetti_2d",
                    "minecraft:overworld/caves/spaghetti_roughness_function",
                    "minecraft:overworld/caves/pillars",
                    "minecraft:overworld/caves/noodle");

    private OceanTerrainDebugLogger() {}

    /**
     * The four guards are checked independently, so one call can log several warnings. If the
     * snapshot cannot be built, no guard is evaluated and only the single failure warning below is
     * logged.
     */
    public static void logInvariantWarnings(OceanNoiseSettingsProfile profile) {
        try {
            TerrainDebugSnapshot snapshot = loadSnapshot(profile);
            if (!snapshot.caveRoutingUsesVanillaOverworld()) {
                OceanCoreConstants.LOGGER.warn(
                        "OceanCore cave routing guard failed. Expected vanilla overworld cave"
                                + " functions to remain wired into {}.",
                        profile.noiseSettingsId());
            }

            if (!snapshot.vanillaOverworldBiomeSource()) {
                OceanCoreConstants.LOGGER.warn(
                        "OceanCore biome-source guard failed. Expected {} to keep the"
                                + " minecraft:overworld multi-noise preset.",
                        profile.worldPresetId());
            }

            if (!snapshot.worldPresetUsesOceanNoiseSettings()) {
                OceanCoreConstants.LOGGER.warn(
                        "OceanCore world preset guard failed. Expected {} to point its overworld"
                                + " generator at {}.",
                        profile.worldPresetId(), profile.noiseSettingsId());
            }

            if (!snapshot.surfaceRulePresent()) {
                OceanCoreConstants.LOGGER.warn(
                        "OceanCore surface-rule guard failed. Expected {} to keep a surface_rule"
                                + " definition for biome-driven surfaces.",
                        profile.noiseSettingsId());
            }
        } catch (IOException | RuntimeException exception) {
            // Only the exception message is logged, not the stack trace.
            OceanCoreConstants.LOGGER.warn(
                    "OceanCore could not verify terrain invariants for {}: {}",
                    profile.noiseSettingsId(), exception.getMessage());
        }
    }

    /**
     * The snapshot is fully built before anything is logged, so a call logs either all three info
     * lines or only the failure warning. Numbers go through format, and the bands print through
     * TransitionBand.toString.
     */
    public static void logTerrainDecisions(OceanNoiseSettingsProfile profile) {
        try {
            TerrainDebugSnapshot snapshot = loadSnapshot(profile);
            OceanCoreConstants.LOGGER.info(
                    "Terrain debug: islandBaseline={}, macroAmp={}, secondaryAmp={}, sizeAmp={},"
                            + " shorelineAmp={}",
                    format(snapshot.islandBaseline()),
                    format(snapshot.macroAmplitude()),
                    format(snapshot.secondaryAmplitude()),
                    format(snapshot.sizeAmplitude()),
                    format(snapshot.shorelineAmplitude()));
            OceanCoreConstants.LOGGER.info(
                    "Terrain debug: coastRamp={}, landRamp={}, landEntry={}, maxContinentalness={}",
                    snapshot.coastBand(),
                    snapshot.landBand(),
                    format(snapshot.landEntryLocation()),
                    format(snapshot.maxContinentalness()));
            // With a deepest bias of -0.5, a shallow bias of -0.1 and a cutoff of 0.2, this prints
            // "oceanFloorBias=-0.500..-0.100 cutoff=0.200".
            OceanCoreConstants.LOGGER.info(
                    "Terrain debug: oceanFloorBias={}..{} cutoff={}, aquifers={},"
                            + " caveRouting=vanilla-overworld({}), biomeSource=vanilla-overworld({}),"
                            + " surfaceRulePresent={}",
                    format(snapshot.deepestOceanBias()),
                    format(snapshot.shallowOceanBias()),
                    format(snapshot.oceanBiasCutoff()),
                    snapshot.aquifersEnabled(),
                    snapshot.caveRoutingUsesVanillaOverworld(),
                    snapshot.vanillaOverworldBiomeSource(),
                    snapshot.surfaceRulePresent());
        } catch (IOException | RuntimeException exception) {
            OceanCoreConstants.LOGGER.warn(
                    "OceanCore could not log terrain decisions for {}: {}",
                    profile.noiseSettingsId(), exception.getMessage());
        }
    }

    /**
     * Navigation is purely positional, so it depends on the exact nesting and point order of each
     * JSON file. A reshaped path throws IllegalStateException, a short spline throws
     * IndexOutOfBoundsException, and a missing leaf key makes get return null, so the chained
     * getAs call throws NullPointerException. Callers catch all of these. The noise settings file
     * is read twice: once parsed and once as text.
     */
    private static TerrainDebugSnapshot loadSnapshot(OceanNoiseSettingsProfile profile) throws IOException {
        JsonObject baseIslandField = readObject(BASE_ISLAND_FIELD_PATH);
        JsonObject continents = readObject(CONTINENTS_PATH);
        JsonObject shorelineVariation = readObject(SHORELINE_VARIATION_PATH);
        JsonObject oceanFloorBias = readObject(OCEAN_FLOOR_BIAS_PATH);
        JsonObject noiseSettings = readObject(NOISE_SETTINGS_PATH);
        JsonObject worldPreset = readObject(WORLD_PRESET_PATH);

        // The island field's argument1 is the baseline and its argument2 holds the branches: the
        // macro branch sits under argument1, while the secondary and size branches sit side by
        // side under argument2.
        JsonObject islandField = nestedObject(baseIslandField, "argument", "argument");
        JsonObject islandBranches = nestedObject(islandField, "argument2");
        JsonObject macroBranch = nestedObject(islandBranches, "argument1");
        JsonObject secondaryAdd = nestedObject(islandBranches, "argument2");
        JsonObject secondaryBranch = nestedObject(secondaryAdd, "argument1");
        JsonObject sizeBranch = nestedObject(secondaryAdd, "argument2");

        // The continents spline needs at least nine points, because indices 6, 7 and 8 are read
        // directly.
        JsonArray continentPoints =
                nestedArray(continents, "argument", "argument", "spline", "points");
        // The ocean floor bias spline needs at least seven points: index 0 gives the deepest
        // value, index 5 the shallow value and index 6 the cutoff location.
        JsonArray oceanBiasPoints =
                nestedArray(oceanFloorBias, "argument1", "spline", "points");
        // "minecraft:overworld" is a single key that contains a colon, not two path segments.
        JsonObject overworldGenerator = nestedObject(worldPreset, "dimensions", "minecraft:overworld", "generator");
        JsonObject overworldBiomeSource = nestedObject(overworldGenerator, "biome_source");

        // Continent spline points 6..7 and 7..8 span the coast and land ramps.
        TransitionBand coastBand =
                new TransitionBand(continentPoints.get(6).getAsJsonObject(), continentPoints.get(7).getAsJsonObject());
        TransitionBand landBand =
                new TransitionBand(continentPoints.get(7).getAsJsonObject(), continentPoints.get(8).getAsJsonObject());

        // Each amplitude is the argument1 constant of its branch; a value that is not numeric
        // throws a RuntimeException that the callers catch.
        double islandBaseline = islandField.get("argument1").getAsDouble();
        double macroAmplitude = macroBranch.get("argument1").getAsDouble();
        double secondaryAmplitude = secondaryBranch.get("argument1").getAsDouble();
        double sizeAmplitude = sizeBranch.get("argument1").getAsDouble();
        double shorelineAmplitude = shorelineVariation.get("argument1").getAsDouble();

        double deepestOceanBias = oceanBiasPoints.get(0).getAsJsonObject().get("value").getAsDouble();
        double shallowOceanBias = oceanBiasPoints.get(5).getAsJsonObject().get("value").getAsDouble();
        double oceanBiasCutoff = oceanBiasPoints.get(6).getAsJsonObject().get("location").getAsDouble();
        double landEntryLocation = continentPoints.get(8).getAsJsonObject().get("location").getAsDouble();
        // Reads the value of the last spline point; with exactly nine points this is the same
        // point as landEntryLocation.
        double maxContinentalness = continentPoints.get(continentPoints.size() - 1).getAsJsonObject().get("value").getAsDouble();

        // Raw text is used so that cave references nested at any depth are found without walking
        // the density function tree.
        String noiseSettingsText = readText(NOISE_SETTINGS_PATH);
        boolean caveRoutingUsesVanillaOverworld =
                REQUIRED_CAVE_REFERENCES.stream().allMatch(noiseSettingsText::contains);
        // The key is required: if it is missing, get returns null and the call fails instead of
        // yielding false.
        boolean aquifersEnabled = noiseSettings.get("aquifers_enabled").getAsBoolean();
        // The has check turns a missing surface_rule into false rather than an exception, and a
        // present key that is not an object also yields false.
        boolean surfaceRulePresent =
                noiseSettings.has("surface_rule") && noiseSettings.get("surface_rule").isJsonObject();
        // Because && short-circuits, preset is read only when type matches. A source of another
        // type without a preset therefore yields false, but a multi-noise source without a preset
        // throws from readString.
        boolean vanillaOverworldBiomeSource =
                "minecraft:multi_noise".equals(readString(overworldBiomeSource, "type"))
                        && "minecraft:overworld".equals(readString(overworldBiomeSource, "preset"));
        // Compares against a literal id; profile.noiseSettingsId() is used only in the warning
        // text.
        boolean worldPresetUsesOceanNoiseSettings =
                "oceancore:oceanic".equals(readString(overworldGenerator, "settings"));

        return new TerrainDebugSnapshot(
                profile.seaLevel(),
                islandBaseline,
                macroAmplitude,
                secondaryAmplitude,
                sizeAmplitude,
                shorelineAmplitude,
                coastBand,
                landBand,
                landEntryLocation,
                maxContinentalness,
                deepestOceanBias,
                shallowOceanBias,
                oceanBiasCutoff,
                aquifersEnabled,
                caveRoutingUsesVanillaOverworld,
                vanillaOverworldBiomeSource,
                worldPresetUsesOceanNoiseSettings,
                surfaceRulePresent);
    }

    /**
     * Decodes the stream as UTF-8 and parses the whole resource; malformed JSON throws Gson's
     * unchecked syntax exception. Try-with-resources closes the reader and the stream even when
     * parsing or the object check fails.
     */
    private static JsonObject readObject(String resourcePath) throws IOException {
        try (InputStream stream = openResource(resourcePath);
                Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                throw new IllegalStateException(resourcePath + " did not parse to a JSON object");
            }
            return element.getAsJsonObject();
        }
    }

    /**
     * Reads the whole resource into memory as UTF-8 and closes the stream afterwards.
     */
    private static String readText(String resourcePath) throws IOException {
        try (InputStream stream = openResource(resourcePath)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Each segment, including the last, must name an object. The error reports the full dotted
     * path, not the segment that failed, and an empty path returns root unchanged.
     */
    private static JsonObject nestedObject(JsonObject root, String... path) {
        JsonObject current = root;
        for (String segment : path) {
            if (!current.has(segment) || !current.get(segment).isJsonObject()) {
                throw new IllegalStateException("Expected object path " + String.join(".", path));
            }
            current = current.getAsJsonObject(segment);
        }
        return current;
    }

    /**
     * Every segment but the last must name an object, and the last must name an array. For
     * example, argument1, spline, points walks into argument1, then spline, and returns its points
     * array.
     */
    private static JsonArray nestedArray(JsonObject root, String... path) {
        JsonObject current = root;
        for (int i = 0; i < path.length - 1; i++) {
            String segment = path[i];
            if (!current.has(segment) || !current.get(segment).isJsonObject()) {
                throw new IllegalStateException("Expected object path " + String.join(".", path));
            }
            current = current.getAsJsonObject(segment);
        }

        String leaf = path[path.length - 1];
        if (current.has(leaf) && current.get(leaf).isJsonArray()) {
            return current.getAsJsonArray(leaf);
        }
        throw new IllegalStateException("Expected array path " + String.join(".", path));
    }

    /**
     * Accepts any JSON primitive, so a number or boolean comes back as its string form and then
     * simply fails the equality checks in loadSnapshot.
     */
    private static String readString(JsonObject object, String key) {
        if (object.has(key) && object.get(key).isJsonPrimitive()) {
            return object.get(key).getAsString();
        }
        throw new IllegalStateException("Expected string field " + key);
    }

    /**
     * A null result becomes an IllegalStateException, so the try-with-resources blocks never
     * receive a null stream.
     */
    private static InputStream openResource(String resourcePath) {
        InputStream stream = OceanTerrainDebugLogger.class.getResourceAsStream(resourcePath);
        if (stream == null) {
            throw new IllegalStateException("Missing classpath resource " + resourcePath);
        }
        return stream;
    }

    /**
     * Locale.ROOT keeps "." as the decimal separator whatever the default locale is; for example,
     * 1.23456 prints as "1.235" and 0.5 as "0.500".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Holds the location and value of two adjacent spline points. toString renders start (0.3,
     * -0.1) and end (0.45, 0.2) as "0.300->-0.100 .. 0.450->0.200", and the {} placeholders in the
     * info log use this form.
     */
    private record TransitionBand(double startLocation, double startValue, double endLocation, double endValue) {
        /**
         * Both point objects must carry location and value keys; a missing key makes get return
         * null and throws.
         */
        private TransitionBand(JsonObject start, JsonObject end) {
            this(
                    start.get("location").getAsDouble(),
                    start.get("value").getAsDouble(),
                    end.get("location").getAsDouble(),
                    end.get("value").getAsDouble());
        }

        @Override
        public String toString() {
            return format(this.startLocation) + "->" + format(this.startValue) + " .. "
                    + format(this.endLocation) + "->" + format(this.endValue);
        }
    }

    /**
     * An immutable carrier built fresh on every entry-point call, so values are never cached
     * between a guard check and a decision log.
     */
    private record TerrainDebugSnapshot(
            int seaLevel,
            double islandBaseline,
            double macroAmplitude,
            double secondaryAmplitude,
            double sizeAmplitude,
            double shorelineAmplitude,
            TransitionBand coastBand,
            TransitionBand landBand,
            double landEntryLocation,
            double maxContinentalness,
            double deepestOceanBias,
            double shallowOceanBias,
            double oceanBiasCutoff,
            boolean aquifersEnabled,
            boolean caveRoutingUsesVanillaOverworld,
            boolean vanillaOverworldBiomeSource,
            boolean worldPresetUsesOceanNoiseSettings,
            boolean surfaceRulePresent) {}
}
