/*
 * Keeps one process-wide sound pool for playing short prompt sounds by index. initPool must run
 * before playVoice does anything, since playback is skipped while the pool is null; initPool also
 * switches prompts on.
 */
package net.selvobex.lk.vena.album.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

public class AlbumTakePhotoSound {

    private final List<Object> listPool = new ArrayList<>();
    private SoundPool pool;
    private boolean isOpen;
    private static AlbumTakePhotoSound instance;

    private AlbumTakePhotoSound() {}

    /**
     * 获取单例模式
     */
    public static AlbumTakePhotoSound getInstance() {
        synchronized (AlbumTakePhotoSound.class) {
            if (instance == null) {
                instance = new AlbumTakePhotoSound();
            }
        }
        return instance;
    }

    @SuppressWarnings("all")
    public void initPool(Context context) {
        setOpen(true);
        // 构造SoundPool对象，第一个参数是允许有多少个流同时播放，第二参数是声音类型，第三个参数是声音的品质
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    }

    /**
     * With prompts on, plays the sound id stored at index in listPool; with prompts off, index 0
     * still plays the last stored id, and any other index only logs. Playback uses full left and
     * right volume, no loop and normal rate.
     */
    public void playVoice(int index) {
        boolean open = isOpen();
        if (open) {
            if (pool != null) {
                int id = (int) listPool.get(index);
                pool.play(id, 1, 1, 0, 0, 1);
            }
        } else if (!open && index == 0) {
            int last = listPool.size() - 1;
            if (pool != null) {
                int id = (int) listPool.get(last);
                pool.play(id, 1, 1, 0, 0, 1);
            }
        } else {
            System.out.println("===========语音提示关闭");
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
