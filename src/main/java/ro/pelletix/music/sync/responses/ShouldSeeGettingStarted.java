package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Will display if the user should see a getting started dialog and if we can allow him to skip it
 */
public class ShouldSeeGettingStarted {
    @SerializedName("result")
    Result result;

    /**
     * Both getters return false when result is absent, so a missing reply means no dialog and no
     * skip.
     */
    public boolean isCanSkip() {
        return result != null ? result.canSkip : false;
    }

    public boolean isShowGettingStarted() {
        return result != null ? result.showGettingStarted : false;
    }

    class Result {
        @SerializedName("show_getting_started")
        boolean showGettingStarted;

        @SerializedName("can_skip")
        boolean canSkip;
    }
}
