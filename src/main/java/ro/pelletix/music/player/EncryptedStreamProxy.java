package ro.pelletix.music.player;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.json.me.JSONObject;

import ro.pelletix.music.util.EncryptionUtils;
import ro.pelletix.music.util.LogUtils;

/**
 * A simple proxy that will decrypt an offline saved, encrypted track
 */
public class EncryptedStreamProxy implements Runnable {

    private static final String TAG = EncryptedStreamProxy.class.getSimpleName();

    /**
     * The socket on which the server listens
     */
    private ServerSocket mSocket;

    /**
     * The currently active Thread
     */
    private Thread mThread;

    /**
     * True as long as the proxy is running
     */
    private volatile boolean mIsRunning = true;

    /**
     * The port on which the socket is opened (0 until init() has been called).
     */
    private int mPort = 0;

    /**
     * The range (from how much to start streaming the audio track)
     */
    private long mRange = -1;

    /**
     * The path to the song
     */
    private String mSongPath;

    /**
     * The size of the track being played
     */
    private long mSongSize;

    /**
     * The type of the current media
     */
    private String mSongType;

    /**
     * Creates the EncryptedStreamProxy, with the following parameters:
     *
     * @param path The path to the song
     * @param songInfo The song's details (offline size and content type)
     */
    public EncryptedStreamProxy(String path, JSONObject songInfo) {
        // The size is read unconditionally and later drives Content-Length. Only the content type
        // is optional.
        mSongPath = path;
        mSongSize = songInfo.getLong("songs_offline_size");

        // Defaults to mpeg when no type is stored
        mSongType = songInfo.has("songs_offline_type") ?
                songInfo.getString("songs_offline_type") : "audio/mpeg";

        LogUtils.LOGI(TAG, "Current content type: " + mSongType);
    }

    /**
     * Initializes a local web server on a free loopback port
     */
    public void init() {
        try {
            mSocket = new ServerSocket(mPort, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
            // accept() gives up after 5 s, so the run loop re-checks mIsRunning even when no
            // client connects.
            mSocket.setSoTimeout(5000);
            // This property is process-wide and affects every HttpURLConnection opened afterwards,
            // not just this proxy.
            System.setProperty("http.keepAlive", "false");

            /* Fetch the port, in case a free one was picked */
            mPort = mSocket.getLocalPort();
            LogUtils.LOGW(TAG, "port " + mPort + " obtained");
        } catch (UnknownHostException e) {
            LogUtils.LOGE(TAG, "Error initializing server", e);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Error initializing server", e);
        }
    }

    /**
     * Get the port on which the server is listening
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Starts the proxy server
     */
    public void start() {
        if (mSocket == null) {
            throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
        }

        mThread = new Thread(this, "WorkerTh_EncSP");
        mThread.start();
    }

    /**
     * Stops the proxy server
     */
    public void stop() {
        LogUtils.LOGE(TAG, "STOP CALLED!");

        mIsRunning = false;

        if (mThread == null) {
            throw new IllegalStateException("Cannot stop proxy; it has not been started.");
        }

        // Interrupting does not unblock ServerSocket.accept(). The loop ends at the next accept
        // timeout or after the current chunk, so shutdown can take about 5 s.
        mThread.interrupt();
    }

    @Override
    public void run() {
        InputStream stream;

        LogUtils.LOGW(TAG, "running on thread: " + Thread.currentThread());

        // Clients are served one at a time on this thread. A second request waits in the accept
        // queue until the current stream finishes.
        while (mIsRunning) {
            try {
                Socket client = mSocket.accept();

                if (client == null) {
                    continue;
                }

                LogUtils.LOGW(TAG, "client connected");

                // Reading the request headers here sets mRange before processRequest builds the
                // status line and headers.
                stream = readFile(mSongPath, client);

                processRequest(stream, client);

            } catch (SocketTimeoutException e) {
                // Do nothing
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "Error connecting to client", e);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Any other exception: ", e);
            }
        }

        LogUtils.LOGD(TAG, "Proxy interrupted. Shutting down.");

        try {
            mSocket.close();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Error closing server socket", e);
        }
    }

    private InputStream readFile(String path, Socket client) {
        InputStream inputStream = null;

        try {
            storeRangeIfAvailable(client);
            inputStream = new BufferedInputStream(new FileInputStream(path));

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Error when reading file", ex);
        }

        return inputStream;
    }

