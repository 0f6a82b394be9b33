// Stand-in for Minecraft's dedicated server entry point, working in the current directory: loads the mod and its common
// config, server.properties (written back, with vanilla's defaults when missing) and the data packs; creates the
// overworld with its initial spawn (and the bonus chest, given vanilla's --bonusChest option) and tries the structures
// around it; then runs console commands, one a line, from a console source at the spawn with permission level 4, until
// "stop" or the end of input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.dedicated.DedicatedServerProperties;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.fml.ModLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    /** Structures are tried in every STRUCTURE_GRID-th chunk within STRUCTURE_RANGE chunks of the spawn. */
    private static final int STRUCTURE_GRID = 8;
    private static final int STRUCTURE_RANGE = 16;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path directory = Path.of("").toAbsolutePath();
        ModLoader mods = ModLoader.load(directory, false);

        Path propertiesFile = directory.resolve("server.properties");
        Properties properties = new Properties();
        if (Files.exists(propertiesFile)) {
            try (Reader reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        properties.putIfAbsent("level-type", "minecraft:normal");
        properties.putIfAbsent("level-seed", "");
        DedicatedServerProperties serverProperties = new DedicatedServerProperties(properties);
        serverProperties.store(propertiesFile);

        RegistryAccess registryAccess = RegistryDataLoader.load();
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(registryAccess, TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        WorldDimensions dimensions = serverProperties.createDimensions(registryAccess);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        long seed = seed(properties.getProperty("level-seed"));
        LOGGER.info("Preparing level \"world\" with seed {}", seed);
        ServerLevel level = new ServerLevel(seed, dimensions.overworld(), registryAccess);
        ServerLevelData levelData = new ServerLevelData();
        MinecraftServer.setInitialSpawn(level, levelData, List.of(args).contains("--bonusChest"), false);
        BlockPos spawn = levelData.getSpawnPos();
        LOGGER.info("Spawn point: {}, {}, {}", spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_());
        prepareSpawnArea(level, registryAccess, spawn);
        LOGGER.info("Done! For help, type \"help\"");

        CommandSourceStack console = new CommandSourceStack(level, new Vec3(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D), 4,
                message -> System.out.println(message.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A line reading stop ends the loop here without going through the dispatcher, whereas in
        // Minecraft stop is a registered command. The end of input also stops the server here.
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            // Config changes are picked up only before each console line here, whereas Forge
            // watches config files for changes in the background.
            mods.checkConfigChanges();
            String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
            if (command.isEmpty()) {
                continue;
            }
            try {
                dispatcher.execute(command, console);
            } catch (CommandSyntaxException exception) {
                System.out.println(exception.getMessage());
            }
        }
        LOGGER.info("Stopping server");
    }

    /** A blank seed is random; a number is itself; other text stands for its hash, as in vanilla. */
    private static long seed(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return new Random().nextLong();
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException exception) {
            return trimmed.hashCode();
        }
    }

    private static void prepareSpawnArea(ServerLevel level, RegistryAccess registryAccess, BlockPos spawn) {
        int spawnChunkX = spawn.m_123341_() >> 4;
        int spawnChunkZ = spawn.m_123343_() >> 4;
        for (Holder.Reference<Structure> structure : registryAccess.m_175515_(Registries.f_256944_).m_203611_().toList()) {
            // Unlike vanilla, which generates the chunks around the spawn, this only asks each
            // structure for a generation point on a coarse grid. With range 16 and step 8, dx and
            // dz each take -16, -8, 0, 8 and 16, so each structure is tried in 25 chunks.
            for (int dx = -STRUCTURE_RANGE; dx <= STRUCTURE_RANGE; dx += STRUCTURE_GRID) {
                for (int dz = -STRUCTURE_RANGE; dz <= STRUCTURE_RANGE; dz += STRUCTURE_GRID) {
                    ChunkPos chunk = new ChunkPos(spawnChunkX + dx, spawnChunkZ + dz);
                    structure.m_203334_().findValidGenerationPoint(new Structure.GenerationContext(registryAccess,
                            level.m_7726_().m_8481_(), level.m_7726_().m_214994_(), chunk, level)).ifPresent(stub -> LOGGER.info(
                            "Placed structure {} at {}, {}, {}", structure.m_205785_().m_135782_(),
                            stub.f_226669_().m_123341_(), stub.f_226669_().m_123342_(), stub.f_226669_().m_123343_()));
                }
            }
        }
    }
}
