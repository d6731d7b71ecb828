package ro.pelletix.music;

/**
 * Build flags. A plain source file: the build here generates none.
 */
public final class BuildConfig {

    /** Extra diagnostics (exception reports) in debug builds only. */
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
