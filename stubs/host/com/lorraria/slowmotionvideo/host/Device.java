/*
 * Stand-in for the device's part under Robolectric, used by the tests and the start: the device
 * is an x86 one, whose ffmpeg is stubs/assets/x86/ffmpeg (this machine's ffmpeg), and Audience
 * Network's failed loads report nothing to its maker.
 */
package com.lorraria.slowmotionvideo.host;

import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.facebook.ads.internal.dynamicloading.DexLoadErrorReporter;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.util.concurrent.atomic.AtomicBoolean;

public class Device {

    /** Call before an activity starts; Robolectric resets Build for each test. */
    public static void setUp() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        // FFmpeg.getInstance keeps the first context it is given, so each run makes its own. Making
        // one writes flags &= FLAG_DEBUGGABLE into the app's ApplicationInfo, which Robolectric's
        // package manager shares, and it would then count the app as not installed.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        int flags = info.flags;
        FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        info.flags = flags;
        ReflectionHelpers.<AtomicBoolean>getStaticField(DexLoadErrorReporter.class, "sAlreadyReported").set(true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The first native graphics call sets up Robolectric's JNI class references; made first on
        // one of Glide's threads, it can abort the JVM (Class not found: java/nio/FloatBuffer).
        BitmapFactory.decodeFileDescriptor(new FileDescriptor());
    }
}
