/*
 * Holds one process-wide SoundPool that preloads the click, success and error sounds and plays
 * them by raw resource id. initialize must run first, because play and stop calls return silently
 * until it has. release undoes it and drops the singleton, so the next getInstance starts
 * uninitialised. soundMap maps resource ids to loaded sound ids, and streamMap maps them to the
 * last stream started.
 */
package it.obvedor.wycash.controllers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wycash.R;

public class SoundManager {
    private static SoundManager instance;
    private SoundPool soundPool;
    private boolean isInitialized = false;
    private final SparseIntArray soundMap = new SparseIntArray();
    /**
     * Last stream id started for each raw resource id.
     */
    private final SparseIntArray streamMap = new SparseIntArray();
    private int resClickSelected;

    private SoundManager() {}

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Later calls are ignored, so a changed click preference takes effect only after release
        // and a new initialize.
        if (isInitialized) return;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most five sounds play at the same time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(audioAttributes)
                .build();

        // The stored preference picks the click sound through getClickSoundByCf: 2 gives click_2,
        // while 0 or any value outside 1 to 4 gives 0, meaning no click.
        resClickSelected = getClickSoundByCf(
                (int) Utils.LoadPreferences(
                        "SRZ_ACTIVE_SOUND",
                        context,
                        "int",
                        0
                )
        );

        soundMap.put(R.raw.click_1, soundPool.load(context, R.raw.click_1, 1));
        soundMap.put(R.raw.click_2, soundPool.load(context, R.raw.click_2, 1));
        soundMap.put(R.raw.click_3, soundPool.load(context, R.raw.click_3, 1));
        soundMap.put(R.raw.click_4, soundPool.load(context, R.raw.click_4, 1));

        soundMap.put(R.raw.s_success, soundPool.load(context, R.raw.s_success, 1));
        soundMap.put(R.raw.s_error, soundPool.load(context, R.raw.s_error, 1));

        isInitialized = true;
    }

    public void playClick() {
        // A zero resource means clicks are disabled, so nothing plays.
        if(resClickSelected > 0) {
            playSound(resClickSelected, false);
        }
    }

    public void playClick(int res) {
        playSound(res, false);
    }

    public void playError() {
        // The error sound repeats until removeError stops it or its loop count runs out.
        playSound(R.raw.s_error, true);
    }

    public void playSound(int res, boolean isLoop) {
        if (!isInitialized) return;

        // SparseIntArray returns 0 for an unregistered resource, so unknown ids play nothing.
        int soundId = soundMap.get(res);
        if (soundId != 0) {
            // A loop value of 100 repeats the sound 100 times after the first play, while 0 plays
            // it once.
            int streamId = soundPool.play(
                    soundId,
                    1.0f,
                    1.0f,
                    1,
                    isLoop ? 100 : 0,
                    1.0f
            );
            // Only the latest stream per resource is kept, so when one sound overlaps itself,
            // removeSound and clearSound reach only the newest stream.
            streamMap.put(res, streamId);
        }
    }

    public void removeError(){
        removeSound(R.raw.s_error);
    }

    public void removeSound(int res) {
        if (!isInitialized || res == 0) return;

        int streamId = streamMap.get(res);
        soundPool.setLoop(streamId, 0);
        soundPool.stop(streamId);
    }

    public void clearSound() {
        if (!isInitialized) return;

        // Stop all currently playing sounds
        for (int i = 0; i < streamMap.size(); i++) {
            soundPool.stop(streamMap.valueAt(i));
        }
    }

    public void release() {
        if (isInitialized) {
            soundPool.release();
            soundPool = null;
            isInitialized = false;
            instance = null;
        }
    }

    public static int getClickSoundByCf(int selected){
        switch (selected) {
            case 1:
                return R.raw.click_1;
            case 2:
                return R.raw.click_2;
            case 3:
                return R.raw.click_3;
            case 4:
                return R.raw.click_4;
            case 0:
            default:
                return 0;
        }
    }
}
