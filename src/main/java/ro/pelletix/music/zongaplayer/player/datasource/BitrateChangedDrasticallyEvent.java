/*
 * Holds one mutable flag saying whether a drastic bitrate change is acceptable, set at
 * construction and changeable later through the setter.
 */
package ro.pelletix.music.zongaplayer.player.datasource;

public class BitrateChangedDrasticallyEvent {
    private boolean isAcceptable;

    public BitrateChangedDrasticallyEvent(boolean isAcceptable) {
        this.isAcceptable = isAcceptable;
    }

    public boolean isAcceptable() {
        return isAcceptable;
    }

    public void setAcceptable(boolean acceptable) {
        isAcceptable = acceptable;
    }
}
