package com.ixratia.freemusicbox;

import java.io.Serializable;

/**
 * One track of a list: its title, its stream URL and its artwork URL, which is the text "null" when
 * the track has none. Serializable, so it can travel in a Bundle or an Intent.
 */
public class SongItem implements Serializable {
    String title;
    String stream;
    String image;

    public SongItem(String title, String stream, String image) {
        this.title = title;
        this.stream = stream;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getStream() {
        return stream;
    }

    public String getImage() {
        return image;
    }
}
