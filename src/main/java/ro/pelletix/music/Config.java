package ro.pelletix.music;

import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Where the app reaches its API. The addresses follow the stored branch setting (UserUtils
 * "branch_name"): empty is the live API, "int" the integration host, any other name that branch's
 * integration host, and a whole http(s) URL the server at that URL. The JSON-RPC endpoint is
 * "api" and the settings document "settings.json" under the chosen root.
 */
public final class Config {

    /** Sent in the User-Agent header. */
    public static final String VERSION_NAME = "3.10.7";

    /** The JSON-RPC endpoint. It ends in '?', so query parameters can be appended. */
    public static String BASE_URL;

    public static String SETTINGS_URL;

    /** The server root while the branch is a whole URL, else null. */
    private static String sUrlRoot;

    static {
        changeBranch();
    }

    private Config() {
    }

    /**
     * Recomputes the addresses from the stored branch; before the app has a context, from
     * Utils.TEST_INT_BRANCH.
     */
    public static void changeBranch() {
        String branch = (Utils.getContext() != null ? UserUtils.getBranchName() : Utils.TEST_INT_BRANCH).trim();
        String root;
        if (branch.startsWith("http://") || branch.startsWith("https://")) {
            root = branch.endsWith("/") ? branch : branch + "/";
        } else if (branch.isEmpty()) {
            root = "https://api.musicapp.example/";
        } else if ("int".equals(branch)) {
            root = "https://api.int.musicapp.example/";
        } else {
            root = "https://api." + branch + ".int.musicapp.example/";
        }
        sUrlRoot = branch.startsWith("http") ? root : null;
        BASE_URL = root + "api?";
        SETTINGS_URL = root + "settings.json";
    }

    /** A live address of another host (streams, licences), moved under the branch's server while the branch is a URL. */
    public static String onBranch(String liveUrl) {
        return sUrlRoot == null ? liveUrl : liveUrl.replaceFirst("^https?://[^/]+/", sUrlRoot);
    }
}
