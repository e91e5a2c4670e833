/*
 * Thin wrapper around jcodec's AndroidSequenceEncoder: the constructor opens the output file at
 * the given frame rate, encodeImage adds one Bitmap as a frame, and finish is called last to
 * complete the file.
 */
package com.privotix.unityplugin.images2mp4;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import org.jcodec.api.android.AndroidSequenceEncoder;

public class SequenceEncoder {
    private AndroidSequenceEncoder mSequenceEncoder = null;

    public SequenceEncoder(File out, int fps) throws IOException {
        mSequenceEncoder = AndroidSequenceEncoder.createSequenceEncoder(out, fps);
    }

    public void encodeImage(Bitmap bitmap) throws IOException {
        mSequenceEncoder.encodeImage(bitmap);
    }

    public void finish() throws  IOException {
        mSequenceEncoder.finish();
    }
}
