package com.privotix.unityplugin;

import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static wrappers over the YouTube Data API client for subscriptions, videos, search, playlists
 * and live events. Every call blocks on the network and lets IOException from the client
 * propagate, so callers must keep these off the UI thread.
 */
public class YouTubeApi
{
    public final static String BROADCAST_ID_KEY = "broadcastId";
    public final static String RTMP_URL_KEY = "rtmpUrl";

    public static String CdnFormat = "720p";
    public static boolean DEBUG = true;
    public static String PrivacyStatus = "private";

    static final String TAG = "YouTubeApi";

    public static final String[] SCOPES = {
            "profile",
            // YouTube Scopes
            "https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtubepartner",
            "https://www.googleapis.com/auth/youtube.force-ssl"
    };

    /**
     * A constant that represents a number of milliseconds that we use
     * to create a date that's never in the past.
     */
    private static final int FUTURE_DATE_OFFSET_MILLIS = (5 * 1000);
    private static Map<String,Object> defaultParameters = null;

    /**
     * Get a subscriptions.
     *
     * @param parameters Parameters are optional in this map.
     *                   - part:      Comma-separated list of one or more subscription resource properties.The property values that the API server returns in the response. Example: id,snippet  Default: id,snippet
     *                   - fields:    (Optional) Selector specifying which fields to include in a partial response.
     *                   - channelId: (Optional) The channel ID parameter instructs the API to return the channel.
     *                   - maxResults:(Optional) The maxResults parameter instructs the API to maximum number of items that should be returned in the result set.
     * @return Subscription objects list.
     * @throws IOException
     */
    public static List<Subscription> getSubscriptions(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<Subscription> result = new ArrayList<Subscription>();

        String channelId = "";
        if (parameters.containsKey("channelId"))
            channelId = parameters.get("channelId").toString();
        // With no channelId the method returns an empty list and makes no API call.
        if(channelId == null || channelId.isEmpty()){
            Log.e(TAG, "getSubscriptions, channelId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id,snippet/title,snippet/resourceId/channelId)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                // A value that cannot be parsed is ignored and the default of 1000 stays. A zero
                // or negative value is also replaced by 1000 below.
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;
        // Each request asks for at most 50 items, while maxResults caps the total across pages.
        // For example, maxResults 120 fetches pages of 50, 50 and 50, then trims the list to 120.
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.Subscriptions.List liveVideosList = youtube.subscriptions().list(part);
        liveVideosList.setChannelId(channelId);
        liveVideosList.setFields(fields);
        liveVideosList.setMaxResults((long) maxResults2);
        // An empty token requests the first page. Later passes use the token from the previous
        // response.
        String nextPage = "";
        do {
            liveVideosList.setPageToken(nextPage);
            SubscriptionListResponse returnedSubscriptions = liveVideosList.execute();
            List<Subscription> items = returnedSubscriptions.getItems();
            result.addAll(items);
            nextPage = returnedSubscriptions.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "getSubscriptions" +
                                ", channelId: " + channelId +
                                ", part: " + part +
                                ", fields: " + fields +
                                ", response: " + returnedSubscriptions.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                // subList returns a view of the collected list. This trim is what enforces the
                // caller's total when the last page overshoots it.
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /**
     * Add a subscribe.
     *
     * @param parameters Parameters are optional in this map.
     *                   - channelId: The channel ID parameter instructs the API to return the channel.
     * @return Subscription object.
     * @throws IOException
     */
    public static Subscription addSubscription(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        // On a missing channelId the caller gets this empty Subscription rather than null, and
        // nothing is inserted.
        Subscription result = new Subscription();

        String channelId = "";
        if (parameters.containsKey("channelId"))
            channelId = parameters.get("channelId").toString();
        if(channelId == null || channelId.isEmpty()){
            Log.e(TAG, "addSubscription, channelId is null or empty");
            return result;
        }

        SubscriptionSnippet snippet = new SubscriptionSnippet();
        ResourceId resourceId = new ResourceId();
        resourceId.setChannelId(channelId);
        // The resource kind must mark the target as a channel for the subscription insert.
        resourceId.setKind("youtube#channel");
        snippet.setResourceId(resourceId);
        Subscription newSubscription = new Subscription();
        newSubscription.setSnippet(snippet);

        YouTube.Subscriptions.Insert subInsert = youtube.subscriptions().insert("snippet", newSubscription);
        result = subInsert.execute();

        if (DEBUG) {
            Log.d(TAG, "addSubscription" +
                            ", channelId: " + result.getSnippet().getChannelId() +
                            ", title: " + result.getSnippet().getTitle() +
                            ", description: " + result.getSnippet().getDescription()
            );
        }

        return result;
    }

    /**
     * Delete a subscribe.
     *
     * @param parameters Parameters are optional in this map.
     *                   - channelId: The ID passed to subscriptions.delete.
     * @throws IOException
     */
    public static boolean deleteSubscription(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        boolean result = false;

        String id = "";
        // The value stored under "channelId" is passed to subscriptions.delete as the id. True is
        // returned only after execute completes without throwing.
        if (parameters.containsKey("channelId"))
            id = parameters.get("channelId").toString();
        if(id == null || id.isEmpty()){
            Log.e(TAG, "deleteSubscription, channelId is null or empty");
            return result;
        }

        YouTube.Subscriptions.Delete subDelete = youtube.subscriptions().delete(id);
        subDelete.execute();

        if (DEBUG) {
            Log.d(TAG, "deleteSubscription" +
                            ", channelId: " + id
            );
        }

        result = true;

        return result;
    }

    /**
     * Get a video.
     *
     * @param parameters Parameters are optional in this map.
     *                   - part: Comma-separated list of one or more video resource properties.The property values that the API server returns in the response. Example: id,snippet  Default: id,snippet,statistics
     *                   - fields: (Optional) Selector specifying which fields to include in a partial response.
     *                   - maxResults: (Optional) The maxResults parameter instructs the API to maximum number of items that should be returned in the result set.
     * @return Video objects list.
     * @throws IOException
     */
    public static List<Video> getVideo(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<Video> result = new ArrayList<Video>();

        String videoId = "";
        if (parameters.containsKey("videoId"))
            videoId = parameters.get("videoId").toString();
        if(videoId == null || videoId.isEmpty()){
            Log.e(TAG, "getVideo, videoId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet,statistics";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id,snippet/title,snippet/channelTitle,snippet/thumbnails/standard/url,statistics/viewCount)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.Videos.List liveVideosList = youtube.videos().list(part);
        // Only this single id is requested, so paging normally stops after one response.
        liveVideosList.setId(videoId);
        liveVideosList.setFields(fields);
        liveVideosList.setMaxResults((long) maxResults2);
        String nextPage = "";
        do {
            liveVideosList.setPageToken(nextPage);
            VideoListResponse returnedVideos = liveVideosList.execute();
            List<Video> items = returnedVideos.getItems();
            result.addAll(items);
            nextPage = returnedVideos.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "getVideo" +
                        ", id: " + videoId +
                        ", part: " + part +
                        ", fields: " + fields +
                        ", response: " + returnedVideos.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /**
     * Search video.
     *
     * @param parameters Parameters are optional in this map.
     *                   - key: Reserved for server-side apps only.
     *                   - channelId: The channelId parameter instructs the API to only return search results that contain a particular channel ID or that are related to that channel in some way.
     *                   - eventType: The eventType parameter restricts a search to broadcast events. If you specify a value for this parameter, you must also set the type parameter's value to video.  Acceptable values are:  completed - Only include completed broadcasts. live - Only include active broadcasts. upcoming - Only include upcoming broadcasts.
     * @return SearchResult objects list.
     * @throws IOException
     */
    public static List<SearchResult> searchVideos(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<SearchResult> result = new ArrayList<SearchResult>();

        String key = "";
        if (parameters.containsKey("key"))
            key = parameters.get("key").toString();
        if(key == null || key.isEmpty()){
            Log.e(TAG, "searchVideos, key is null or empty");
            return result;
        }

        String channelId = "";
        if (parameters.containsKey("channelId"))
            channelId = parameters.get("channelId").toString();
        if(channelId == null || channelId.isEmpty()){
            Log.e(TAG, "searchVideos, channelId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;

        String eventType = "";
        if (parameters.containsKey("eventType"))
            eventType = parameters.get("eventType").toString();
        // An absent eventType is sent as an empty string rather than left unset.
        if (eventType == null)
            eventType = "";
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.Search.List searchVideosList = youtube.search().list(part);
        searchVideosList.setKey(key);
        searchVideosList.setChannelId(channelId);
        // The type is fixed to video, which the eventType filter requires.
        searchVideosList.setType("video");
        searchVideosList.setEventType(eventType);
        searchVideosList.setFields(fields);
        searchVideosList.setMaxResults((long) maxResults2);
        String nextPage = "";
        do {
            searchVideosList.setPageToken(nextPage);
            SearchListResponse returnedVideos = searchVideosList.execute();
            List<SearchResult> items = returnedVideos.getItems();
            result.addAll(items);
            nextPage = returnedVideos.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "searchVideos" +
                                ", channelId: " + channelId +
                                ", eventType: " + eventType +
                                ", part: " + part +
                                ", fields: " + fields +
                                ", response: " + returnedVideos.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /**
     * Search playlists.
     *
     * @param parameters Parameters are optional in this map.
     *                   - key: Reserved for server-side apps only.
     *                   - channelId: The channelId parameter instructs the API to only return search results that contain a particular channel ID or that are related to that channel in some way.
     * @return SearchResult objects list.
     * @throws IOException
     */
    public static List<SearchResult> searchPlaylists(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<SearchResult> result = new ArrayList<SearchResult>();

        String key = "";
        if (parameters.containsKey("key"))
            key = parameters.get("key").toString();
        if(key == null || key.isEmpty()){
            Log.e(TAG, "searchPlaylists, key is null or empty");
            return result;
        }

        String channelId = "";
        if (parameters.containsKey("channelId"))
            channelId = parameters.get("channelId").toString();
        if(channelId == null || channelId.isEmpty()){
            Log.e(TAG, "searchPlaylists, channelId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id/kind,id/playlistId,snippet/title,snippet/thumbnails/default/url)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.Search.List searchPlaylistsList = youtube.search().list(part);
        searchPlaylistsList.setKey(key);
        searchPlaylistsList.setChannelId(channelId);
        // The type is fixed to playlist, and the default fields select id/playlistId.
        searchPlaylistsList.setType("playlist");
        searchPlaylistsList.setFields(fields);
        searchPlaylistsList.setMaxResults((long) maxResults2);
        String nextPage = "";
        do {
            searchPlaylistsList.setPageToken(nextPage);
            SearchListResponse returnedVideos = searchPlaylistsList.execute();
            List<SearchResult> items = returnedVideos.getItems();
            result.addAll(items);
            nextPage = returnedVideos.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "searchPlaylists" +
                                ", channelId: " + channelId +
                                ", part: " + part +
                                ", fields: " + fields +
                                ", response: " + returnedVideos.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /**
     * Get a playlist.
     *
     * @param parameters Parameters are optional in this map.
     *                   - channelId: The channel parameter instructs the API to return the playlists.
     * @return Playlist objects list.
     * @throws IOException
     */
    public static List<Playlist> getPlaylists(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<Playlist> result = new ArrayList<Playlist>();

        String channelId = "";
        if (parameters.containsKey("channelId"))
            channelId = parameters.get("channelId").toString();
        if(channelId == null || channelId.isEmpty()){
            Log.e(TAG, "getPlaylists, channelId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet,status,contentDetails";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id,snippet,status,contentDetails)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.Playlists.List getPlaylistsList = youtube.playlists().list(part);
        getPlaylistsList.setChannelId(channelId);
        getPlaylistsList.setFields(fields);
        getPlaylistsList.setMaxResults((long) maxResults2);
        String nextPage = "";
        do {
            getPlaylistsList.setPageToken(nextPage);
            PlaylistListResponse returnedVideos = getPlaylistsList.execute();
            List<Playlist> items = returnedVideos.getItems();
            result.addAll(items);
            nextPage = returnedVideos.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "getPlaylists" +
                                ", channelId: " + channelId +
                                ", part: " + part +
                                ", fields: " + fields +
                                ", response: " + returnedVideos.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /**
     * Get a playlist items.
     *
     * @param parameters Parameters are optional in this map.
     *                   - playlistId: The playlistId parameter identifies the playlist for which the API should return playlist items.
     * @return PlaylistItem objects list.
     * @throws IOException
     */
    public static List<PlaylistItem> getPlaylistItems(YouTube youtube, Map<String,Object> parameters) throws IOException
    {
        List<PlaylistItem> result = new ArrayList<PlaylistItem>();

        String playlistId = "";
        if (parameters.containsKey("playlistId"))
            playlistId = parameters.get("playlistId").toString();
        if(playlistId == null || playlistId.isEmpty()){
            Log.e(TAG, "getPlaylistItems, playlistId is null or empty");
            return result;
        }

        String part = "";
        if (parameters.containsKey("part"))
            part = parameters.get("part").toString();
        if(part == null || part.isEmpty()){
            part = "id,snippet,status,contentDetails";
        }

        String fields = "";
        if (parameters.containsKey("fields"))
            fields = parameters.get("fields").toString();
        if(fields == null || fields.isEmpty()){
            fields = "items(id,snippet,status,contentDetails)";
        }

        int maxResults = 1000;
        if (parameters.containsKey("maxResults")) {
            try {
                maxResults = Integer.parseInt(parameters.get("maxResults").toString());
            } catch (Throwable e) {
            }
        }
        if (maxResults <= 0)
            maxResults = 1000;
        int maxResults2 = 50;
        if (maxResults <= 50)
            maxResults2 = maxResults;

        YouTube.PlaylistItems.List getPlaylistItemsList = youtube.playlistItems().list(part);
        getPlaylistItemsList.setPlaylistId(playlistId);
        getPlaylistItemsList.setFields(fields);
        getPlaylistItemsList.setMaxResults((long) maxResults2);
        String nextPage = "";
        do {
            getPlaylistItemsList.setPageToken(nextPage);
            PlaylistItemListResponse returnedVideos = getPlaylistItemsList.execute();
            List<PlaylistItem> items = returnedVideos.getItems();
            result.addAll(items);
            nextPage = returnedVideos.getNextPageToken();

            if (DEBUG) {
                Log.d(TAG, "getPlaylistItems" +
                                ", playlistId: " + playlistId +
                                ", part: " + part +
                                ", fields: " + fields +
                                ", response: " + returnedVideos.toPrettyString()
                );
            }

            if (result.size() >= maxResults) {
                result = result.subList(0, maxResults);
                break;
            }
        } while (nextPage != null);

        return result;
    }

    /*
     * Create a live broadcast and a live stream, then bind the broadcast
     * to the stream.
     */
    public static void createLiveEvent(YouTube youtube, String title, String description, Map<String,Object> parameters) throws IOException
    {
        /*
         * Add 5000 milliseconds to the current time to create a Date object
         * that represents a time five seconds in the future.
         */
        SimpleDateFormat scheduledStartTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Formatting in UTC makes the literal 'Z' suffix correct. This string is used only for
        // logging; the snippet below takes the Date itself.
        scheduledStartTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long startTimeMillis = System.currentTimeMillis();
        // The start is set 5 s ahead. For example, a current time of 1,000,000 ms gives 1,005,000
        // ms.
        startTimeMillis += FUTURE_DATE_OFFSET_MILLIS;
        Date scheduledStartTime = new Date();
        scheduledStartTime.setTime(startTimeMillis);
        String scheduledStartTimeString = scheduledStartTimeFormat.format(scheduledStartTime);

        if (DEBUG)
            Log.i(TAG, String.format("createLiveEvent: title='%s', description='%s', date='%s'.", title, description, scheduledStartTimeString));

        /*
         * Create a snippet object that includes the live broadcast's
         * title, description, and scheduled start time.
         */
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(title);
        broadcastSnippet.setDescription(description);
        broadcastSnippet.setScheduledStartTime(new DateTime(scheduledStartTime));

        // Set the live broadcast's privacy status to the configured PrivacyStatus.
        LiveBroadcastStatus status = new LiveBroadcastStatus();
        // The privacy value comes from the static PrivacyStatus field as it is at call time.
        status.setPrivacyStatus(PrivacyStatus);

        // Create the broadcast content details object and set enabledMonitorStream property.
        LiveBroadcastContentDetails broadcastContentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream = new MonitorStreamInfo();
        monitorStream.setEnableMonitorStream(false);
        broadcastContentDetails.setMonitorStream(monitorStream);

        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(broadcastContentDetails);

        /*
         * Construct and execute a request to insert the live broadcast.
         * The request takes a comma-separated list of properties to identify
         * the broadcast resource's status and content details properties.
         */
        YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);
        // The broadcast is inserted before the stream. If a later step throws, this broadcast
        // remains without a bound stream.
        LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

        /*
         * Create the stream's snippet with title and description, and the
         * CDN settings with the format and ingestion type that YouTube
         * should use to process the stream.
         */
        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.setTitle(title);
        streamSnippet.setDescription(description);

        CdnSettings cdnSettings = new CdnSettings();
        // The format comes from the static CdnFormat field, and ingestion is fixed to RTMP.
        cdnSettings.setFormat(CdnFormat);
        cdnSettings.setIngestionType("rtmp");

        LiveStream stream = new LiveStream();
        stream.setKind("youtube#liveStream");
        stream.setSnippet(streamSnippet);
        stream.setCdn(cdnSettings);

        // Construct and execute the request to insert the live stream.
        YouTube.LiveStreams.Insert liveStreamInsert = youtube.liveStreams().insert("snippet,cdn", stream);
        LiveStream returnedStream = liveStreamInsert.execute();

        String broadcastId = returnedBroadcast.getId();
        if (DEBUG)
            Log.i(TAG, "createLiveEvent, broadcastId: " + broadcastId);

        // Bind the broadcast to the live stream.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");
        String streamId = returnedStream.getId();
        if (DEBUG)
            Log.i(TAG, "createLiveEvent, streamId: " + streamId);

        liveBroadcastBind.setStreamId(streamId);
        liveBroadcastBind.execute();

        try {
            // The category and tags belong to the broadcast's video. The method returns nothing,
            // so callers find the event again through getLiveEvents.
            updateVideo(youtube, broadcastId, parameters);
        } catch (Throwable e) {
            if (DEBUG)
                Log.e(TAG, "createLiveEvent, updateVideo: " + e.toString());
        }
    }

    /**
     * Get a liveBroadcasts.
     *
     * @param isMine     Only written to the debug log; not sent with the request.
     * @param status     Parameter broadcastStatus: The broadcastStatus parameter filters the API response to only include broadcasts with the specified status
     *                   - active: Returns current live broadcasts.
     *                   - all: Default: all      Returns all broadcasts that are not completed. This includes live broadcasts, as well as upcoming broadcasts.
     *                   - completed: Returns broadcasts that have already ended.
     *                   - upcoming: Returns broadcasts that have not yet started.
     * @param maxResults Parameter maxResults: The maxResults parameter instructs the API to return the specified number of results. The value for this parameter can be a number between 0 and 50, inclusive. The API operates most efficiently when the parameter value is set to 5 or higher. The default value is 5.
     * @return EventData objects list.
     * @throws IOException
     */
    public static List<EventData> getLiveEvents(YouTube youtube, boolean isMine, String status, long maxResults) throws IOException
    {
        if (DEBUG)
            Log.i(TAG, "Requesting live events, isMine: " + isMine + ", status: " + status + ", maxResults: " + maxResults);

        // Construct and execute the API request to retrieve broadcasts.
        YouTube.LiveBroadcasts.List liveBroadcastRequest = youtube.liveBroadcasts().list("id,snippet,contentDetails");
        // isMine is not sent. The status string and maxResults go straight to the request, and
        // only one page is read.
        liveBroadcastRequest.setBroadcastStatus(status);
        liveBroadcastRequest.setMaxResults(maxResults);
        LiveBroadcastListResponse returnedListResponse = liveBroadcastRequest.execute();

        List<LiveBroadcast> broadcasts = returnedListResponse.getItems();

        List<EventData> result = new ArrayList<EventData>(broadcasts.size());

        /*
         * Copy the API's response, which includes an array of broadcast
         * resources, to the ArrayList that this function returns.
         */
        for (LiveBroadcast broadcast : broadcasts)
        {
            EventData record = new EventData();
            // Copy the broadcast data to the record that will be
            // added to the events list that is returned.
            record.setEvent(broadcast);

            // Retrieve the stream resource's ID value and use it to
            // retrieve stream data.
            String streamId = broadcast.getContentDetails().getBoundStreamId();
            // A broadcast with no bound stream is still returned, but without an ingestion
            // address. Bound ones cost one extra liveStreams request each.
            if (streamId != null) {
                // Use the stream ID to retrieve an authenticated
                // user's live stream data.
                String ingestionAddress = getIngestionAddress(youtube, streamId);
                // Copy the stream data to the record that will be
                // added to the events list that is returned.
                record.setIngestionAddress(ingestionAddress);
            }

            result.add(record);
        }

        return result;
    }

    /*
     * Transitions a broadcast to live and then updates its video.
     */
    public static void startEvent(YouTube youtube, String broadcastId) throws IOException
    {
        try {
            // The method waits 10 s before moving the broadcast to live. An interrupt is only
            // logged, and the transition still runs.
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e) {
            if (DEBUG)
                Log.e(TAG, "startEvent: " + e.toString());
        }

        // Start the broadcast. The status parameter identifies the broadcast
        // transition. In this case, the live video starts broadcasting.
        youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();

        try {
            // Update errors are swallowed, so the broadcast stays live even if the video metadata
            // could not be changed.
            updateVideo(youtube, broadcastId, getDefaultParameters());
        } catch (Throwable e) {
            if (DEBUG)
                Log.e(TAG, "startEvent, updateVideo: " + e.toString());
        }
    }

    /*
     * Transitions a broadcast to complete and then updates its video,
     * retrying the update once.
     */
    public static void endEvent(YouTube youtube, String broadcastId) throws IOException
    {
        // End the broadcast. The status parameter identifies the broadcast
        // transition.
        youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();

        // This allows up to two update attempts, each after a 1 s pause. The loop stops on the
        // first success or on an interrupt.
        int tryCount = 2;
        while (tryCount-- > 0) {
            try {
                Thread.sleep(1 * 1000);

                try {
                    Map<String,Object> params = getDefaultParameters();
                    // getDefaultParameters returns the shared cached map, so this put leaves
                    // "embeddable" in it for every later caller, including startEvent.
                    params.put("embeddable", "true");
                    updateVideo(youtube, broadcastId, params);
                    break;
                } catch (Throwable e) {
                    if (DEBUG)
                        Log.e(TAG, "endEvent tryCount: " + tryCount + ", updateVideo: " + e.toString());
                }
            } catch (InterruptedException e) {
                if (DEBUG)
                    Log.e(TAG, "endEvent: " + e.toString());
                break;
            }
        }
    }

    /*
     * Retrieve ingestion address of the stream resource identified by
     * streamId.
     */
    public static String getIngestionAddress(YouTube youtube, String streamId) throws IOException
    {
        // Call the API's liveStreams.list method to retrieve the
        // stream resource.
        YouTube.LiveStreams.List liveStreamRequest = youtube.liveStreams().list("cdn");
        liveStreamRequest.setId(streamId);
        LiveStreamListResponse returnedListResponse = liveStreamRequest.execute();

        List<LiveStream> streams = returnedListResponse.getItems();

        // An unknown stream id yields an empty string rather than null.
        if (streams.isEmpty()) {
            return "";
        } else {
            LiveStream stream = streams.get(0);
            IngestionInfo ingestionInfo = stream.getCdn().getIngestionInfo();

            // Return the ingestion address joined with the stream name.
            return ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();
        }
    }

    /**
     * The map is built once and then shared. Entries added by any caller persist in later
     * defaults, and the lazy creation has no locking.
     */
    public static Map<String,Object> getDefaultParameters(){
        if(defaultParameters == null){
            defaultParameters = new HashMap<String, Object>();
            defaultParameters.put("privacyStatus","public");
            defaultParameters.put("categoryId","20");
        }
        return defaultParameters;
    }

    public static void updateVideo(YouTube youtube, String videoId, Map<String,Object> parameters) throws IOException
    {
        // Call the YouTube Data API's videos.list method to
        // retrieve the video resource.
        VideoListResponse listResponse = youtube.videos().list("snippet,status").setId(videoId).execute();

        List<Video> videoList = listResponse.getItems();

        if (videoList.isEmpty()) {
            if (DEBUG)
                Log.i(TAG, "updateVideo, Can't find a video with ID: " + videoId);
            return;
        }

        Video video = videoList.get(0);
        VideoSnippet snippet = video.getSnippet();
        String existTitle = snippet.getTitle();
        String existDescription = snippet.getDescription();
        VideoStatus status = video.getStatus();
        String existPrivacyStatus;
        boolean existEmbeddable;
        // With no fetched status, privacy starts as "public" and embeddable as false, unless
        // parameters override them.
        if(status == null){
            status = new VideoStatus();
            existPrivacyStatus = "public";
            existEmbeddable = false;
        }
        else{
            existPrivacyStatus = status.getPrivacyStatus();
            if (DEBUG)
                Log.w(TAG, "updateVideo, existPrivacyStatus: " + existPrivacyStatus);
            existEmbeddable = status.getEmbeddable();
            if (DEBUG)
                Log.w(TAG, "updateVideo, existEmbeddable: " + existEmbeddable);
        }
        String existCategoryId;
        existCategoryId = snippet.getCategoryId();
        if (DEBUG)
            Log.w(TAG, "updateVideo, existCategoryId: " + existCategoryId);

        String newTitle = existTitle;
        String newDescription = existDescription;
        String newCategoryId = existCategoryId;
        String newPrivacyStatus = existPrivacyStatus;
        boolean newEmbeddable = existEmbeddable;

        // A null map falls back to the shared defaults, which are "public" privacy and category
        // "20".
        if(parameters == null)
            parameters = getDefaultParameters();

        for (Map.Entry<String, Object> p : parameters.entrySet()) {
            String key = p.getKey();
            // Every value must be a String; any other type throws ClassCastException here. Unknown
            // keys are ignored.
            String value = (String) p.getValue();

            if (key.equals("title")) {
                // Empty or null values leave the current field unchanged, so a title or
                // description cannot be cleared this way.
                if(value != null && value.isEmpty() == false){
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, title: " + value);
                    newTitle = value;
                }
            }
            else if (key.equals("description")) {
                if(value != null && value.isEmpty() == false){
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, description: " + value);
                    newDescription = value;
                }
            }
            else if (key.equals("embeddable")) {
                if(value != null && value.isEmpty() == false){
                    // Only "1", "0", "true" and "false" (case-insensitive) change the flag. Any
                    // other value keeps the previous setting.
                    if(value.contentEquals("1") || value.toLowerCase().contentEquals("true")){
                        newEmbeddable = true;
                    }
                    else if(value.contentEquals("0") || value.toLowerCase().contentEquals("false")){
                        newEmbeddable = false;
                    }
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, embeddable: " + newEmbeddable);
                }
            }
            else if (key.equals("privacyStatus")) {
                if(value != null && value.isEmpty() == false){
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, privacyStatus: " + value);
                    newPrivacyStatus = value;
                }
            }
            else if (key.equals("categoryId")) {
                if(value != null && value.isEmpty() == false){
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, categoryId: " + value);
                    newCategoryId = value;
                }
            }
            else if (key.equals("addTags")) {
                List<String> existTags = snippet.getTags();
                if (existTags == null) {
                    existTags = new ArrayList<>(0);
                } else {
                    if (DEBUG)
                        Log.w(TAG, "updateVideo, addTags, existTags: " + existTags);
                }
                // Tags are split on commas without trimming, so "a, b" yields "a" and " b". Empty
                // pieces such as those from "a,,b" are skipped.
                String[] pastTags = value.split(",");
                for (int i = 0; i < pastTags.length; ++i) {
                    String tag = pastTags[i];
                    if(tag == null || tag.isEmpty() == true)
                        continue;

                    boolean exist = false;
                    for (int j = 0; j < existTags.size(); ++j) {
                        // The match is exact and case-sensitive. A tag already present is not
                        // added again, including repeats within the same value.
                        if (tag.contentEquals(existTags.get(j))) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == false) {
                        if (DEBUG)
                            Log.w(TAG, "updateVideo, addTag: " + tag);
                        existTags.add(tag);
                    }
                }
                snippet.setTags(existTags);
            }
            else if (key.equals("removeTags")) {
                List<String> existTags = snippet.getTags();
                // A video with no tags has nothing to remove, so the key is skipped.
                if (existTags == null)
                    continue;
                if (DEBUG)
                    Log.w(TAG, "updateVideo, removeTags, existTags: " + existTags);

                String[] pastTags = value.split(",");
                for (int i = 0; i < pastTags.length; ++i) {
                    String tag = pastTags[i];
                    if(tag == null || tag.isEmpty() == true)
                        continue;

                    boolean exist = false;
                    for (int j = 0; j < existTags.size(); ++j) {
                        if (tag.contentEquals(existTags.get(j))) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        if (DEBUG)
                            Log.w(TAG, "updateVideo, removeTag: " + tag);
                        // This removes the first equal entry from the fetched list, which is then
                        // written back.
                        existTags.remove(tag);
                    }
                }
                snippet.setTags(existTags);
            }
        }

        // Update the video resource snippet.
        snippet.setTitle(newTitle);
        snippet.setDescription(newDescription);
        snippet.setCategoryId(newCategoryId);
        video.setSnippet(snippet);

        // Set the video privacy status and embeddable flag.
        status.setPrivacyStatus(newPrivacyStatus);
        status.setEmbeddable(newEmbeddable);
        video.setStatus(status);

        // Update the video resource by calling the videos.update() method.
        Video videoResponse = youtube.videos().update("snippet,status", video).execute();

        if (DEBUG) {
            Log.w(TAG, "updateVideo, response, title: " + videoResponse.getSnippet().getTitle());
            Log.w(TAG, "updateVideo, response, description: " + videoResponse.getSnippet().getDescription());
            Log.w(TAG, "updateVideo, response, categoryId: " + videoResponse.getSnippet().getCategoryId());
            Log.w(TAG, "updateVideo, response, tags: " + videoResponse.getSnippet().getTags());
            Log.w(TAG, "updateVideo, response, privacyStatus: " + videoResponse.getStatus().getPrivacyStatus());
            Log.w(TAG, "updateVideo, response, embeddable: " + videoResponse.getStatus().getEmbeddable());
        }
    }

    public static String getAudiences(YouTube youtube, String videoId) throws IOException
    {
        // This always returns "0" without contacting the API.
        return "0";
    }

}
