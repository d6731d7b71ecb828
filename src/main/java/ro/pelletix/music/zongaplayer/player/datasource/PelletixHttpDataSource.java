package ro.pelletix.music.zongaplayer.player.datasource;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.net.HttpURLConnection;

import ro.pelletix.music.util.UserUtils;

/**
 * HTTP source for the streams. Each request carries the API headers and the session that the API
 * requests carry (see BaseRequest), read again at every open so a new login is used.
 */
public class PelletixHttpDataSource extends DefaultHttpDataSource {

    public PelletixHttpDataSource(String userAgent, TransferListener<? super DataSource> listener,
                                  int connectTimeoutMillis, int readTimeoutMillis) {
        super(userAgent, listener, connectTimeoutMillis, readTimeoutMillis);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String authToken = UserUtils.getAuthToken() != null ? UserUtils.getAuthToken() : "";
        setRequestProperty("Pelletix-Api-Key", "YOUR_PELLETIX_API_KEY");
        setRequestProperty("Pelletix-Api-Version", "1.5");
        if (UserUtils.getBrand() != null) {
            setRequestProperty("Pelletix-Api-Brand", UserUtils.getBrand());
        }
        setRequestProperty("Pelletix-Api-Session", authToken);
        if (UserUtils.isUserLoggedIn()) {
            setRequestProperty("Cookie", "zongasess=" + authToken);
        }
        return super.open(dataSpec);
    }

    /**
     * The connection of the current transfer, or null when none is open.
     */
    public HttpURLConnection getHttpConnection() {
        return getConnection();
    }
}