    private void storeRangeIfAvailable(Socket client) {
        // Reset for every request so that a range from a previous client never carries over.
        mRange = -1;

        int charPos;

        String line;

        try {
            InputStream is = client.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);

            line = reader.readLine();
            while (line != null) {
                LogUtils.LOGI(TAG, "Request header: " + line);

                // Example: "Range: bytes=1000-" becomes "1000-", the dash is at 4, and mRange is
                // 1000. Only the start offset is kept, and any end value is ignored.
                if (line.startsWith("Range: bytes=")) {
                    line = line.substring(13);

                    charPos = line.indexOf('-');

                    // A suffix form such as "bytes=-500" has its dash at 0 and parses to -500,
                    // which every later check treats as no range.
                    if (charPos > 0) {
                        line = line.substring(0, charPos);
                    }

                    // A non-numeric value throws NumberFormatException. readFile catches it and
                    // returns a null stream, so no response is written.
                    mRange = Long.parseLong(line);
                }

                // Empty line - no more headers
                if ("".equals(line)) {
                    return;
                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Error when trying to read range.", e);
        }
    }

    private void processRequest(InputStream inputStream, Socket client)
            throws IllegalStateException, IOException {
        // A null stream means the file could not be opened or the request headers failed to parse.
        if (inputStream == null) {
            client.close();
            return;
        }

        Header[] headers = getHttpHeaders();

        HttpResponse response = getHttpResponse();
        response.setHeaders(headers);

        LogUtils.LOGW(TAG, "writing headers");

        StringBuilder httpString = new StringBuilder();
        httpString.append(response.getStatusLine().toString()).append("\n");
        for (Header h : headers) {
            httpString.append(h.getName()).append(": ").append(h.getValue()).append("\n");
        }
        httpString.append("\n");

        LogUtils.LOGI(TAG, "Output headers: " + httpString);

        LogUtils.LOGW(TAG, "headers done");

        try {
            // The status line, headers and the blank separator line go out as one buffer before
            // any body bytes.
            byte[] buffer = httpString.toString().getBytes();
            int readBytes;

            LogUtils.LOGW(TAG, "writing to client");
            client.getOutputStream().write(buffer, 0, buffer.length);

            // Start streaming content
            byte[] buff = new byte[64 * 1024];

            // Skip outside byte range
            if (mRange > -1) {
                inputStream.skip(mRange);
            }

            // mIsRunning is checked once per 64 KiB chunk, so stop() ends a transfer after the
            // current chunk.
            while (mIsRunning && (readBytes = inputStream.read(buff, 0, buff.length)) != -1) {
                // Decrypt the bytes
                byte[] decryptedBytes = EncryptionUtils.toggleBytesEncryption(buff, readBytes);

                // Only readBytes bytes are written, because the last read usually fills just part
                // of the buffer.
                client.getOutputStream().write(decryptedBytes, 0, readBytes);
                client.getOutputStream().flush();
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception when writing to client", e);
        } finally {
            // Each connection carries exactly one response. The file and the socket are both
            // closed whatever happened while writing.
            inputStream.close();
            client.close();
        }
    }

    private BasicHttpResponse getHttpResponse() {
        // Partial content when a range was requested
        if (mRange > -1) {
            // The status depends only on whether a start offset was parsed. It must stay
            // consistent with the Content-Range header added in getHttpHeaders.
            return new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), 206, "Partial Content");
        } else {
            return new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), 200, "OK");
        }
    }

    private Header[] getHttpHeaders() {
        ArrayList<Header> l = new ArrayList<>(6);

        LogUtils.LOGE(TAG, "Song type/size: " + mSongType + " / " + mSongSize + " - range: " + mRange);
        l.add(new BasicHeader("Content-Type", mSongType));
        // Tells the client it may send Range requests, which storeRangeIfAvailable then reads.
        l.add(new BasicHeader("Accept-Ranges", "bytes"));

        // If there is a range set, only the bytes from the range on are sent
        l.add(new BasicHeader("Content-Length", mRange > -1 ?
                Long.toString(mSongSize - mRange) : Long.toString(mSongSize)));

        if (mRange > -1) {
            l.add(new BasicHeader("Content-Range", "bytes " + mRange + "-" + (mSongSize - 1) + "/*"));
        }

        return l.toArray(new Header[l.size()]);
    }
}
