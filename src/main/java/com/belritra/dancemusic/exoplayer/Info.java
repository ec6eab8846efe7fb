package com.belritra.dancemusic.exoplayer;

import java.io.Serializable;

/**
 * What the player page sends AudioPlayerService for its notification and media session: the
 * title, the description, the image url and the media id.
 */
public class Info implements Serializable {

    /**
     * Serializable so it can travel as the Constant.DATA intent extra. Any field may stay null,
     * since no setter is required.
     */
    private String title;
    private String description;
    private String url;
    private String mediaId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
