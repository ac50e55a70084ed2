/*
 * Starts the speech stub through LocalServer and fills in a neutral remote config for it. Every
 * perk key gets a payload enabled in no country, the numeric limits are zero and the flags are
 * false. Only voices_url and the token endpoint point at the stub. The caller owns the returned
 * server and must close it.
 */
package ru.prinoto.stickman;

import com.lansatro.commons.utils.Endpoints;

import java.io.IOException;
import java.util.Properties;

/** The speech server's local stand-in (stubs/speech-server) and the config that names it. */
public final class SpeechServer {

    /** Payload of a by-country perk that is on in no country. */
    private static final String NO_COUNTRIES = "{\"countries\":[]}";

    /**
     * Only the static start is meant to be used.
     */
    private SpeechServer() {
    }

    /**
     * Starts the server and writes the remote config the app fetches at start: every key that the
     * fetch reads before "voices_url" gets a valid value that switches nothing on. The token comes
     * from the same server, through the "token" endpoint setting.
     */
    public static LocalServer start() throws IOException {
        LocalServer server = LocalServer.start("stubs/speech-server/speech_server.py");
        Properties config = new Properties();
        // Each of these keys receives the same empty-countries payload, so none of the perks
        // applies anywhere.
        for (String key : new String[] {"ad_landing_discord", "ad_landing_speech", "enforce_appodeal", "confiscate",
                "bgremove", "segment", "offer_trial", "offer_sale", "paid_export2", "activate_sale"}) {
            config.setProperty(key, NO_COUNTRIES);
        }
        config.setProperty("lifetime_extra", "false");
        // Both frame limits are written as zero, a value that switches nothing on.
        config.setProperty("maxpframes_memory_gb", "0");
        config.setProperty("maxpframes", "0");
        config.setProperty("enforce_frames_limit", "false");
        config.setProperty("voices_url", server.address() + "/api/voices");
        server.remoteConfig(config);
        // Endpoints.set is a process-wide setting that LocalServer.close does not reset.
        Endpoints.set("token", server.address() + "/api/gettoken");
        return server;
    }
}
