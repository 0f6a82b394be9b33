/*
 * Starts one dedicated server for the whole class, with an igloo blacklist, debug logging and
 * commands, seed 2, a bonus chest and an extra data pack. It then sends a fixed list of debug
 * commands and keeps the full console output in a static field. Every test only searches that
 * shared text, so no test depends on another's order, but all of them depend on runServer
 * succeeding. Structure placements are read from "Placed structure" log lines with a regular
 * expression.
 */
package net.pellatec.oceancore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One dedicated server start, as a server owner runs it, whose output the tests below read. */
class ServerStartTest {
    /**
     * Group 1 is the structure id and groups 2 to 4 are x, y and z, each possibly negative.
     */
    private static final Pattern PLACED = Pattern.compile("Placed structure (\\S+) at (-?\\d+), (-?\\d+), (-?\\d+)");
    /**
     * Structures that may only stand on dry land, meaning above sea level 63.
     */
    private static final Set<String> LAND_STRUCTURES = Set.of("minecraft:desert_pyramid", "minecraft:jungle_pyramid", "minecraft:mansion",
        "minecraft:pillager_outpost", "minecraft:swamp_hut", "minecraft:trail_ruins", "minecraft:village_desert", "minecraft:village_plains",
        "minecraft:village_savanna", "minecraft:village_snowy", "minecraft:village_taiga");

    /**
     * Set once in runServer and read by defaultLevelTypeBecomesOceanicAndIsWrittenBack.
     */
    private static Path directory;
    /**
     * The whole console text of the single server run, shared by every test.
     */
    private static String output;

    @BeforeAll
    static void runServer() throws Exception {
        // Becomes config/oceancore-common.toml: blocks the igloo, turns on debug logging and the
        // oceancoredebug commands.
        directory = Start.directory("""
            [compatibility]
            structureBlacklist = ["minecraft:igloo"]
            [debug]
            debugLogging = true
            enableDebugCommands = true
            """);
        // An empty level-type counts as the default, which the server replaces with the oceanic
        // preset and writes back with its colon escaped.
        Files.writeString(directory.resolve("server.properties"), "level-type=\nlevel-seed=2\n");
        // a modded biome that a pack adds to the overworld without any OceanCore or vanilla placement tag
        Path pack = Files.createTempDirectory("oceancore-pack");
        Files.createDirectories(pack.resolve("data/testmod/worldgen/biome"));
        // An empty biome definition is enough for the pack to register testmod:moor.
        Files.writeString(pack.resolve("data/testmod/worldgen/biome/moor.json"), "{}");
        Files.createDirectories(pack.resolve("data/minecraft/tags/worldgen/biome"));
        // Tagging it into the overworld gives the compatibility report exactly one modded
        // overworld biome that no filter covers.
        Files.writeString(pack.resolve("data/minecraft/tags/worldgen/biome/is_overworld.json"), "{\"values\": [\"testmod:moor\"]}");
        // The pack directory is appended to the classpath, and --bonusChest is passed as a program
        // argument.
        try (Start server = Start.run(Start.SERVER, directory, List.of("--bonusChest"), pack.toString())) {
            server.await("Done!");
            // The relative "~ -50 ~" form is reported at 64,-50,0, so the tildes take the spawn
            // column. The last command passes 7 where at most 6 is allowed, and must be rejected.
            for (String command : List.of("oceancoredebug terrain", "oceancoredebug terrain ~ -50 ~", "oceancoredebug island 64 75 0",
                    "oceancoredebug validate area 2 1564 64 0", "oceancoredebug structure minecraft:village_plains",
                    "oceancoredebug structure minecraft:igloo", "oceancoredebug structure minecraft:nope", "oceancoredebug validate area 7")) {
                server.send(command);
            }
            // Collects everything printed until the process has exited.
            output = server.finish();
        }
    }

