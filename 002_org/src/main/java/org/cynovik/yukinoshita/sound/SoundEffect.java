/*
 * Plays short bundled sounds, one per enum constant, unless the global mute flag or the
 * ENABLE_SOUND_EFFECT context attribute turns them off. Each play call opens a fresh Clip from the
 * class resource and starts it without waiting; a listener closes the clip when it stops. Any
 * failure while loading or starting is logged at debug level and is otherwise ignored.
 */
package org.cynovik.yukinoshita.sound;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.apache.commons.io.IOUtils;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;

/**
 * 効果音です。音声装置のない環境では何も鳴らしません。
 */
public enum SoundEffect {
    /** 着手の音 */
    MOVE("move.wav");

    private static final Log log_s_ = LogFactory.getLog(SoundEffect.class);

    /** 一時的な消音 */
    private static boolean mute_s_ = false;

    /** このクラスと同じ場所にある音声ファイルの名前 */
    private final String resourceName_;

    private SoundEffect(final String resourceName) {
        resourceName_ = resourceName;
    }

    /**
     * @return 消音中なら{@code true}
     */
    public static boolean isMute() {
        return mute_s_;
    }

    /**
     * @param mute
     *            消音する場合は{@code true}
     */
    public static void setMute(final boolean mute) {
        mute_s_ = mute;
    }

    /**
     * 音を鳴らします。鳴り終わるのを待たずに戻ります。
     */
    public void play() {
        // Both checks run before any resource is opened, so a silenced effect does no audio work.
        if (mute_s_ || !Yukinoshita.context(null).getAttribute(Context.ENABLE_SOUND_EFFECT).booleanValue()) {
            return;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(SoundEffect.class.getResourceAsStream(resourceName_));
            final AudioInputStream audio = AudioSystem.getAudioInputStream(in);
            final Clip clip = AudioSystem.getClip();
            // Opening the clip loads its audio data, which is why the input stream can be closed
            // in finally while the clip is still playing.
            clip.open(audio);
            // The clip frees its line once it has played.
            clip.addLineListener(new LineListener() {
                @Override
                public void update(final LineEvent event) {
                    if (LineEvent.Type.STOP.equals(event.getType())) {
                        clip.close();
                    }
                }
            });
            clip.start();
        } catch (final Exception e) {
            // No audio device, or no free line: the program goes on silently.
            log_s_.log(LogLevel.DEBUG, e, "Can''t play {0}", this);
        } finally {
            // Also covers the case where opening the audio failed partway, so the stream is closed
            // on every path.
            IOUtils.closeQuietly(in);
        }
    }
}
