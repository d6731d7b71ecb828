package ro.pelletix.music.player;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the player cache with the start of a DASH stream ahead of playback: the manifest, then for
 * every representation its initialization segment and first segments.
 */
public class PelletixDashDownloader {

    private final Uri mManifestUri;
    private final DownloaderConstructorHelper mConstructorHelper;

    public PelletixDashDownloader(Uri manifestUri, DownloaderConstructorHelper constructorHelper) {
        mManifestUri = manifestUri;
        mConstructorHelper = constructorHelper;
    }

    /**
     * Caches the first segmentCount segments of each representation. Stops with
     * InterruptedException when the calling thread is interrupted.
     */
    public void downloadSegments(int segmentCount) throws IOException, InterruptedException {
        CacheDataSource dataSource = mConstructorHelper.buildCacheDataSource();
        DashManifest manifest = DashManifest.load(dataSource, mManifestUri);
        List<Uri> uris = new ArrayList<>();
        for (DashManifest.Representation representation : manifest.representations) {
            if (representation.initializationUri != null) {
                uris.add(representation.initializationUri);
            }
            uris.addAll(representation.segmentUris.subList(0,
                    Math.min(segmentCount, representation.segmentUris.size())));
        }
        byte[] buffer = new byte[16 * 1024];
        for (Uri uri : uris) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            try {
                dataSource.open(new DataSpec(uri));
                while (dataSource.read(buffer, 0, buffer.length) != C.RESULT_END_OF_INPUT) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } finally {
                dataSource.close();
            }
        }
    }
}
