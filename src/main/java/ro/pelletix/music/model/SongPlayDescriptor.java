/*
 * Records where a song is played from: a TagFromEnum source, an identifier, a position, and a song
 * id that is set later. equals compares the position, the identifier and the source but not the
 * song id. hashCode combines only the position and the source.
 */
package ro.pelletix.music.model;

import ro.pelletix.music.player.TagFromEnum;

public class SongPlayDescriptor {

    private TagFromEnum from;
    private int pos;
    private String identifier;
    private String songId;

    /**
     * songId stays null until setSongId is called.
     */
    public SongPlayDescriptor(TagFromEnum from, String identifier, int pos) {
        super();
        this.from = from;
        this.identifier = identifier;
        this.pos = pos;
    }

    public TagFromEnum getFrom() {
        return from;
    }

    public void setFrom(TagFromEnum from) {
        this.from = from;
    }

    public int getPosition() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    @Override
    public boolean equals(Object another) {
        // The positions are checked first, as the cheapest test.
        if (this.getPosition() != ((SongPlayDescriptor) another).getPosition()) {
            return false;
        }

        // When this identifier is null the check is skipped, so it matches any identifier; a
        // non-null one against a null one gives false.
        if (this.getIdentifier() != null &&
                !this.getIdentifier().equals(((SongPlayDescriptor) another).getIdentifier())) {
            return false;
        }

        // Sources are compared last with equals, so two descriptors can be equal only if their
        // sources match.
        if (!this.getFrom().equals(((SongPlayDescriptor) another).getFrom())) {
            return false;
        }

        return true;
    }

    /**
     * Uses only position and source, since a null identifier matches any identifier in equals.
     */
    @Override
    public int hashCode() {
        // For example, position 2 gives 62 plus the source's hash; descriptors that are equal
        // share both the position and the source, so their hashes match.
        return 31 * pos + (from == null ? 0 : from.hashCode());
    }


}
