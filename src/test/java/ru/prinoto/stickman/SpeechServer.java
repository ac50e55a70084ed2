package ru.prinoto.stickman;

import com.lansatro.commons.utils.Endpoints;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The speech server's local stand-in (stubs/speech-server) on a free 127.0.0.1 port, and the
 * remote config that points the app at it: start it before AppHarness.launch(), close it after.
 */
public final class SpeechServer implements AutoCloseable {

    private static final String CONFIG_PROPERTY = "remoteconfig.file";
    /** Payload of a by-country perk that is on in no country. */
    private static final String NO_COUNTRIES = "{\"countries\":[]}";

    private final Process mProcess;
    private final File mConfig;

    private SpeechServer(Process process, File config) {
        mProcess = process;
        mConfig = config;
    }

    /**
     * Starts the server and writes the remote config the app fetches at start: every key that the
     * fetch reads before "voices_url" gets a valid value that switches nothing on. The token comes
     * from the same server, through the "token" endpoint setting.
     */
    public static SpeechServer start() throws IOException {
        Process process = new ProcessBuilder("python3", "stubs/speech-server/speech_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("port ")) {
            process.destroy();
            throw new IOException("the speech server did not start: " + line);
        }
        Properties config = new Properties();
        for (String key : new String[] {"ad_landing_discord", "ad_landing_speech", "enforce_appodeal", "confiscate",
                "bgremove", "segment", "offer_trial", "offer_sale", "paid_export2", "activate_sale"}) {
            config.setProperty(key, NO_COUNTRIES);
        }
        config.setProperty("lifetime_extra", "false");
        config.setProperty("maxpframes_memory_gb", "0");
        config.setProperty("maxpframes", "0");
        config.setProperty("enforce_frames_limit", "false");
        String address = "http://127.0.0.1:" + line.substring(5).trim();
        config.setProperty("voices_url", address + "/api/voices");
        Endpoints.set("token", address + "/api/gettoken");
        File file = File.createTempFile("remoteconfig", ".properties");
        writeConfig(config, file);
        System.setProperty(CONFIG_PROPERTY, file.getAbsolutePath());
        return new SpeechServer(process, file);
    }

    /** Stops the server and names no config file for the next test. */
    @Override
    public void close() {
        mProcess.destroy();
        System.clearProperty(CONFIG_PROPERTY);
        mConfig.delete();
    }

    private static void writeConfig(Properties config, File file) throws IOException {
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            config.store(out, null);
        }
    }
}
