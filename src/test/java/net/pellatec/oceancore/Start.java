/*
 * Launches a host main class in a separate JVM with the test classpath, the agent argument taken
 * from the oceancore.agent system property, and a chosen working directory. A background thread
 * copies each output line into a shared list and wakes any waiter. send writes console lines,
 * await searches the list for a matching line, finish closes input and returns all output, and
 * close kills the process. All access to the list happens under the list's own monitor.
 */
package net.pellatec.oceancore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs one of the host's starts as its users do: a JVM with the Mixin agent in a working directory, console lines in, output back. */
final class Start implements AutoCloseable {
    /**
     * Main class for a dedicated server start.
     */
    static final String SERVER = "net.minecraft.server.Main";
    /**
     * Main class for a client start.
     */
    static final String CLIENT = "net.minecraft.client.main.Main";

    private final Process process;
    private final Writer console;
    /**
     * Appended to by the reader thread and read by await and finish, always while holding this
     * list's monitor.
     */
    private final List<String> output = new ArrayList<>();
    private final Thread reader;

    private Start(Process process) {
        this.process = process;
        this.console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Stops at end of stream, which comes once the process closes its output.
        this.reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    synchronized (output) {
                        output.add(line);
                        output.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        reader.start();
    }

    /** A fresh working directory holding the given config/oceancore-common.toml text (none when null). */
    static Path directory(String commonConfig) throws IOException {
        Path directory = Files.createTempDirectory("oceancore-run");
        if (commonConfig != null) {
            Files.createDirectories(directory.resolve("config"));
            Files.writeString(directory.resolve("config/oceancore-common.toml"), commonConfig);
        }
        return directory;
    }

    static Start run(String mainClass, Path directory, String... extraClassPath) throws IOException {
        return run(mainClass, directory, List.of(), extraClassPath);
    }

    /** The start with these program arguments (such as the server's --bonusChest). */
    static Start run(String mainClass, Path directory, List<String> arguments, String... extraClassPath) throws IOException {
        String classPath = String.join(java.io.File.pathSeparator, System.getProperty("java.class.path"), String.join(java.io.File.pathSeparator, extraClassPath));
        // The property value is passed as one JVM argument placed before -cp, and program
        // arguments follow the main class.
        List<String> command = new ArrayList<>(List.of("java", System.getProperty("oceancore.agent"), "-cp", classPath, mainClass));
        command.addAll(arguments);
        // Merging stderr into stdout lets the single reader thread see both streams in print
        // order.
        return new Start(new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start());
    }

    void send(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** Waits for an output line containing the text and returns it. */
    String await(String text) throws InterruptedException {
        // Each await allows two minutes.
        long deadline = System.currentTimeMillis() + 120_000L;
        synchronized (output) {
            // Scanning restarts at the first line on every call, so a line printed before the call
            // also matches. Within the call, seen carries over between waits, so each line is
            // checked only once.
            for (int seen = 0; ; ) {
                for (; seen < output.size(); seen++) {
                    if (output.get(seen).contains(text)) {
                        return output.get(seen);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                // Fails once the deadline passes, or once both the process and the reader have
                // ended, since no further line can then arrive. && binds tighter than ||.
                if (left <= 0 || !process.isAlive() && !reader.isAlive()) {
                    throw new AssertionError("No line with '" + text + "' in:\n" + String.join("\n", output));
                }
                // Waiting at most 200 ms rechecks liveness and the deadline even when no new line
                // arrives.
                output.wait(Math.min(left, 200L));
            }
        }
    }

    /** Ends the input (the server stops), waits for the exit and returns everything printed. */
    String finish() throws IOException, InterruptedException {
        // Closing the input ends the console, which stops a server.
        console.close();
        // A start still running after 180 seconds is killed, and the test fails.
        if (!process.waitFor(180, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("The start did not end");
        }
        // Joining the reader ensures the last lines are in the list before it is joined into one
        // string.
        reader.join();
        synchronized (output) {
            return String.join("\n", output);
        }
    }

    @Override
    public void close() {
        // Lets try-with-resources end a process left running when a test fails before finish.
        process.destroyForcibly();
    }
}
