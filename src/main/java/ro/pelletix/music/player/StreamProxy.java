/*
 * Serves songs to a media player through a loopback HTTP server running on its own thread. For
 * each connection, readRequest parses the request line and any Range header, looks up the path as
 * a song id in the songs provider, and picks a remote URL or local file, plus an AES/CBC cipher
 * for non-AAC songs. processRequest then opens that source, writes a 200 or 206 header, and copies
 * the bytes (decrypted where a cipher applies) to the socket in 32 KB chunks. init must precede
 * start, and stop ends the loop. Per-request state lives in fields, so clients are served one at a
 * time.
 */
package ro.pelletix.music.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHttpRequest;
import org.json.me.JSONObject;

import ro.pelletix.music.interactor.LogoutFromFacebookInteractor;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.ui.phone.LoginActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * The DefaultLocale suppression covers String.format in writeContentHeaders, which formats the
 * header numbers with the default locale.
 */
@SuppressLint("DefaultLocale")
public class StreamProxy implements Runnable
{

    /**
     * The logging TAG
     */
    private static final String LOG_TAG = StreamProxy.class.getSimpleName();

    /**
     * Content type sent only when processHeaders finds both MP4_AAC_TAG and the full
     * AAC_HEADER_FINDER marker in the first chunk.
     */
    private static final String AUDIO_MP4 = "audio/mp4";

    /**
     * Content type for every other response, including range responses and chunks where no marker
     * was found.
     */
    private static final String AUDIO_MPEG = "audio/mpeg";

    /**
     * A regular 200 response header.
     */
    private static final String HEADER_NORMAL = "HTTP/1.1 200 OK\r\n" + "Content-Type: %s\r\n"
            + "Accept-Ranges: bytes\r\n" + "Content-Length: %d\r\n" + "\r\n";

    /**
     * A partial content response header.
     */
    private static final String HEADER_PARTIAL_CONTENT = "HTTP/1.1 206 Partial Content\r\n"
            + "Content-Type: %s\r\n" + "Accept-Ranges: bytes\r\n" + "Content-Length: %d\r\n"
            + "Content-Range: bytes %d-%d/*\r\n" + "\r\n";

    /**
     * The MP4 AAC header
     */
    private static final byte[] MP4_AAC_HEADER = {
            0x00, 0x00, 0x00, 0x20, 0x66, 0x74, 0x79, 0x70, 0x6D, 0x70, 0x34, 0x32, 0x00, 0x00,
            0x00, 0x00
    };

    /**
     * The MP4 AAC tag
     */
    private static final byte[] MP4_AAC_TAG = {
            0x4D, 0x34, 0x41, 0x20
    };

    /**
     * The AAC header finder
     */
    private static final byte[] AAC_HEADER_FINDER = {
            0x6d, 0x70, 0x34, 0x32, 0x69, 0x73, 0x6f, 0x6d
    };

    /**
     * The preferences name
     */
    public static final String LOW_PREF = "low.prefs";

    /**
     * The max number of errors
     */
    private static final int MAX_ERROR_COUNT = 3;

    /**
     * Song id taken from the latest request path; it is static, so it is shared by all StreamProxy
     * instances.
     */
    private static String songId;

    /**
     * Id of the song requested before the current one, or empty if there was none; readRequest
     * compares it with songId so that a repeated request for the same song does not get the forced
     * low-quality switch.
     */
    private static String previousSongId;

    /**
     * Is aac flag
     */
    private boolean isAAC;

    /**
     * The socket
     */
    private ServerSocket socket;

    /**
     * The port
     */
    private int port = 0;

    /**
     * The io thread
     */
    private Thread thread;

    /**
     * Is running flag
     */
    private volatile boolean isRunning = true;

    /**
     * Is seek flag
     */
    private boolean isSeek;

    /**
     * Our decryption key
     */
    private String mKey;

    /**
     * Our initialization vector
     */
    private String mIv;

    /**
     * Our decryption cipher
     */
    private Cipher mCipher;

    /**
     * The first byte of the requested range
     */
    private long mRange;

