/*
 * Callback through which radio lists report a chosen radio's type and id.
 */
package ro.pelletix.music.ui.radio;

public interface OnRadioClickListener {
    void onRadioClicked(String type, String radioId);
}
