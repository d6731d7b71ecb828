/*
 * Reads a byte range of one local file. Open places a RandomAccessFile at the requested offset and
 * works out how many bytes remain. Each read pulls at most that many bytes, toggles them back
 * through EncryptionUtils and copies them into the caller's buffer. Close releases the file. An
 * optional listener hears about the start, each chunk and the end. Close also copes with a failed
 * open, since it tolerates a null file.
 */
package ro.pelletix.music.player;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.RandomAccessFile;

import ro.pelletix.music.util.EncryptionUtils;

/**
 * Reads an offline copy saved by the download, undoing the offline encryption
 * (EncryptionUtils, which works byte by byte, so reads may start anywhere).
 */
public class LocalFileDataSource implements DataSource {

    private final TransferListener<? super LocalFileDataSource> mListener;

    private RandomAccessFile mFile;
    private Uri mUri;
    private long mBytesRemaining;
    private boolean mOpened;

    /**
     * @param listener told about the transfers, or null
     */
    public LocalFileDataSource(TransferListener<? super LocalFileDataSource> listener) {
        mListener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        mFile = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        mFile.seek(dataSpec.position);
        // With C.LENGTH_UNSET the range runs to the end of the file: a 1000-byte file opened at
        // position 200 leaves 800 bytes. Otherwise the requested length is taken as given.
        mBytesRemaining = dataSpec.length == C.LENGTH_UNSET ? mFile.length() - dataSpec.position : dataSpec.length;
        mOpened = true;
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        return mBytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (mBytesRemaining <= 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // The array is sized to the smaller of the request and what is left, so reads stay inside
        // the range set by open. With 300 bytes left and readLength 4096, it asks for 300.
        byte[] encrypted = new byte[(int) Math.min(readLength, mBytesRemaining)];
        int read = mFile.read(encrypted, 0, encrypted.length);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        // Only the first read bytes are toggled and copied, because the file may return fewer
        // bytes than were asked for.
        System.arraycopy(EncryptionUtils.toggleBytesEncryption(encrypted, read), 0, buffer, offset, read);
        mBytesRemaining -= read;
        if (mListener != null) {
            mListener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mFile != null) {
                mFile.close();
            }
        } finally {
            mFile = null;
            mUri = null;
            // mOpened makes onTransferEnd fire once per successful open. It stays silent after a
            // failed open or a second close.
            if (mOpened) {
                mOpened = false;
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
        }
    }
}
