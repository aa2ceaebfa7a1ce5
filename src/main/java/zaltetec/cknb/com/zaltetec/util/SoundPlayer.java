/*
 * Plays short sound effects through a SoundPool of up to four streams at once. init must run
 * first, since it creates the pool, the key map and the AudioManager; loadSound then maps a caller
 * key to the pool's sample id, and playSound looks that id up.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundIds;
    private Context context;
    private AudioManager audioManager;

    /**
     * Plays once (loop 0) at normal rate with priority 1; a key never loaded makes get return
     * null, which throws NullPointerException when unboxed.
     */
    public void playSound(int soundKey) {
        int streamVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(soundIds.get(soundKey),
                streamVolume, streamVolume, 1, 0, 1f);
    }

    /**
     * Loading is asynchronous, so playing right after this call may be silent; the caller's
     * soundId is also passed as the load priority argument.
     */
    public void loadSound(int soundId, int resId) {
        soundIds.put(soundId, soundPool.load(context, resId, soundId));
    }

    public SoundPlayer(){
    }

    @SuppressLint("UseSparseArrays")
    public void init(Context context) {
        this.context = context;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
    }
}
