// Stand-in for Forge's mod loader: scans each mod file (a class path root with META-INF/mods.toml) with ASM, skipping
// its *.mixins.json packages; constructs the mod, subscribes its subscribers, loads configs, runs common setup.
package net.minecraftforge.fml;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonParser;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);

    private record LoadedMod(IEventBus bus, List<ModConfig> configs) {
    }

    private record Scanned(String className, String modId, String subscriberModId, String bus) {
    }

    private final List<LoadedMod> mods = new ArrayList<>();

    /** Constructs each mod and loads its configs (posting Loading), then posts FMLCommonSetupEvent and runs its work. */
    public static ModLoader load(Path gameDirectory, boolean client) {
        ModLoader loader = new ModLoader();
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        try {
            for (URL modsToml : Collections.list(classLoader.getResources("META-INF/mods.toml"))) {
                URI uri = modsToml.toURI();
                List<Scanned> classes;
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null) {
                    classes = scan(Paths.get(uri).getParent().getParent());
                }
                try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
                    for (UnmodifiableConfig entry : TomlFormat.instance().createParser().parse(reader).<List<UnmodifiableConfig>>getOrElse("mods", List.of())) {
                        loader.mods.add(construct(entry.get("modId"), classes, classLoader, gameDirectory.resolve("config"), client));
                    }
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Mod loading failed: " + exception.getMessage(), exception);
        }
        for (LoadedMod mod : loader.mods) {
            List<Runnable> work = new ArrayList<>();
            // Forge posts common setup to mods in parallel and later runs the enqueued work on the
            // main thread. Here each mod gets the event and then runs its own work, one mod after
            // another, on the calling thread.
            mod.bus().post(new FMLCommonSetupEvent(work));
            work.forEach(Runnable::run);
        }
        return loader;
    }

    /** Reads again each config file changed on disk since it was last read or written, and posts Reloading. */
    public void checkConfigChanges() {
        // Forge watches config files and reloads them by itself. Here a reload only happens when
        // this method is called.
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.configs()) {
                if (config.getSpec().reloadIfChanged()) {
                    LOGGER.info("Config file {} changed on disk; reloaded", config.getFileName());
                    mod.bus().post(new ModConfigEvent.Reloading(config));
                }
            }
        }
    }

    private static LoadedMod construct(String modId, List<Scanned> classes, ClassLoader classLoader, Path configDirectory,
            boolean client) throws Exception {
        String className = classes.stream().filter(scanned -> modId.equals(scanned.modId())).findFirst()
                .orElseThrow(() -> new IllegalStateException("No class annotated @Mod(\"" + modId + "\")")).className();
        IEventBus bus = new EventBus();
        ModLoadingContext context = new ModLoadingContext(modId);
        ModLoadingContext.set(context);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
        try {
            Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Constructing mod " + modId + " failed", exception.getCause());
        } finally {
            ModLoadingContext.set(null);
            FMLJavaModLoadingContext.set(null);
        }
        List<String> subscribed = new ArrayList<>();
        for (Scanned scanned : classes) {
            if (scanned.subscriberModId() != null && (scanned.subscriberModId().isEmpty() || scanned.subscriberModId().equals(modId))) {
                Class<?> subscriber = Class.forName(scanned.className(), true, classLoader);
                (scanned.bus().equals("MOD") ? bus : MinecraftForge.EVENT_BUS).register(subscriber);
                subscribed.add(subscriber.getSimpleName() + " (" + scanned.bus() + ")");
            }
        }
        LOGGER.info("Constructed mod {} ({}); subscribers: {}", modId, className, subscribed);
        List<ModConfig> configs = new ArrayList<>();
        for (ModConfig config : context.getConfigs()) {
            // Forge loads SERVER configs when a world's server starts, but this stub never loads
            // them and posts no Loading event for them.
            if (config.getType() == ModConfig.Type.COMMON || config.getType() == ModConfig.Type.CLIENT && client) {
                config.getSpec().load(configDirectory.resolve(config.getFileName()));
                configs.add(config);
                bus.post(new ModConfigEvent.Loading(config));
            }
        }
        return new LoadedMod(bus, configs);
    }

    private static List<Scanned> scan(Path root) throws IOException {
        List<String> skipped = new ArrayList<>(List.of("module-info.class"));
        try (Stream<Path> top = Files.list(root)) {
            for (Path config : top.filter(path -> path.toString().endsWith(".mixins.json")).toList()) {
                try (Reader reader = Files.newBufferedReader(config)) {
                    skipped.add(JsonParser.parseReader(reader).getAsJsonObject().get("package").getAsString().replace('.', '/') + "/");
                }
            }
        }
        List<Scanned> classes = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(path -> path.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String name = root.relativize(file).toString().replace('\\', '/');
            if (skipped.stream().anyMatch(name::startsWith)) {
                continue;
            }
            ClassNode node = new ClassNode();
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
            String modId = null;
            String subscriber = null;
            String bus = "FORGE";
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                boolean mod = annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;");
                if (!mod && !annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                    continue;
                }
                subscriber = mod ? subscriber : "";
                for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
                    Object value = annotation.values.get(i + 1);
                    switch ((mod ? "@" : "") + annotation.values.get(i)) {
                        case "@value" -> modId = (String) value;
                        case "modid" -> subscriber = (String) value;
                        case "bus" -> bus = ((String[]) value)[1];
                        default -> { }
                    }
                }
            }
            if (modId != null || subscriber != null) {
                classes.add(new Scanned(node.name.replace('/', '.'), modId, subscriber, bus));
            }
        }
        return classes;
    }
}