    @Test
    void modLoadingLogsTheBootstrapSummaryAndTerrainDecisions() {
        assertTrue(output.contains("Constructed mod oceancore (net.pellatec.oceancore.OceanCoreMod)"));
        assertTrue(output.contains("OceanCore terrain profile active. World preset: oceancore:oceanic, noise settings: oceancore:oceanic"));
        assertTrue(output.contains("Terrain defaults: seaLevel=63, minY=-64, worldHeight=384"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of occurrences: three.
        assertEquals(3, output.split("Terrain debug: ", -1).length - 1);
        assertFalse(output.contains("guard failed"));
    }

    @Test
    void defaultLevelTypeBecomesOceanicAndIsWrittenBack() throws Exception {
        assertTrue(output.contains("using oceanic world preset for new world (defaultOceanicWorldType is enabled and level-type is default)"));
        assertTrue(Files.readString(directory.resolve("server.properties")).contains("level-type=oceancore\\:oceanic"));
    }

    @Test
    void islandsStandInOpenOcean() {
        assertTrue(output.contains("terrain pos=64,76,0 seaLevel=63 oceanFloor=75 worldSurface=75 dry=true"));
        // A radius of 2 chunks covers a 5 by 5 square, so 25 chunks, and 25 × 256 gives 6400
        // columns, all flooded.
        assertTrue(output.contains("validate area center=1564,64,0 radiusChunks=2 chunks=25 columns=6400 dry=0 flooded=6400"));
    }

    @Test
    void overworldBiomesCarryTheMushroomReplacementAndTheDeepDarkIsland() {
        assertTrue(output.contains("terrain pos=64,76,0 seaLevel=63 oceanFloor=75 worldSurface=75 dry=true waterDepth=0 biome=minecraft:mushroom_fields"));
        assertTrue(output.contains("terrain pos=64,-50,0 seaLevel=63 oceanFloor=75 worldSurface=75 dry=true waterDepth=0 biome=minecraft:deep_dark"));
    }

    @Test
    void newWorldSpawnsOnAnIsland() {
        assertTrue(output.contains("OceanCore spawn set to island at (64, 76, 0)"));
        assertTrue(output.contains("Spawn point: 64, 76, 0"));
        assertTrue(output.contains("Placed bonus chest at 64, 75, 0"));
    }

    @Test
    void landStructuresArePlacedOnDrySitesOnlyAndBlockedOnesNever() {
        int land = 0;
        int atSea = 0;
        // Walks every placement line in the output.
        for (Matcher placed = PLACED.matcher(output); placed.find(); ) {
            int y = Integer.parseInt(placed.group(3));
            assertFalse(placed.group(1).equals("minecraft:igloo"), placed.group());
            if (LAND_STRUCTURES.contains(placed.group(1))) {
                // Land structures must sit above sea level 63.
                assertTrue(y > 63, placed.group());
                land++;
            } else if (y == 63) {
                atSea++;
            }
        }
        // Both counts must be nonzero, so the run proves land and sea placements both happened.
        assertTrue(land > 0 && atSea > 0, "land " + land + ", at sea " + atSea);
    }

    @Test
    void biomeCompatibilityReportWarnsOfUnresolvedModdedBiomes() {
        assertTrue(output.contains("Ocean biome compatibility snapshot: interior=18, coast=3, blocked=11, conflicts=0"));
        assertTrue(output.contains("Ocean biome namespace coverage: moddedNamespaces=1, moddedOverworldBiomes=1, unresolvedModdedOverworld=1"));
        assertTrue(output.contains("Biome compatibility warning: Modded overworld biomes are unresolved by OceanCore biome filters: testmod:moor."));
        // The warning must appear exactly once, counted the same way as the terrain debug lines.
        assertEquals(1, output.split("Biome compatibility warning", -1).length - 1);
    }

    @Test
    void structureCompatibilityReportWarnsOfConflicts() {
        assertTrue(output.contains("Ocean structure compatibility snapshot: allowed=11, blocked=1, conflicts=1"));
        assertTrue(output.contains("Structure compatibility warning: Structure tags overlap between allowed and blocked sets: 1 entries."));
    }

    @Test
    void debugCommandsPrintTheirLines() {
        assertTrue(output.contains("island center=108,91,-126 bounds west=22 east=194 north=-359 south=107 size=173x467"));
        assertTrue(output.contains("validate heights maxDryY=none riseAboveSea=none"));
        assertTrue(output.contains("structure suitable=true reason=pass centerHeight=75"));
        assertTrue(output.contains("structure id=minecraft:igloo pos=64,76,0\nstructure filter=blocked"));
        assertTrue(output.contains("Unknown structure id: minecraft:nope"));
        // The rejection of "validate area 7" comes from the command's integer bound of 6.
        assertTrue(output.contains("Integer must not be more than 6, found 7"));
    }
}
