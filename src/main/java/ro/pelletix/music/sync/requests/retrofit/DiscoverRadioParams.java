/*
 * Params body that Gson writes under the key show_only_radios_for_discover; it is true unless the
 * setter changes it before serialization.
 */
package ro.pelletix.music.sync.requests.retrofit;

import com.google.gson.annotations.SerializedName;

public class DiscoverRadioParams extends BaseParams {
    @SerializedName("show_only_radios_for_discover")
    boolean discoverRadiosOnly = true;

    public void setDiscoverRadiosOnly(boolean discoverRadiosOnly) {
        this.discoverRadiosOnly = discoverRadiosOnly;
    }
}
