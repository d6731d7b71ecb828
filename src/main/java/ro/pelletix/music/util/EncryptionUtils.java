package ro.pelletix.music.util;

/**
 * The at-rest format of offline copies: every byte is XOR-ed with OFFLINE_KEY. The same call
 * encrypts (DownloadRunnable) and decrypts (EncryptedStreamProxy, LocalFileDataSource). Each byte
 * is handled on its own, so files written and read in chunks of any size, or from any offset,
 * round-trip.
 */
public final class EncryptionUtils {

    private static final byte OFFLINE_KEY = (byte) 0xA7;

    private EncryptionUtils() {
    }

    /**
     * Returns a new array holding the first length bytes of bytes, toggled.
     */
    public static byte[] toggleBytesEncryption(byte[] bytes, int length) {
        byte[] toggled = new byte[length];
        for (int i = 0; i < length; i++) {
            toggled[i] = (byte) (bytes[i] ^ OFFLINE_KEY);
        }
        return toggled;
    }
}
