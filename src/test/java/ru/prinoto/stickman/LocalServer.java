/*
 * Runs a Python stub script as a child process on a free loopback port and gives tests its
 * address. It also writes a properties file whose path goes into a JVM-wide system property. The
 * address comes from the first line the script prints on standard output. Call start first,
 * remoteConfig (optional) next, and close last. close clears the property and deletes the file, so
 * nothing carries over to the next test.
 */
package ru.prinoto.stickman;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A local stand-in server of stubs/ (a Python script that prints "port N") on a free 127.0.0.1
 * port, and the remote config file that points the app at it: start it before
 * AppHarness.launch(), close it after.
 */
public final class LocalServer implements AutoCloseable {

    /**
     * Set by remoteConfig and cleared by close, so the path is visible to the whole JVM only while
     * a server is open.
     */
    private static final String CONFIG_PROPERTY = "remoteconfig.file";

    private final Process mProcess;
    private final String mAddress;
    /**
     * Null until remoteConfig runs; close deletes the file only when it was written.
     */
    private File mConfig;

    private LocalServer(Process process, String address) {
        mProcess = process;
        mAddress = address;
    }

    /** Starts the script on a free port and waits until it listens. */
    public static LocalServer start(String script) throws IOException {
        // Port 0 leaves the choice of a free port to the script. Its stderr is inherited so
        // failures show in the test log, while stdout is kept for the port line.
        Process process = new ProcessBuilder("python3", script, "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        // Blocks until the script prints its first line; null means the script ended without
        // printing anything.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("port ")) {
            process.destroy();
            throw new IOException(script + " did not start: " + line);
        }
        return new LocalServer(process, "http://127.0.0.1:" + line.substring(5).trim());
    }

    /** The server's address, "http://127.0.0.1:PORT". */
    public String address() {
        return mAddress;
    }

    /** Writes the values as the remote config that the app fetches at start. */
    public void remoteConfig(Properties values) throws IOException {
        mConfig = File.createTempFile("remoteconfig", ".properties");
        try (Writer out = new FileWriter(mConfig, StandardCharsets.UTF_8)) {
            values.store(out, null);
        }
        System.setProperty(CONFIG_PROPERTY, mConfig.getAbsolutePath());
    }

    /** Stops the server and names no config file for the next test. */
    @Override
    public void close() {
        // The process is stopped before the property is cleared and the temp file deleted.
        mProcess.destroy();
        System.clearProperty(CONFIG_PROPERTY);
        if (mConfig != null) {
            mConfig.delete();
        }
    }
}
