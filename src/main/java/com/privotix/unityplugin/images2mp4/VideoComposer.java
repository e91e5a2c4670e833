/*
 * Concatenates media files into one MPEG-4 file by copying compressed samples, without decoding,
 * from MediaExtractor into a MediaMuxer. join makes two passes over the list: the first finds the
 * first video format and the first audio format among the inputs to define the output tracks. The
 * second copies each file's samples in order, interleaving its video and audio and shifting
 * timestamps by a running offset so each file starts after the previous one ends.
 */
package com.privotix.unityplugin.images2mp4;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.weltara.sdk.Utile;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoComposer {
    private final static String TAG = "VideoComposer";

    private ArrayList<String> mVideoList;
    private String mOutputFilePath;

    private MediaMuxer mMuxer;
    private int mOutVideoTrackIndex;
    private MediaFormat mVideoFormat;

    private int mOutAudioTrackIndex;
    private MediaFormat mAudioFormat;

    /**
     * Scratch buffer of 1 MiB reused for every sample; it is rewound before each read and again
     * before each write, so the muxer sees the sample from position 0.
     */
    private ByteBuffer mReadBuffer;

    public VideoComposer(ArrayList<String> videolist, String dstFileName) {
        mVideoList = videolist;
        mOutputFilePath = dstFileName;
        mReadBuffer = ByteBuffer.allocate(1 << 20);
    }

    /**
     * Returns false when no input has a video or audio track, when the muxer cannot be created, or
     * when stopping it throws; otherwise returns true.
     */
    public boolean join() {
        boolean hasVideo = false;
        boolean hasAudio = false;
        // First pass: stops as soon as both a video and an audio format have been found, possibly
        // in different files.
        for (final String videoPath : mVideoList) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(videoPath);
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogWarn(TAG, "join, video setDataSource Throwable" + e.toString());
                }
            }

            // Select the first video track we find, ignore the rest.
            if (!hasVideo) {
                int videoIndex = selectTrack(extractor, "video/");
                if (videoIndex < 0) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, No video track found in: " + videoPath);
                    }
                }

                else {
                    hasVideo = true;
                    extractor.selectTrack(videoIndex);
                    mVideoFormat = extractor.getTrackFormat(videoIndex);
                }
            }

            // Select the first audio track we find, ignore the rest.
            if (!hasAudio) {
                int audioIndex = selectTrack(extractor, "audio/");
                if (audioIndex < 0) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, No audio track found in: " + videoPath);
                    }
                } else {
                    hasAudio = true;
                    extractor.selectTrack(audioIndex);
                    mAudioFormat = extractor.getTrackFormat(audioIndex);
                }
            }

            extractor.release();
            if (hasVideo && hasAudio)
                break;
        }

        if (!hasVideo && !hasAudio) {
            return false;
        }

        Utile.DeleteFile(new File(mOutputFilePath));

        try {
            mMuxer = new MediaMuxer(mOutputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "join, MediaMuxer Throwable: " + e.toString());
            }
            return false;
        }

        // Tracks are added before start(); the output formats come from the first input holding
        // each kind of track, and samples of later inputs are written under them.
        if (hasVideo)
            mOutVideoTrackIndex = mMuxer.addTrack(mVideoFormat);

        if (hasAudio)
            mOutAudioTrackIndex = mMuxer.addTrack(mAudioFormat);

        mMuxer.start();

        // Copy the samples from MediaExtractor to MediaMuxer. We will loop
        // for copying each sample and stop when we get to the end of the source
        // file.
            long ptsOffset = 0;

        // ptsOffset, in microseconds, is added to every sample time of the current file so that
        // its timeline follows those of the earlier files.
        int videoCount = 0;
        // Second pass: each file gets two extractors on the same path, one per track, so video and
        // audio can be read and advanced independently.
        for (String path : mVideoList) {
            videoCount++;

            // video

                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(path);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, track video setDataSource Throwable: " + e.toString());
                    }
                }

                // Select the first video track we find, ignore the rest.
                int videoTrackIndex = selectTrack(extractor, "video/");
                boolean hasVideoTrack = !(videoTrackIndex < 0);

                try {
                    extractor.selectTrack(videoTrackIndex);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, track video selectTrack Throwable: " + e.toString());
                    }
                }

                // audio

                MediaExtractor audioExtractor = new MediaExtractor();
                try {
                    audioExtractor.setDataSource(path);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, track audio setDataSource Throwable: " + e.toString());
                    }
                }

                int audioTrackIndex = selectTrack(audioExtractor, "audio/");
                boolean hasAudioTrack = audioTrackIndex < 0 ? false : true;
                try {
                    audioExtractor.selectTrack(audioTrackIndex);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, track audio selectTrack Throwable: " + e.toString());
                    }
                }

                //parse pts and duration, which is equals to output
                long videoDuration = 0;
                long audioDuration = 0;

                while (hasVideoTrack || hasAudioTrack) {
                    MediaExtractor extractorParser;
                    int outputTrackIndex;
                    int selectedTrackIndex;

                    // Video is read when no audio is left, or when audio has run more than 50000
                    // us ahead of video; otherwise audio is read. With the last video sample at
                    // 40000 and audio at 100000 the gap is 60000, so video is next; at 0 and 0,
                    // audio goes first.
                    if ((hasVideoTrack && (audioDuration - videoDuration) > 50000) || !hasAudioTrack) {
                        outputTrackIndex = mOutVideoTrackIndex;
                        extractorParser = extractor;
                        selectedTrackIndex = videoTrackIndex;
                    } else {
                        outputTrackIndex = mOutAudioTrackIndex;
                        extractorParser = audioExtractor;
                        selectedTrackIndex = audioTrackIndex;
                    }

                    mReadBuffer.rewind();
                    int chunkSize = extractorParser.readSampleData(mReadBuffer, 0);
                    // A negative size means the chosen extractor has no more samples, so only that
                    // track's flag is cleared and the choice is made again.
                    if (chunkSize < 0) {
                        if (selectedTrackIndex == videoTrackIndex) {
                            hasVideoTrack = false;
                        } else if (selectedTrackIndex == audioTrackIndex) {
                            hasAudioTrack = false;
                        }

                        continue;
                    }

                    // A sample from an unexpected track is only logged in debug mode and is still
                    // written to the chosen output track.
                    if (extractorParser.getSampleTrackIndex() != selectedTrackIndex && Utile.isDebug()) {
                        Utile.LogWarn(TAG, "join, got sample from track: " + extractorParser.getSampleTrackIndex() + ", expected: " + selectedTrackIndex);
                    }

                    // The last sample time read from each track is kept, so the interleaving test
                    // and the offset below use the latest position.
                    if (selectedTrackIndex == videoTrackIndex) {
                        videoDuration = extractorParser.getSampleTime();
                    } else {
                        audioDuration = extractorParser.getSampleTime();
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.offset = 0;
                    bufferInfo.size = chunkSize;
                    // Source time plus ptsOffset places the sample on the joined timeline; flags
                    // stay 0 unless the source marks a sync sample, which becomes a key frame.
                    bufferInfo.presentationTimeUs = extractorParser.getSampleTime() + ptsOffset;
                    if ((extractorParser.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    }

                    mReadBuffer.rewind();
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, String.format("write sample track: %d, size: %d, pts: %d flag: %d",
                                outputTrackIndex, bufferInfo.size, bufferInfo.presentationTimeUs,
                                bufferInfo.flags));
                    }
                    mMuxer.writeSampleData(outputTrackIndex, mReadBuffer, bufferInfo);
                    extractorParser.advance();
                }

                // The next file starts after the later of the two last sample times plus a 10000
                // us gap; with last samples at 4990000 for video and 5000000 for audio, ptsOffset
                // grows by 5010000.
                ptsOffset += videoDuration > audioDuration ? videoDuration : audioDuration;
                ptsOffset += 10000;

                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "join, " + videoCount + "/" + mVideoList.size()
                            + ", ptsOffset: " + ptsOffset + ", videoPath: " + path);
                }

                extractor.release();
                audioExtractor.release();
        }

        // stop() writes out the finished file; if it fails, the file is incomplete and false is
        // returned.
        if (mMuxer != null) {
            try {
                mMuxer.stop();
                mMuxer.release();
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "join, Muxer close Throwable: " + e.toString());
                }
                mMuxer.release();
                mMuxer = null;
                return false;
            }
            mMuxer = null;
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "join, finished");
        }

        return true;

    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, such as
     * "video/" or "audio/", or -1 when none does, including when the extractor has no tracks.
     */
    private int selectTrack(MediaExtractor extractor, String mimePrefix) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