    /**
     * My preferences
     */
    private SharedPreferences mPreference;

    /**
     * Logout from facebook iteractor
     */
    private LogoutFromFacebookInteractor mLogoutFromFacebookInteractor;

    /**
     * The song url
     */
    private String songUrl;

    /**
     * The length url
     */
    private String lengthUrl;

    /**
     * Creates the logout interactor
     */
    public StreamProxy()
    {
        // processRequest runs this interactor when a 403 says the account may not play.
        mLogoutFromFacebookInteractor = new LogoutFromFacebookInteractor();
    }

    /**
     * Gives back the current port
     * 
     * @return the port
     */
    public int getPort()
    {
        // Zero until init binds the socket, then the port the system assigned.
        return port;
    }

    /**
     * The initialization, should be called before {@link #start()}
     */
    public void init()
    {
        try
        {
            socket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]
            {
                    127, 0, 0, 1
            }));
            // The 10 second accept timeout makes run wake up regularly and re-check isRunning, so
            // the loop can end after stop.
            socket.setSoTimeout(10000);
            // Read back after binding because the requested port was 0.
            port = socket.getLocalPort();
            // Mode 0 is private. These preferences hold the errorcount and the per-song low flags
            // that choose stream quality.
            mPreference = Utils.getContext().getSharedPreferences(LOW_PREF, 0);
            LogUtils.LOGI(LOG_TAG, "port " + port + " obtained");
        } catch (UnknownHostException e)
        {
            // On failure socket stays null, so a later start throws IllegalStateException.
            LogUtils.LOGE(LOG_TAG, "Error initializing server", e);
        } catch (IOException e)
        {
            LogUtils.LOGE(LOG_TAG, "Error initializing server", e);
        }
    }

    /**
     * Starts the stream proxy
     */
    public void start()
    {
        if (socket == null)
        {
            throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
        }

        thread = new Thread(this);
        thread.start();
        Utils.setUncaughtExHandler(thread);
    }

    /**
     * Stops the StreamProxy
     */
    public void stop()
    {
        // isRunning is volatile so the proxy thread sees the change. The accept loop notices it
        // after the current accept returns or times out (at most 10 s), and the copy loops in
        // processRequest notice it at their next chunk.
        isRunning = false;
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    /**
     * Accepts clients and serves their requests until stopped
     */
    @Override
    public void run()
    {
        HttpRequest request;
        Socket client = null;

        LogUtils.LOGI(LOG_TAG, "running");

        while (isRunning)
        {
            try
            {
                // Blocks for up to 10 seconds; a timeout goes to the SocketTimeoutException branch
                // and the loop checks isRunning again.
                client = socket.accept();
                if (client == null)
                {
                    continue;
                }
                LogUtils.LOGI(LOG_TAG, "client connected");
                // readRequest resets and fills the per-request fields (isSeek, mRange, isAAC,
                // songUrl, lengthUrl, mCipher) that processRequest reads, so these two calls must
                // run in this order.
                request = readRequest(client);
                if (request != null)
                {
                    // Handled synchronously, so a second client waits until this stream ends;
                    // processRequest closes the client itself.
                    processRequest(request, client);
                } else
                {
                    // A null request means there was no request line, the song id is unknown, or
                    // cipher setup failed; the client is closed with no response.
                    client.close();
                }
            } catch (SocketTimeoutException e)
            {
                // accept timed out, check the running flag again
            } catch (IOException e)
            {
                LogUtils.LOGE(LOG_TAG, "Error connecting to client", e);
            }
        }

        LogUtils.LOGI(LOG_TAG, "Proxy interrupted. Shutting down.");
        try
        {
            // Reached only once isRunning is false; closing releases the listening port.
            socket.close();
        } catch (IOException e)
        {
            LogUtils.LOGE(LOG_TAG, "Error closing server", e);
        }
    }

    /**
     * Reads and discards the given number of bytes from the stream
     * 
     * @param in the input stream
     * @param count the number of bytes to discard
     * @throws IOException if it fails
     */
    private void skipFully(InputStream in, long count) throws IOException
    {
        // Skipping by reading pushes the discarded bytes through any wrapping stream, such as the
        // CipherInputStream, so its state moves on with the position.
        byte[] skipBuff = new byte[8192];
        while (count > 0)
        {
            // Each read asks for at most 8192 bytes. For example, a count of 20000 takes reads of
            // 8192, 8192 and 3616 when the stream fills each request.
            int read = in.read(skipBuff, 0, (int) Math.min(skipBuff.length, count));
            if (read == -1)
            {
                // End of stream stops the skip early, leaving the rest of count unskipped with no
                // error.
                break;
            }
            count -= read;
        }
    }

    /**
     * Reads the request from the client
     * 
     * @param client the client to read from
     * @return the readed request
     */
    private HttpRequest readRequest(Socket client)
    {
        HttpRequest request = null;
        InputStream is;
        String firstLine;

        LogUtils.LOGI(LOG_TAG, "Thread name in proxy: " + Thread.currentThread().getName());

        try
        {
            is = client.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
            firstLine = reader.readLine();
            // Reset for each request so a Range header from an earlier request does not carry
            // over.
            isSeek = false;
            mRange = 0;

            String line;
            StringBuilder builder = new StringBuilder();
            int counter = 0;
            int charPos = 0;
            while (true)
            {
                line = reader.readLine();
                if (line == null)
                {
                    // End of stream is counted, and the second null read ends the loop, so a
                    // client that closes without sending a blank line still finishes header
                    // parsing.
                    counter++;

                    if (counter == 2)
                    {
                        break;
                    }
                } else
                {
                    // Only the start of the first range is kept. For example, Range:
                    // bytes=1000-1999 gives mRange 1000 and isSeek true, and bytes=500- gives 500;
                    // a suffix form such as bytes=-500 leaves charPos at 0 and parses to -500.
                    if (line.startsWith("Range: bytes="))
                    {
                        isSeek = true;
                        line = line.substring("Range: bytes=".length());
                        charPos = line.indexOf('-');
                        if (charPos > 0)
                        {
                            line = line.substring(0, charPos);
                        }
                        mRange = Long.parseLong(line);
                    }

                    // an empty line ends the headers
                    if ("".equals(line))
                    {
                        // A blank line ends the headers; the request body, if any, is not read.
                        break;
                    }
                }
                builder.append(line).append("\r\n");
            }

            LogUtils.LOGI(LOG_TAG, "media player req headers " + builder.toString());

        } catch (IOException e)
        {
            LogUtils.LOGE(LOG_TAG, "Error parsing request", e);
            // On a read error the method returns null, and the client is closed.
            return request;
        }

        if (firstLine == null)
        {
            LogUtils.LOGW(LOG_TAG, "Proxy client closed connection without a request.");
        } else
        {
            LogUtils.LOGI(LOG_TAG, "[FirstLine]: " + firstLine);
            // The request line splits into method and URI; for example GET /12345 HTTP/1.1 gives
            // GET and /12345.
            StringTokenizer st = new StringTokenizer(firstLine);
            String method = st.nextToken();
            String uri = st.nextToken();

            if (songId != null)
            {
                previousSongId = new String(songId);
            } else
            {
                previousSongId = "";
            }
            // Everything after the leading slash is the song id, so /12345 becomes 12345; any
            // query string would stay attached.
            songId = uri.substring(1);
            LogUtils.LOGI(LOG_TAG, songId);
            // Looks up the song row by id_song. The numeric column indexes used below are
            // positions in QuerySongs.PROJECTION_SIMPLE.
            Cursor c = Utils
                    .getContext()
                    .getContentResolver()
                    .query(PelletixContract.Songs.buildWithFavoriteUri(), QuerySongs.PROJECTION_SIMPLE, "id_song=?",
                            new String[]
                            {
                                songId
                            }, "songs._id ASC");

            if (c == null || c.getCount() == 0)
            {
                if (c != null)
                {
                    c.close();
                }
                // An unknown song closes the cursor and returns null, so run closes the client.
                return null;
            }
            c.moveToFirst();

            // Column 5 holds the remote song URL.
            songUrl = c.getString(5);
            // URLs ending in mnts.aac take the path without a cipher; only the auth token is
            // appended, as the zongasess parameter.
            if (songUrl.endsWith("mnts.aac"))
            {
                isAAC = true;
                songUrl += "?zongasess=" + UserUtils.getAuthToken();

                // Column 7 is a local track path. When that file exists it replaces the URL, and
                // processRequest reads it from disk because it no longer starts with http.
                String trackFilePath = c.getString(7);
                if (trackFilePath != null && !trackFilePath.equals("")
                        && (new File(trackFilePath)).exists())
                {
                    songUrl = trackFilePath;
                }
                c.close();
            } else
            {
                isAAC = false;
                // urlPart is built from the last-but-two and last-but-one dot-separated pieces and
                // seeds the key. For example, a URL whose last three pieces are x/abc, def and mp3
                // gives x/abc.def. The URL must have at least three pieces.
                String[] splitted = songUrl.split("\\.");

                int len = splitted.length;
                String urlPart = splitted[len - 3] + "." + splitted[len - 2];

                // Low quality is forced when errorcount has reached MAX_ERROR_COUNT (3) or this
                // song was flagged low after a failed stream, but not when the same song is
                // requested twice in a row.
                boolean switchDown = true;
                if (mPreference.getInt("errorcount", 0) >= MAX_ERROR_COUNT)
                {
                    switchDown = true;
                } else
                {
                    switchDown = false;
                }

                if (!switchDown)
                {
                    switchDown = mPreference.getBoolean(songId + "low", false);
                }

                if (switchDown && !songId.equals(previousSongId))
                {
                    switchDown = true;
                } else
                {
                    switchDown = false;
                }

                // Otherwise .hi is chosen when the network is good or the user chose high quality.
                // For example, errorcount 3 with a new song gives .lo even on a good network.
                if ((Utils.isNetworkGood() || UserUtils.getAudioQuality() == UserUtils.AudioQuality.HIGH)
                        && !switchDown)
                {
                    songUrl += ".hi";
                } else
                {
                    songUrl += ".lo";
                }

                // lengthUrl names a companion resource that processRequest reads only when the
                // response has no Content-Length.
                lengthUrl = songUrl + ".length";

                LogUtils.LOGI(LOG_TAG, "Song Url: " + songUrl);

                String token = "?zongasess=" + UserUtils.getAuthToken();
                songUrl = songUrl + token;

                // The device id goes only on the song URL; lengthUrl carries just the token.
                songUrl = songUrl + "&device_id=" + Utils.getUUID();
                lengthUrl = lengthUrl + token;
                String trackFilePath = c.getString(7);
                if (trackFilePath != null && !trackFilePath.equals("")
                        && (new File(trackFilePath)).exists())
                {
                    songUrl = trackFilePath;
                    // For a local file, column 13 replaces urlPart as the key seed, so the key
                    // comes from the stored value and not from the current URL.
                    urlPart = c.getString(13);
                }
                c.close();

                // Key and IV are the first 16 characters of Utils.md5 applied to a prefix plus
                // urlPart. Their UTF-8 bytes give the AES key and the 16-byte CBC IV.
                mKey = Utils.md5("k" + urlPart).substring(0, 16);

                mIv = Utils.md5("iv" + urlPart).substring(0, 16);
                try
                {
                    SecretKeySpec key = new SecretKeySpec(mKey.getBytes("UTF-8"), "AES");

                    // NoPadding means the cipher strips no padding at the end; the data is taken
                    // as whole 16-byte blocks.
                    mCipher = Cipher.getInstance("AES/CBC/NoPadding");
                    mCipher.init(Cipher.DECRYPT_MODE, key,
                            new IvParameterSpec(mIv.getBytes("UTF-8")));
                } catch (Exception e1)
                {
                    // A cipher setup failure returns null, so the client is closed without a
                    // response.
                    return request;
                }
            }

            // The request URI is either the remote URL with its query parameters or a local path;
            // processRequest branches on that prefix.
            request = new BasicHttpRequest(method, songUrl);
        }
        return request;
    }

    /**
     * Initiates a http conncetion
     * 
     * @param url the url to connect
     */
    private HttpURLConnection download(String url)
    {
        HttpURLConnection c;
        URL endpointUrl;
        try
        {
            endpointUrl = new URL(url);
            // The connection goes through the HttpInstrumentation wrapper; connect sends the
            // request, and any failure returns null.
            c = (HttpURLConnection) (HttpInstrumentation.openConnection(endpointUrl
                    .openConnection()));
            c.setRequestProperty("User-Agent", "Android");
            c.connect();
            // Sets a process-wide system property, after this connection is already open.
            System.setProperty("http.keepAlive", "false");
            return c;
        } catch (MalformedURLException e)
        {
            LogUtils.LOGE(LOG_TAG, "Error downloading", e);
        } catch (IOException e)
        {
            LogUtils.LOGE(LOG_TAG, "Error downloading", e);
        }

        return null;
    }

    /**
     * Procceses the request from the client
     * 
     * @param request the request to process
     * @param client the client to port to
     * @throws IllegalStateException if it fails
     * @throws IOException if it fails
     */
    private void processRequest(HttpRequest request, Socket client) throws IllegalStateException,
            IOException
    {
        InputStream data;
        byte[] buff;
        long contentLength;
        HttpURLConnection c = null;
        File f;
        CipherInputStream cis;

        if (request == null)
        {
            return;
        }
        LogUtils.LOGI(LOG_TAG, "processing");
        RequestLine requestLine = request.getRequestLine();
        String url = requestLine.getUri();

        try
        {
            // URIs starting with http are fetched remotely; anything else is opened as a local
            // file path.
            if (url.startsWith("http"))
            {
                c = download(url);
                if (c == null)
                {
                    client.close();
                    return;
                }
                // Only 403 gets special handling. For other error codes getInputStream throws, and
                // the outer catch logs the error.
                int status = c.getResponseCode();
                LogUtils.LOGE("streamproxytheshit", "Status: " + status);

                if (status == 403)
                {

                    // The 403 body is read as JSON holding error.status; a body that is not in
                    // that form throws and ends in the outer catch.
                    String errorStatus = getText(c.getErrorStream());

                    JSONObject obj = new JSONObject(errorStatus);

                    errorStatus = obj.getJSONObject("error").getString("status");
                    LogUtils.LOGE("StreamProxy", "got exception : " + errorStatus);
                    Intent intent = null;

                    // These two statuses clear the auth token, run the logout interactor and open
                    // LoginActivity with not_allowed. Any other 403 status opens MainActivity with
                    // error_playback.
                    if ("cannot_play_on_several_devices".equals(errorStatus)
                            || "not_logged_in".equals(errorStatus))
                    {
                        intent = new Intent(Utils.getContext(), LoginActivity.class);
                        intent.putExtra("not_allowed", "not_allowed");
                        UserUtils.setAuthToken(null);
                        mLogoutFromFacebookInteractor.execute();
                    } else
                    {
                        intent = new Intent(Utils.getContext(), MainActivity.class);
                        intent.putExtra("error_playback", true);
                    }

                    // CLEAR_TASK exists only from Honeycomb on, so it is added conditionally;
                    // NEW_TASK allows starting an activity from a non-Activity context.
                    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
                    if (Utils.hasHoneycomb())
                    {
                        flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
                    }
                    intent.setFlags(flags);
                    Utils.getContext().startActivity(intent);
                    // The process is killed right after the activity is started, so the proxy does
                    // no further work.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                if (c.getHeaderField("Content-Length") != null)
                {
                    // The advertised length is cut by 1024 bytes; for example, Content-Length
                    // 5000000 gives contentLength 4998976. The length URL and local-file branches
                    // apply the same cut.
                    contentLength = Integer.parseInt(c.getHeaderField("Content-Length")) - 1024;
                } else
                {
                    // With no Content-Length, a second request fetches lengthUrl, whose body must
                    // be the length as decimal text.
                    String length = getText(HttpInstrumentation.openConnection((new URL(lengthUrl))
                            .openConnection()).getInputStream());
                    contentLength = Integer.parseInt(length) - 1024;
                }

                LogUtils.LOGI(LOG_TAG, "downloading... " + contentLength);
                data = c.getInputStream();
            } else
            {
                LogUtils.LOGI(LOG_TAG, "Opening file: " + url);
                f = new File(url);
                // A local file gets the same 1024-byte cut from its size on disk.
                contentLength = f.length() - 1024;
                data = new FileInputStream(f);
            }
            LogUtils.LOGI(LOG_TAG, "headers done length=" + contentLength);

            try
            {
                buff = new byte[32768];

                // Songs with a cipher are decrypted as they are read; AAC-flagged sources are
                // copied as they are.
                if (!isAAC)
                {
                    cis = new CipherInputStream(data, mCipher);
                    // With a positive range start, that many bytes are discarded and a header is
                    // written without sniffing the format. Otherwise processHeaders reads the
                    // first chunk, chooses the content type and writes both the header and the
                    // chunk.
                    if (mRange > 0)
                    {
                        skipFully(cis, mRange);
                        writeContentHeaders(isSeek, AUDIO_MPEG, contentLength, mRange, client.getOutputStream());
                    } else
                    {
                        processHeaders(isSeek, contentLength, mRange, cis, client.getOutputStream());
                    }
                    while (isRunning)
                    {
                        int time = cis.read(buff, 0, buff.length);
                        if (time == -1)
                        {
                            break;
                        }
                        // Chunks are written only while the socket still looks open; otherwise
                        // reading goes on and the data is dropped until end of stream or stop.
                        if (!client.isOutputShutdown() && client.isConnected())
                        {
                            client.getOutputStream().write(buff, 0, time);
                            client.getOutputStream().flush();
                        }
                    }
                    cis.close();
                } else
                {
                    if (mRange > 0)
                    {
                        skipFully(data, mRange);
                        writeContentHeaders(isSeek, AUDIO_MPEG, contentLength, mRange, client.getOutputStream());
                    } else
                    {
                        processHeaders(isSeek, contentLength, mRange, data, client.getOutputStream());
                    }

                    while (isRunning)
                    {
                        int time = data.read(buff, 0, buff.length);
                        if (time == -1)
                        {
                            break;
                        }
                        if (!client.isOutputShutdown() && client.isConnected())
                        {
                            client.getOutputStream().write(buff, 0, time);
                            client.getOutputStream().flush();
                        }
                    }
                    data.close();
                }
            } catch (Exception e)
            {
                // Any exception while copying flags this song low and raises errorcount once per
                // song. For example, a third distinct failing song brings errorcount to 3, after
                // which readRequest picks .lo for each new song.
                if (!mPreference.getBoolean(songId + "low", false))
                {

                    int count = mPreference.getInt("errorcount", 0);
                    mPreference.edit().putBoolean(songId + "low", true).putInt("errorcount", count + 1)
                            .commit();
                }
                LogUtils.LOGE("", e.getMessage(), e);
            } finally
            {
                // This cleanup runs whether or not copying succeeded: it closes the client socket,
                // disconnects the HTTP connection and closes the source stream.
                if (!client.isClosed())
                {
                    client.close();
                }
                if (c != null)
                {
                    c.disconnect();
                }
                data.close();
            }
        } catch (Exception e1)
        {
            // Failures before copying starts, such as a bad status, an unparsable length or a
            // missing file, are only logged here.
            LogUtils.LOGE(LOG_TAG, "Some confusing error", e1);

        }
    }

    /**
     * Processes the headers
     * 
     * @param isSeek is a seek command
     * @param contentLength the content length
     * @param mRange the range of the song
     * @param in the input stream
     * @param out the output stream
     * @throws IOException if it fails
     */
    public void processHeaders(boolean isSeek, long contentLength, long mRange, InputStream in,
            OutputStream out) throws IOException
    {
        // A single read fills buf, so numread may be below 16 KB; the scan below still runs over
        // the whole buffer.
        byte[] buf = new byte[16 * 1024];
        int numread = in.read(buf, 0, buf.length);
        boolean aacFound = false;
        boolean mp4Found = false;

        // mp4Found is decided again at every position holding the tag's first byte. When the
        // marker matches, it therefore reflects the last such position before or at it.
        for (int i = 0; i < buf.length; i++)
        {

            // Search for MP4 tag
            if (buf[i] == MP4_AAC_TAG[0])
            {
                mp4Found = true;
                // Determine if we have complete tag
                for (int j = 0; j < MP4_AAC_TAG.length; j++)
                {
                    // Near the end of buf, the bounds check skips the missing bytes, so a partial
                    // match there still counts as found.
                    if ((j + i) < buf.length)
                    {
                        if (MP4_AAC_TAG[j] != buf[j + i])
                        {
                            mp4Found = false;
                            break;
                        }
                    }
                }
            }

            if (buf[i] == AAC_HEADER_FINDER[0])
            {
                aacFound = true;

                for (int j = 0; j < AAC_HEADER_FINDER.length; j++)
                {
                    if ((j + i) < buf.length)
                    {
                        if (AAC_HEADER_FINDER[j] != buf[j + i])
                        {
                            aacFound = false;
                            break;
                        }
                    }
                }

                // Write out headers
                if (aacFound)
                {
                    LogUtils.LOGI(LOG_TAG, "It's an aac file, we are overwriting the header");

                    // Write out MP4 header
                    if (mp4Found)
                    {
                        LogUtils.LOGE(LOG_TAG, "Its mp4");
                        writeContentHeaders(isSeek, AUDIO_MP4, contentLength, mRange, out);

                        // Write in new header
                        out.write(MP4_AAC_HEADER, 0, MP4_AAC_HEADER.length);

                        // Rewrite MP4 tag
                        out.write(MP4_AAC_TAG, 0, MP4_AAC_TAG.length);

                        // Write the remaining stuff to the player
                        out.write(buf, i, numread - i);
                    } else
                    {

                        // Without the tag, the whole chunk is passed on unchanged as audio/mpeg.
                        LogUtils.LOGE(LOG_TAG, "Its not mp4");
                        writeContentHeaders(isSeek, AUDIO_MPEG, contentLength, mRange, out);
                        out.write(buf, 0, numread);
                    }

                    // Stops at the first full marker match.
                    break;
                }
            }
        }

        LogUtils.LOGE(LOG_TAG, "AAC not found!");

        // With no marker, the chunk is sent unchanged after an audio/mpeg header.
        if (!aacFound)
        {
            writeContentHeaders(isSeek, AUDIO_MPEG, contentLength, mRange, out);
            out.write(buf, 0, numread);
        }
    }

    /**
     * Write out the headers to the client
     * 
     * @param isSeek is a seek command
     * @param contentType the type of the content
     * @param contentLength the length of the content
     * @param mRange the range of the music
     * @param out the output stream
     * @throws IOException if it fails
     */
    private void writeContentHeaders(boolean isSeek, String contentType, long contentLength,
            long mRange, OutputStream out) throws IOException
    {
        String headers;
        if (isSeek)
        {
            headers = String.format(HEADER_PARTIAL_CONTENT, contentType, contentLength - mRange,
                    mRange, contentLength - 1);
        } else
        {
            // A non-seek response is a 200 that advertises the full contentLength.
            headers = String.format(HEADER_NORMAL, contentType, contentLength);
        }

        LogUtils.LOGI(LOG_TAG, "writing to client" + headers);
        byte[] buffer = headers.getBytes();
        out.write(buffer, 0, buffer.length);
        out.flush();
    }

    /**
     * Gives back the text representation of the given input stream
     * 
     * @param is the input stream to convert
     * @return the text representation
     * @throws Exception if it feils
     */
    private String getText(InputStream is) throws Exception
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String inputLine;

        StringBuilder response = new StringBuilder();
        // Line breaks are dropped, so the lines of a multi-line body are joined; this is used for
        // the 403 JSON and the length text.
        while ((inputLine = in.readLine()) != null)
        {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }
}
