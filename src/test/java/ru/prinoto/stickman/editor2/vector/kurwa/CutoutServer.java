package ru.prinoto.stickman.editor2.vector.kurwa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The cut-out servers' local stand-in (stubs/cutout-server) on a free 127.0.0.1 port, and the
 * remote config that points the app at it with the "segment" and "bgremove" perks on: start it
 * before AppHarness.launch(), close it after.
 */
final class CutoutServer implements AutoCloseable {

    private static final String CONFIG_PROPERTY = "remoteconfig.file";
    private static final String NO_COUNTRIES = "{\"countries\":[]}";
    private static final String ALL_COUNTRIES = "{\"countries\":[\"all\"]}";

    private final Process mProcess;
    private final File mConfig;

    private CutoutServer(Process process, File config) {
        mProcess = process;
        mConfig = config;
    }

    /** Every key the fetch reads before the two addresses gets a valid value. */
    static CutoutServer start() throws IOException {
        Process process = new ProcessBuilder("python3", "stubs/cutout-server/cutout_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("port ")) {
            process.destroy();
            throw new IOException("the cut-out server did not start: " + line);
        }
        Properties config = new Properties();
        for (String key : new String[] {"ad_landing_discord", "ad_landing_speech", "enforce_appodeal", "confiscate",
                "offer_trial"}) {
            config.setProperty(key, NO_COUNTRIES);
        }
        config.setProperty("bgremove", ALL_COUNTRIES);
        config.setProperty("segment", ALL_COUNTRIES);
        String address = "http://127.0.0.1:" + line.substring(5).trim();
        config.setProperty("segment_url", address + "/segment");
        config.setProperty("bgremove_url", address + "/bgremove");
        File file = File.createTempFile("remoteconfig", ".properties");
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            config.store(out, null);
        }
        System.setProperty(CONFIG_PROPERTY, file.getAbsolutePath());
        return new CutoutServer(process, file);
    }

    @Override
    public void close() {
        mProcess.destroy();
        System.clearProperty(CONFIG_PROPERTY);
        mConfig.delete();
    }
}
