/*
 * Holds one wheel item's description plus a normal and a white image resource id.
 */
package ro.pelletix.music.ui.onboarding.wheel;

public class ImageData {
    public String mDesc;
    public int mImageRes;
    public int mWhiteImageRes;

    public ImageData(int imageRes, int whiteImageRes, String desc) {
        this.mImageRes = imageRes;
        this.mWhiteImageRes = whiteImageRes;
        this.mDesc = desc;
    }
}
