/*
 * Runs real server and client starts in fresh working directories through Start and checks how the
 * common and client config files behave across runs. Each test prepares server.properties or a
 * config file, launches the process, and asserts on its console output. Config files are read back
 * after the process has ended, to see what the run left on disk.
 */
package net.pellatec.oceancore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigAndClientStartTest {
    @Test
    void commonConfigIsWrittenOnFirstStartAndEditsWhileRunningAreReverted() throws Exception {
        // Passing null writes no common config, so the server must create
        // config/oceancore-common.toml itself from the defaults.
        Path directory = Start.directory(null);
        Files.writeString(directory.resolve("server.properties"), "level-seed=2\n");
        Path config = directory.resolve("config/oceancore-common.toml");
        try (Start server = Start.run(Start.SERVER, directory)) {
            server.await("Done!");
            String written = Files.readString(config);
            assertTrue(written.contains("#Configured ocean surface level for later terrain/profile wiring.") && written.contains("seaLevel = 63"), written);
            // The file is changed while the server is still running; the check after the try block
            // expects 63 to be back once the server has stopped.
            Files.writeString(config, written.replace("seaLevel = 63", "seaLevel = 70"));
            // the debug commands are off by default: the command does not exist
            server.send("oceancoredebug terrain");
            server.await("Unknown or incomplete command: oceancoredebug terrain");
            // finish closes console input, which stops the server, and returns every line printed,
            // including the spawn line logged at startup.
            String output = server.finish();
            assertTrue(output.contains("OceanCore spawn set to island at (64, 76, 0)"));
        }
        String reverted = Files.readString(config);
        assertTrue(reverted.contains("seaLevel = 63") && !reverted.contains("seaLevel = 70"), reverted);
    }

    @Test
    void spawnSearchRadiusBoundsTheIslandSearch() throws Exception {
        Path directory = Start.directory("[terrain]\nspawnSearchRadius = 256\n");
        Files.writeString(directory.resolve("server.properties"), "level-seed=1\n");
        try (Start server = Start.run(Start.SERVER, directory)) {
            // No await here: finish simply collects whatever the start printed before the closed
            // console stopped it.
            String output = server.finish();
            // With seed 1 the search gives up inside the 256-block radius, and the world must keep
            // the fallback spawn at 0, 63, 0.
            assertTrue(output.contains("OceanCore could not find an island within 256 blocks of origin (81 samples checked), falling back to vanilla spawn"));
            assertTrue(output.contains("Spawn point: 0, 63, 0"), output);
        }
    }

    @Test
    void createWorldScreenSelectsOceanicIslandsUnlessTheClientConfigSaysNo() throws Exception {
        Path directory = Start.directory(null);
        // The first client run writes config/oceancore-client.toml with its defaults, and the
        // second run below edits that file.
        try (Start client = Start.run(Start.CLIENT, directory)) {
            String output = client.finish();
            // The two world types must be listed on adjacent lines in this order.
            assertTrue(output.contains("World type: Default (minecraft:normal)\nWorld type: Oceanic Islands (oceancore:oceanic)"));
            assertTrue(output.contains("Selected world type: Oceanic Islands (oceancore:oceanic)"));
        }
        Path clientConfig = directory.resolve("config/oceancore-client.toml");
        // Switching the flag off before the second run must leave the default world type selected.
        Files.writeString(clientConfig, Files.readString(clientConfig).replace("defaultOceanicWorldType = true", "defaultOceanicWorldType = false"));
        try (Start client = Start.run(Start.CLIENT, directory)) {
            String output = client.finish();
            assertTrue(output.contains("Selected world type: Default (minecraft:normal)"));
            assertFalse(output.contains("Selected world type: Oceanic"));
        }
    }
}
