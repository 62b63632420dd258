/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry here
 * serves: a plain player that keeps its source, speed and playing state and decodes nothing.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** A source read from a Uri; making one opens the Uri, so a missing file fails here. */
public class UriSource implements MediaSource {
    public UriSource(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        in.close();
    }
}
