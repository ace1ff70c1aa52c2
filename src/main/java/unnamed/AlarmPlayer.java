/*
 * Keeps one static MediaPlayer shared by all callers; play and stop are synchronized on the class,
 * so a new sound always releases the previous player first. The context comes from the instance
 * made by getInstance, which must have run before play.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * Plays the phone's default alarm sound; one sound at a time.
 */
public class AlarmPlayer {

    private static AlarmPlayer instance;
    private static MediaPlayer player;
    private final Context context;

    private AlarmPlayer(Context context) {
        this.context = context;
    }

    public static synchronized AlarmPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmPlayer(context);
        }
        return instance;
    }

    /**
     * -1 loops the sound until stop(); any other value plays it once. A sound already playing
     * is stopped first; a sound that can't be played is logged and skipped.
     */
    public static synchronized void play(int loops) {
        // Releasing first means two quick calls never leave two players sounding.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(instance.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // The alarm stream makes the volume follow the phone's alarm volume rather than the
            // media volume.
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Example: play(-1) turns looping on; play(0) or play(1) plays the sound once.
            player.setLooping(loops == -1);
            player.prepare();
            player.start();
        } catch (Exception e) {
            DebugLog.logError("AlarmPlayer", "play failed: " + e);
            // The failed player is released and cleared, so a later stop() has nothing to do.
            stop();
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
