/*
 * Starts the cut-out script as a local server. It then gives the app a remote config that switches
 * segment and bgremove on for all countries and points both of their URLs at that server.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import java.io.IOException;
import java.util.Properties;

import ru.prinoto.stickman.LocalServer;

/**
 * The cut-out servers' local stand-in (stubs/cutout-server) and the remote config that points the
 * app at it with the "segment" and "bgremove" perks on.
 */
final class CutoutServer {

    private static final String NO_COUNTRIES = "{\"countries\":[]}";
    private static final String ALL_COUNTRIES = "{\"countries\":[\"all\"]}";

    private CutoutServer() {
    }

    /** Every key the fetch reads before the two addresses gets a valid value. */
    static LocalServer start() throws IOException {
        LocalServer server = LocalServer.start("stubs/cutout-server/cutout_server.py");
        Properties config = new Properties();
        // These five keys get an empty country list; only the two perks list "all".
        for (String key : new String[] {"ad_landing_discord", "ad_landing_speech", "enforce_appodeal", "confiscate",
                "offer_trial"}) {
            config.setProperty(key, NO_COUNTRIES);
        }
        config.setProperty("bgremove", ALL_COUNTRIES);
        config.setProperty("segment", ALL_COUNTRIES);
        // Both URLs are built from the running server's address, so the app's requests reach it.
        config.setProperty("segment_url", server.address() + "/segment");
        config.setProperty("bgremove_url", server.address() + "/bgremove");
        server.remoteConfig(config);
        return server;
    }
}
