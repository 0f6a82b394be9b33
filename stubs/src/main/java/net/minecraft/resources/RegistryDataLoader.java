// Stand-in for Minecraft's RegistryDataLoader (with its tag loading): reads the worldgen registries and their tags
// from every data pack root ("data/" directory or jar) on the class path into one RegistryAccess. The host's own
// root (the vanilla placeholders) loads first, the others after it in class path order, as packs stack in Minecraft.
package net.minecraft.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RegistryDataLoader {
    private static final List<String> ROUTER_FIELDS = List.of("barrier", "fluid_level_floodedness", "fluid_level_spread", "lava",
            "temperature", "vegetation", "continents", "erosion", "depth", "ridges", "initial_density_without_jaggedness",
            "final_density", "vein_toggle", "vein_ridged", "vein_gap");

    /** file path under data/ → contents, of every root; later roots replace earlier files of the same path */
    private final Map<String, List<JsonElement>> files = new TreeMap<>();
    private final List<String> errors = new ArrayList<>();
    private final Registry<NormalNoise.NoiseParameters> noises = new Registry<>(Registries.f_256865_);
    private final Registry<DensityFunction> densityFunctions = new Registry<>(Registries.f_257040_);
    private final Registry<NoiseGeneratorSettings> noiseSettings = new Registry<>(Registries.f_256932_);
    private final Registry<WorldPreset> worldPresets = new Registry<>(Registries.f_256729_);
    private final Registry<Biome> biomes = new Registry<>(Registries.f_256952_);
    private final Registry<Structure> structures = new Registry<>(Registries.f_256944_);
    private final Registry<ConfiguredFeature> configuredFeatures = new Registry<>(Registries.f_256911_);

    private RegistryDataLoader() {
    }

    /** Loads the worldgen registries and tags of every data pack on the class path; throws on any load error. */
    public static RegistryAccess load() {
        RegistryDataLoader loader = new RegistryDataLoader();
        try {
            loader.readRoots();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read data packs: " + exception, exception);
        }
        return loader.build();
    }

    private void readRoots() throws IOException {
        ClassLoader classLoader = RegistryDataLoader.class.getClassLoader();
        String host = String.valueOf(RegistryDataLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        List<URL> roots = Collections.list(classLoader.getResources("data"));
        roots.sort((a, b) -> Boolean.compare(!a.getPath().contains(host), !b.getPath().contains(host)));
        for (URL root : roots) {
            if ("file".equals(root.getProtocol())) {
                Path dir = Paths.get(java.net.URI.create(root.toString()));
                try (Stream<Path> walk = Files.walk(dir)) {
                    for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        try (InputStream in = Files.newInputStream(file)) {
                            addFile(dir.relativize(file).toString().replace('\\', '/'), in);
                        }
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith("data/") && entry.getName().endsWith(".json")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                addFile(entry.getName().substring(5), in);
                            }
                        }
                    }
                }
            }
        }
    }

    private void addFile(String path, InputStream in) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            files.computeIfAbsent(path, key -> new ArrayList<>()).add(JsonParser.parseReader(reader));
        } catch (IOException | RuntimeException exception) {
            errors.add("Couldn't parse data file " + path + ": " + exception.getMessage());
        }
    }

    private RegistryAccess build() {
        loadEntries(noises, "noise", json -> {
            JsonObject object = json.getAsJsonObject();
            List<Double> amplitudes = new ArrayList<>();
            object.getAsJsonArray("amplitudes").forEach(amplitude -> amplitudes.add(amplitude.getAsDouble()));
            return new NormalNoise.NoiseParameters(object.get("firstOctave").getAsInt(), List.copyOf(amplitudes));
        });
        loadEntries(densityFunctions, "density_function", json -> densityFunction(json));
        loadEntries(noiseSettings, "noise_settings", json -> noiseSettings(json.getAsJsonObject()));
        loadEntries(worldPresets, "world_preset", json -> worldPreset(json.getAsJsonObject()));
        // Biome and structure files only need to be valid JSON here, since their contents are
        // ignored, whereas Minecraft decodes every field and reports a malformed entry as a load
        // error.
        loadEntries(biomes, "biome", json -> new Biome());
        loadEntries(structures, "structure", json -> new Structure());
        loadEntries(configuredFeatures, "configured_feature", json -> {
            String type = json.getAsJsonObject().get("type").getAsString();
            // Every configured feature type except minecraft:bonus_chest is a load error in this
            // stub, whereas Minecraft decodes any registered feature type.
            if (!type.equals("minecraft:bonus_chest")) {
                throw new IllegalArgumentException("Unknown feature type " + type);
            }
            return new ConfiguredFeature();
        });
        for (Registry<?> registry : List.of(noises, densityFunctions, noiseSettings, worldPresets, biomes, structures, configuredFeatures)) {
            registry.m_203611_().filter(holder -> !isBound(holder))
                    .forEach(holder -> errors.add("Unbound value in " + registry.key().m_135782_() + ": " + holder.m_205785_().m_135782_()));
        }
        // Only these three registries get tags here, whereas Minecraft also reads tag files for
        // its other registries.
        loadTags(biomes, "biome");
        loadTags(structures, "structure");
        loadTags(worldPresets, "world_preset");
        // Tag problems such as a missing required entry or a cycle land in the same error list and
        // stop the whole load here, whereas Minecraft's tag loader logs a broken tag and leaves
        // only that tag out.
        if (!errors.isEmpty()) {
            throw new IllegalStateException("Failed to load registries due to errors:\n  " + String.join("\n  ", errors));
        }
        Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();
        for (Registry<?> registry : List.of(noises, densityFunctions, noiseSettings, worldPresets, biomes, structures, configuredFeatures)) {
            registries.put(registry.key().m_135782_(), registry);
        }
        return new RegistryAccess(registries);
    }

    private static boolean isBound(Holder.Reference<?> holder) {
        try {
            holder.m_203334_();
            return true;
        } catch (IllegalStateException exception) {
            return false;
        }
    }

    /** Registers every data/&lt;ns&gt;/worldgen/&lt;dir&gt;/&lt;path&gt;.json as &lt;ns&gt;:&lt;path&gt; (the topmost root's file). */
    private <T> void loadEntries(Registry<T> registry, String dir, Function<JsonElement, T> parser) {
        files.forEach((path, contents) -> {
            ResourceLocation id = fileId(path, "/worldgen/" + dir + "/");
            if (id == null) {
                return;
            }
            try {
                registry.register(id, parser.apply(contents.get(contents.size() - 1)));
            } catch (RuntimeException exception) {
                errors.add("Failed to parse " + dir + " " + id + ": " + exception);
            }
        });
    }

    /** &lt;ns&gt;:&lt;path&gt; of a file &lt;ns&gt;&lt;infix&gt;&lt;path&gt;.json under data/, or null for other (or misnamed) files */
    private ResourceLocation fileId(String path, String infix) {
        int at = path.indexOf(infix);
        if (at <= 0 || path.indexOf('/') != at) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(path.substring(0, at) + ":" + path.substring(at + infix.length(), path.length() - 5));
        if (id == null) {
            errors.add("Invalid data file name: data/" + path);
        }
        return id;
    }

    /** Tags of data/&lt;ns&gt;/tags/worldgen/&lt;dir&gt;/&lt;path&gt;.json, files of one tag merged in root order. */
    private <T> void loadTags(Registry<T> registry, String dir) {
        Map<ResourceLocation, List<JsonObject>> entries = new LinkedHashMap<>();
        files.forEach((path, contents) -> {
            ResourceLocation tag = fileId(path, "/tags/worldgen/" + dir + "/");
            if (tag == null) {
                return;
            }
            List<JsonObject> merged = new ArrayList<>();
            try {
                for (JsonElement content : contents) {
                    JsonObject file = content.getAsJsonObject();
                    if (file.has("replace") && file.get("replace").getAsBoolean()) {
                        merged.clear();
                    }
                    for (JsonElement value : file.getAsJsonArray("values")) {
                        merged.add(value.isJsonObject() ? value.getAsJsonObject() : entry(value.getAsString(), true));
                    }
                }
                entries.put(tag, merged);
            } catch (RuntimeException exception) {
                errors.add("Failed to parse tag file " + path + ": " + exception);
            }
        });
        Map<ResourceLocation, Set<Holder.Reference<T>>> resolved = new LinkedHashMap<>();
        for (ResourceLocation tag : entries.keySet()) {
            resolveTag(registry, tag, entries, resolved, new HashSet<>());
        }
        resolved.forEach((tag, members) -> registry.bindTag(TagKey.m_203882_(registry.key(), tag), new ArrayList<>(members)));
    }

    private static JsonObject entry(String id, boolean required) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("required", required);
        return object;
    }

    private <T> Set<Holder.Reference<T>> resolveTag(Registry<T> registry, ResourceLocation tag, Map<ResourceLocation,
            List<JsonObject>> entries, Map<ResourceLocation, Set<Holder.Reference<T>>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(tag)) {
            return resolved.get(tag);
        }
        Set<Holder.Reference<T>> members = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            errors.add("Tag cycle in " + registry.key().m_135782_() + " at #" + tag);
            return members;
        }
        for (JsonObject entry : entries.get(tag)) {
            String text = entry.get("id").getAsString();
            boolean required = !entry.has("required") || entry.get("required").getAsBoolean();
            ResourceLocation id = ResourceLocation.m_135820_(text.startsWith("#") ? text.substring(1) : text);
            if (text.startsWith("#") && id != null && entries.containsKey(id)) {
                members.addAll(resolveTag(registry, id, entries, resolved, visiting));
            } else if (!text.startsWith("#") && id != null && registry.m_7804_(id) && isBound(registry.holder(id))) {
                members.add(registry.holder(id));
            } else if (required) {
                errors.add("Couldn't load tag " + registry.key().m_135782_() + " #" + tag + " as it is missing: " + text);
            }
        }
        visiting.remove(tag);
        resolved.put(tag, members);
        return members;
    }

    private static ResourceLocation id(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) {
            throw new IllegalArgumentException("Not a valid resource location: " + text);
        }
        return id;
    }

    private static String type(JsonObject object) {
        String type = object.get("type").getAsString();
        return type.startsWith("minecraft:") ? type.substring(10) : type;
    }

    private DensityFunction densityFunction(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return DensityFunctions.m_208264_(json.getAsDouble());
        }
        if (json.isJsonPrimitive()) {
            return new DensityFunctions.HolderHolder(densityFunctions.holder(id(json.getAsString())));
        }
        JsonObject object = json.getAsJsonObject();
        return switch (type(object)) {
            case "constant" -> DensityFunctions.m_208264_(object.get("argument").getAsDouble());
            case "add" -> DensityFunctions.m_208293_(child(object, "argument1"), child(object, "argument2"));
            case "mul" -> DensityFunctions.m_208363_(child(object, "argument1"), child(object, "argument2"));
            case "min" -> DensityFunctions.m_208375_(child(object, "argument1"), child(object, "argument2"));
            case "max" -> DensityFunctions.m_208382_(child(object, "argument1"), child(object, "argument2"));
            case "clamp" -> new DensityFunctions.Clamp(child(object, "input"), object.get("min").getAsDouble(),
                    object.get("max").getAsDouble());
            case "flat_cache" -> new DensityFunctions.Marker(DensityFunctions.Marker.Type.FlatCache, child(object, "argument"));
            case "cache_2d" -> new DensityFunctions.Marker(DensityFunctions.Marker.Type.Cache2D, child(object, "argument"));
            case "cache_once" -> new DensityFunctions.Marker(DensityFunctions.Marker.Type.CacheOnce, child(object, "argument"));
            case "interpolated" -> new DensityFunctions.Marker(DensityFunctions.Marker.Type.Interpolated, child(object, "argument"));
            case "y_clamped_gradient" -> new DensityFunctions.YClampedGradient(object.get("from_y").getAsInt(),
                    object.get("to_y").getAsInt(), object.get("from_value").getAsDouble(), object.get("to_value").getAsDouble());
            case "noise" -> new DensityFunctions.Noise(noise(object), object.get("xz_scale").getAsDouble(),
                    object.get("y_scale").getAsDouble());
            case "shifted_noise" -> new DensityFunctions.ShiftedNoise(child(object, "shift_x"), child(object, "shift_y"),
                    child(object, "shift_z"), object.get("xz_scale").getAsDouble(), object.get("y_scale").getAsDouble(), noise(object));
            case "spline" -> new DensityFunctions.Spline(spline(object.get("spline")));
            // Minecraft has more density function types, such as abs, square, shift_a,
            // range_choice and cache_all_in_cell; this stub rejects any type not matched above,
            // and that fails the whole load.
            default -> throw new IllegalArgumentException("Unknown density function type " + object.get("type"));
        };
    }

    private DensityFunction child(JsonObject object, String field) {
        if (!object.has(field)) {
            throw new IllegalArgumentException("No key " + field + " in " + object.get("type"));
        }
        return densityFunction(object.get(field));
    }

    private DensityFunction.NoiseHolder noise(JsonObject object) {
        return new DensityFunction.NoiseHolder(noises.holder(id(object.get("noise").getAsString())));
    }

    private CubicSpline<DensityFunctions.Spline.Point, DensityFunctions.Spline.Coordinate> spline(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return new CubicSpline.Constant<>(json.getAsFloat());
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement coordinate = object.get("coordinate");
        Holder<DensityFunction> function = coordinate.isJsonPrimitive() && !coordinate.getAsJsonPrimitive().isNumber()
                ? densityFunctions.holder(id(coordinate.getAsString())) : Holder.direct(densityFunction(coordinate));
        JsonArray points = object.getAsJsonArray("points");
        if (points.isEmpty()) {
            throw new IllegalArgumentException("A spline needs at least one point");
        }
        float[] locations = new float[points.size()];
        float[] derivatives = new float[points.size()];
        List<CubicSpline<DensityFunctions.Spline.Point, DensityFunctions.Spline.Coordinate>> values = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            JsonObject point = points.get(i).getAsJsonObject();
            locations[i] = point.get("location").getAsFloat();
            derivatives[i] = point.get("derivative").getAsFloat();
            values.add(spline(point.get("value")));
            if (i > 0 && locations[i] <= locations[i - 1]) {
                throw new IllegalArgumentException("Spline locations must be ascending");
            }
        }
        return new CubicSpline.Multipoint<>(new DensityFunctions.Spline.Coordinate(function), locations, List.copyOf(values), derivatives);
    }

    private static BlockState block(JsonElement json) {
        return Blocks.byId(id(json.getAsJsonObject().get("Name").getAsString())).m_49966_();
    }

    private NoiseGeneratorSettings noiseSettings(JsonObject object) {
        JsonObject noise = object.getAsJsonObject("noise");
        JsonObject router = object.getAsJsonObject("noise_router");
        DensityFunction[] functions = new DensityFunction[ROUTER_FIELDS.size()];
        for (int i = 0; i < functions.length; i++) {
            functions[i] = child(router, ROUTER_FIELDS.get(i));
        }
        // Surface rules and spawn targets are only checked for presence and kept as raw JSON,
        // whereas Minecraft decodes them and rejects malformed ones.
        for (String field : List.of("surface_rule", "spawn_target")) {
            if (!object.has(field)) {
                throw new IllegalArgumentException("No key " + field);
            }
        }
        return new NoiseGeneratorSettings(
                new NoiseSettings(noise.get("min_y").getAsInt(), noise.get("height").getAsInt(),
                        noise.get("size_horizontal").getAsInt(), noise.get("size_vertical").getAsInt()),
                block(object.get("default_block")), block(object.get("default_fluid")),
                new NoiseRouter(functions[0], functions[1], functions[2], functions[3], functions[4], functions[5], functions[6],
                        functions[7], functions[8], functions[9], functions[10], functions[11], functions[12], functions[13], functions[14]),
                object.get("surface_rule"), object.get("spawn_target"), object.get("sea_level").getAsInt(),
                object.get("disable_mob_generation").getAsBoolean(), object.get("aquifers_enabled").getAsBoolean(),
                object.get("ore_veins_enabled").getAsBoolean(), object.get("legacy_random_source").getAsBoolean());
    }

    /** The overworld must be a noise generator on the multi-noise overworld preset; other dimensions stay data. */
    private WorldPreset worldPreset(JsonObject object) {
        JsonObject dimensions = object.getAsJsonObject("dimensions").deepCopy();
        JsonObject generator = dimensions.remove("minecraft:overworld").getAsJsonObject().getAsJsonObject("generator");
        JsonObject biomeSource = generator.getAsJsonObject("biome_source");
        if (!"noise".equals(type(generator)) || !"multi_noise".equals(type(biomeSource))
                || !"minecraft:overworld".equals(biomeSource.get("preset").getAsString())) {
            throw new IllegalArgumentException("Only a minecraft:noise overworld on the minecraft:overworld multi-noise preset is supported");
        }
        Holder<NoiseGeneratorSettings> settings = noiseSettings.holder(id(generator.get("settings").getAsString()));
        return new WorldPreset(() -> new NoiseBasedChunkGenerator(new MultiNoiseBiomeSource(
                MultiNoiseBiomeSourceParameterList.Preset.<Holder<Biome>>generateOverworldBiomes(key -> biomes.holder(key.m_135782_()))),
                settings), dimensions);
    }
}
