package com.privotix.unityplugin;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.ThumbnailDetails;

/**
 * A live event: the YouTube broadcast, with the ingestion address of the stream bound to it.
 */
public class EventData {
    private LiveBroadcast mEvent;
    /**
     * Starts as "" so the getter never returns null before an address is set.
     */
    private String mIngestionAddress = "";

    public void setEvent(LiveBroadcast event) {
        mEvent = event;
    }

    /**
     * setEvent must come first; until then mEvent is null and the getters that read it throw.
     */
    public String getId() {
        return mEvent.getId();
    }

    public String getTitle() {
        return mEvent.getSnippet().getTitle();
    }

    /**
     * The default thumbnail's URL, or "" when the broadcast has none.
     */
    public String getThumbUri() {
        ThumbnailDetails thumbnails = mEvent.getSnippet().getThumbnails();
        if (thumbnails == null || thumbnails.getDefault() == null) {
            return "";
        }
        return thumbnails.getDefault().getUrl();
    }

    public void setIngestionAddress(String ingestionAddress) {
        mIngestionAddress = ingestionAddress;
    }

    public String getIngestionAddress() {
        return mIngestionAddress;
    }

    public String getWatchUri() {
        // The watch page is built from the broadcast id alone, whatever the broadcast's state.
        return "https://www.youtube.com/watch?v=" + getId();
    }
}
