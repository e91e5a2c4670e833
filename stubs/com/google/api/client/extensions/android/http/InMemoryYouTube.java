package com.google.api.client.extensions.android.http;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Working replacement for the YouTube Data API server (which can't be had), in process. It keeps
 * live broadcasts (each one also a video), live streams and their bindings, subscriptions and
 * videos, and answers the requests that YouTubeApi makes from what earlier requests stored. A
 * request's user is its bearer token, one channel per token; a channel's subscriptions, the videos
 * and search need no user. Each list answers with the parts that the request names, page by page.
 */
final class InMemoryYouTube {
    static final HttpTransport TRANSPORT = new MockHttpTransport() {
        @Override
        public LowLevelHttpRequest buildRequest(final String method, final String url) {
            return new MockLowLevelHttpRequest(url) {
                @Override
                public LowLevelHttpResponse execute() throws IOException {
                    return answer(method, new GenericUrl(url), getFirstHeaderValue("Authorization"), getContentAsString());
                }
            };
        }
    };

    /** Where a stream's video goes: the ingestion point of this machine. */
    private static final String INGESTION_ADDRESS = "rtmp://127.0.0.1:1935/live2";
    private static final String PATH = "/youtube/v3/";
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

    private static final List<LiveBroadcast> sBroadcasts = new ArrayList<LiveBroadcast>();
    private static final List<LiveStream> sStreams = new ArrayList<LiveStream>();
    private static final List<Subscription> sSubscriptions = new ArrayList<Subscription>();
    private static final List<Video> sVideos = new ArrayList<Video>();

    private static class ApiError extends Exception {
        final int mCode;

        ApiError(int code, String reason) {
            super(reason);
            mCode = code;
        }
    }

    private static synchronized MockLowLevelHttpResponse answer(String method, GenericUrl url, String authorization, String content) throws IOException {
        // The channel comes from the whole Authorization header, so a refreshed token is another
        // channel; YouTube keeps one channel per account.
        String channel = authorization == null ? null : "UC" + UUID.nameUUIDFromBytes(authorization.getBytes()).toString().replace("-", "").substring(0, 22);
        String path = url.getRawPath().startsWith(PATH) ? url.getRawPath().substring(PATH.length()) : url.getRawPath();
        try {
            switch (method + " " + path) {
                case "GET subscriptions": {
                    String channelId = param(url, "channelId");
                    if (channelId == null) {
                        throw new ApiError(400, "No filter selected. Expected one of: channelId, id, mine");
                    }
                    List<GenericJson> items = new ArrayList<GenericJson>();
                    for (Subscription subscription : sSubscriptions) {
                        if (channelId.equals(subscription.getSnippet().getChannelId())) {
                            items.add(subscription);
                        }
                    }
                    return list(url, "youtube#subscriptionListResponse", items);
                }
                case "POST subscriptions": {
                    Subscription subscription = JSON.fromString(content, Subscription.class);
                    String target = subscription.getSnippet().getResourceId().getChannelId();
                    for (Subscription held : sSubscriptions) {
                        if (user(channel).equals(held.getSnippet().getChannelId()) && target.equals(held.getSnippet().getResourceId().getChannelId())) {
                            throw new ApiError(400, "subscriptionDuplicate");
                        }
                    }
                    subscription.setKind("youtube#subscription").setId(newId(16));
                    subscription.getSnippet().setChannelId(channel).setPublishedAt(new DateTime(System.currentTimeMillis()));
                    sSubscriptions.add(subscription);
                    return json(200, subscription);
                }
                case "DELETE subscriptions": {
                    Subscription subscription = find(sSubscriptions, param(url, "id"), user(channel), "subscriptionNotFound");
                    sSubscriptions.remove(subscription);
                    return new MockLowLevelHttpResponse().setStatusCode(204);
                }
                case "GET videos": {
                    // Without id nothing is listed, where YouTube rejects a request with no
                    // filter.
                    List<String> ids = Arrays.asList(String.valueOf(param(url, "id")).split(","));
                    List<GenericJson> items = new ArrayList<GenericJson>();
                    for (Video video : sVideos) {
                        if (ids.contains(video.getId())) {
                            items.add(video);
                        }
                    }
                    return list(url, "youtube#videoListResponse", items);
                }
                case "PUT videos": {
                    Video update = JSON.fromString(content, Video.class);
                    Video video = find(sVideos, update.getId(), user(channel), "forbidden");
                    // No field is required here; YouTube rejects a snippet update without title
                    // and categoryId.
                    if (parts(url).contains("snippet")) {
                        video.getSnippet().setTitle(update.getSnippet().getTitle()).setDescription(update.getSnippet().getDescription())
                                .setCategoryId(update.getSnippet().getCategoryId()).setTags(update.getSnippet().getTags());
                    }
                    if (parts(url).contains("status")) {
                        video.setStatus(update.getStatus());
                    }
                    return json(200, withParts(video, url));
                }
                case "GET search": {
                    String channelId = param(url, "channelId");
                    String eventType = param(url, "eventType");
                    List<GenericJson> items = new ArrayList<GenericJson>();
                    for (Video video : sVideos) {
                        String liveContent = video.getSnippet().getLiveBroadcastContent();
                        boolean event = eventType == null || eventType.isEmpty()
                                || eventType.equals(liveContent) || (eventType.equals("completed") && liveContent.equals("none"));
                        if ((channelId == null || channelId.equals(video.getSnippet().getChannelId())) && event) {
                            GenericJson id = new GenericJson();
                            id.set("kind", "youtube#video").set("videoId", video.getId());
                            GenericJson result = new GenericJson();
                            result.set("kind", "youtube#searchResult").set("id", id).set("snippet", video.getSnippet());
                            items.add(result);
                        }
                    }
                    return list(url, "youtube#searchListResponse", items);
                }
                case "POST liveBroadcasts": {
                    LiveBroadcast broadcast = JSON.fromString(content, LiveBroadcast.class);
                    String id = newId(11);
                    Thumbnail thumbnail = new Thumbnail().setUrl("https://i.ytimg.com/vi/" + id + "/default_live.jpg");
                    broadcast.setId(id).getSnippet().setChannelId(user(channel)).setPublishedAt(new DateTime(System.currentTimeMillis()))
                            .setThumbnails(new ThumbnailDetails().setDefault(thumbnail));
                    if (broadcast.getStatus() == null) {
                        broadcast.setStatus(new LiveBroadcastStatus().setPrivacyStatus("private"));
                    }
                    if (broadcast.getContentDetails() == null) {
                        broadcast.setContentDetails(new LiveBroadcastContentDetails());
                    }
                    broadcast.getStatus().setLifeCycleStatus("created");
                    VideoSnippet snippet = new VideoSnippet().setTitle(broadcast.getSnippet().getTitle()).setDescription(broadcast.getSnippet().getDescription())
                            .setChannelId(channel).setThumbnails(broadcast.getSnippet().getThumbnails()).setLiveBroadcastContent("upcoming");
                    sVideos.add(new Video().setKind("youtube#video").setId(id).setSnippet(snippet)
                            .setStatus(new VideoStatus().setPrivacyStatus(broadcast.getStatus().getPrivacyStatus()).setEmbeddable(true)));
                    sBroadcasts.add(broadcast);
                    return json(200, broadcast);
                }
                case "POST liveStreams": {
                    LiveStream stream = JSON.fromString(content, LiveStream.class);
                    if (stream.getCdn() == null) {
                        stream.setCdn(new CdnSettings());
                    }
                    stream.setId(newId(22)).getSnippet().setChannelId(user(channel));
                    stream.getCdn().setIngestionInfo(new IngestionInfo().setIngestionAddress(INGESTION_ADDRESS).setStreamName(newId(19)));
                    sStreams.add(stream);
                    return json(200, stream);
                }
                case "POST liveBroadcasts/bind": {
                    LiveBroadcast broadcast = find(sBroadcasts, param(url, "id"), user(channel), "liveBroadcastNotFound");
                    String streamId = param(url, "streamId");
                    if (streamId != null) {
                        find(sStreams, streamId, channel, "liveStreamNotFound");
                        broadcast.getStatus().setLifeCycleStatus("ready");
                    }
                    broadcast.getContentDetails().setBoundStreamId(streamId);
                    return json(200, withParts(broadcast, url));
                }
                case "POST liveBroadcasts/transition": {
                    LiveBroadcast broadcast = find(sBroadcasts, param(url, "id"), user(channel), "liveBroadcastNotFound");
                    String to = String.valueOf(param(url, "broadcastStatus"));
                    String from = broadcast.getStatus().getLifeCycleStatus();
                    // Stream health is not checked and the liveStarting and testStarting steps are
                    // skipped; YouTube refuses testing or live while the bound stream is inactive.
                    boolean allowed = (to.equals("testing") && from.equals("ready"))
                            || (to.equals("live") && (from.equals("ready") || from.equals("testing")))
                            || (to.equals("complete") && (from.equals("live") || from.equals("testing")));
                    if (!allowed) {
                        throw new ApiError(403, "invalidTransition");
                    }
                    broadcast.getStatus().setLifeCycleStatus(to);
                    find(sVideos, broadcast.getId(), channel, "videoNotFound").getSnippet().setLiveBroadcastContent(to.equals("live") ? "live" : to.equals("complete") ? "none" : "upcoming");
                    return json(200, withParts(broadcast, url));
                }
                case "GET liveBroadcasts": {
                    String status = String.valueOf(param(url, "broadcastStatus"));
                    List<GenericJson> items = new ArrayList<GenericJson>();
                    for (LiveBroadcast broadcast : sBroadcasts) {
                        String lifeCycle = broadcast.getStatus().getLifeCycleStatus();
                        boolean wanted = status.equals("all")
                                || (status.equals("upcoming") && (lifeCycle.equals("created") || lifeCycle.equals("ready") || lifeCycle.equals("testing")))
                                || (status.equals("active") && lifeCycle.equals("live"))
                                || (status.equals("completed") && lifeCycle.equals("complete"));
                        if (user(channel).equals(broadcast.getSnippet().getChannelId()) && wanted) {
                            items.add(broadcast);
                        }
                    }
                    return list(url, "youtube#liveBroadcastListResponse", items);
                }
                case "GET liveStreams": {
                    List<String> ids = Arrays.asList(String.valueOf(param(url, "id")).split(","));
                    List<GenericJson> items = new ArrayList<GenericJson>();
                    for (LiveStream stream : sStreams) {
                        if (user(channel).equals(stream.getSnippet().getChannelId()) && ids.contains(stream.getId())) {
                            items.add(stream);
                        }
                    }
                    return list(url, "youtube#liveStreamListResponse", items);
                }
                default:
                    throw new ApiError(404, "Not Found");
            }
        } catch (ApiError e) {
            GenericJson error = new GenericJson();
            // The reason is sent as message; YouTube also lists it under errors[].reason, which
            // stays empty here.
            error.set("code", e.mCode).set("message", e.getMessage());
            GenericJson body = new GenericJson();
            body.set("error", error);
            return json(e.mCode, body);
        }
    }

    private static String user(String channel) throws ApiError {
        if (channel == null) {
            throw new ApiError(401, "Login Required");
        }
        return channel;
    }

    private static String param(GenericUrl url, String name) {
        Object value = url.getFirst(name);
        return value == null ? null : value.toString();
    }

    private static String newId(int length) {
        return (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, length);
    }

    /** The resource with that id, if the channel owns it (its snippet's channelId). */
    private static <T extends GenericJson> T find(List<T> resources, String id, String channel, String reason) throws ApiError {
        for (T resource : resources) {
            GenericJson snippet = (GenericJson) resource.get("snippet");
            if (resource.get("id").equals(id) && channel.equals(snippet.get("channelId"))) {
                return resource;
            }
        }
        // Always 404, also for "forbidden", where YouTube answers 403.
        throw new ApiError(404, reason);
    }

    private static List<String> parts(GenericUrl url) {
        return Arrays.asList(String.valueOf(param(url, "part")).split(","));
    }

    /** The resource with only its kind, id and the parts that the request names. */
    private static GenericJson withParts(GenericJson resource, GenericUrl url) {
        GenericJson copy = new GenericJson();
        copy.set("kind", resource.get("kind")).set("id", resource.get("id"));
        for (String part : parts(url)) {
            if (resource.get(part) != null) {
                copy.set(part, resource.get(part));
            }
        }
        return copy;
    }

    /** A page of the items (maxResults from pageToken, an offset) with the parts asked for. */
    private static MockLowLevelHttpResponse list(GenericUrl url, String kind, List<GenericJson> items) throws IOException {
        // No cap here; YouTube allows at most 50.
        int maxResults = param(url, "maxResults") == null ? 5 : Integer.parseInt(param(url, "maxResults"));
        String pageToken = param(url, "pageToken");
        // Tokens are decimal offsets (after 5 items, "5"), where YouTube's are opaque; any other
        // token throws NumberFormatException.
        int from = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(items.size(), from + maxResults);
        List<GenericJson> page = new ArrayList<GenericJson>();
        for (GenericJson item : items.subList(Math.min(from, to), to)) {
            page.add(item.get("kind") == null || item.get("kind").equals("youtube#searchResult") ? item : withParts(item, url));
        }
        // No pageInfo is set, unlike YouTube's list responses.
        GenericJson response = new GenericJson();
        response.set("kind", kind).set("items", page);
        if (to < items.size()) {
            response.set("nextPageToken", String.valueOf(to));
        }
        return json(200, response);
    }

    private static MockLowLevelHttpResponse json(int code, GenericJson body) throws IOException {
        return new MockLowLevelHttpResponse().setStatusCode(code).setContentType("application/json; charset=UTF-8")
                .setContent(JSON.toString(body));
    }
}
