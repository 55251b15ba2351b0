/*
 * Records mono AMR-NB audio from the microphone into audio/record.amr under FileTool's external
 * cache directory, overwriting the previous recording each time. start and stop run on the
 * caller's thread and return their results directly. startRecorder and stopRecorder queue their
 * work on a single-thread executor and report through the listener: 0 started, 1 stopped with the
 * path, -1 permission missing, -2 not started, -3 exception. Every call shares one static recorder
 * field and one listener.
 */
package com.caldario.and;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SoundRecorder {

    private static SoundRecorderListener audioListener = null;
    private static MediaRecorder mediaRecorder = null;
    // Its one thread starts with the first task submitted.
    private static final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Without RECORD_AUDIO permission, it requests it with code 0, reports -1 and returns false;
     * the caller must call again after the user grants it. Otherwise it drops any earlier recorder
     * and starts a new one.
     */
    public static boolean start(){
        boolean result=false;
        Log.i("SoundRecorder", "start, sdk="+ Build.VERSION.SDK_INT);
        if ((Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) && (!(ActManager.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED))) {
            ActManager.getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO} ,0);
            if(audioListener!= null){
                audioListener.onComplete(false, -1, "请用户同意录音授权,在授权管理中授权应用录音权限");
            }
        }else{
            releaseRecorder();
            result= doStart();
        }
        return result;
    }

    /**
     * Returns the file path if stop succeeds, or "" when there is no recorder or stop throws. The
     * recorder is released and cleared in every case, and the listener is not called.
     */
    public static String stop(){
        String result="";
        Log.i("SoundRecorder", "stop, media = "+mediaRecorder);
        if (mediaRecorder!=null){
            try{
                mediaRecorder.stop();
                result=FileTool.externalCacheDir()+"audio/record.amr";
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                mediaRecorder.release();
                mediaRecorder= null;
            }
        }
        return result;
    }

    /**
     * Returns true once the start is queued, not once it has begun; the outcome arrives later as
     * code 0 or -3. It returns false only when permission is missing.
     */
    public static boolean startRecorder(){
        boolean result=false;
        Log.i("SoundRecorder", "startRecorder, sdk="+ Build.VERSION.SDK_INT);
        if ((Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) && (!(ActManager.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED))) {
            ActManager.getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO} ,0);
            if(audioListener!= null){
                audioListener.onComplete(false, -1, "请用户同意录音授权,在授权管理中授权应用录音权限");
            }
            return false;
        }
        mExecutorService.submit((new Runnable() {
            public void run() {
                releaseRecorder();
                if(doStart()){
                    if(audioListener!= null){
                        audioListener.onComplete(true, 0, "开始录音成功");
                    }
                }
            }
        }));
        return true;
    }

    public static void stopRecorder(){
        Log.i("SoundRecorder", "stopRecorder, media = "+mediaRecorder);
        // Checked on the executor. Because it is single-threaded, the check runs only after any
        // start queued before it. Code 1 carries the file path.
        mExecutorService.submit((new Runnable(){
            public void run(){
                if (mediaRecorder==null){
                    if(audioListener!= null){
                        audioListener.onComplete(false, -2, "未开始录音");
                    }
                } else {
                    if(doStop() && audioListener!=null){
                        audioListener.onComplete(true, 1, FileTool.externalCacheDir()+"audio/record.amr");
                    }
                    // Released even when doStop failed, so the next start begins from a null
                    // field.
                    releaseRecorder();
                }
            }
        }));
    }

    public static void setListener(SoundRecorderListener listener){
        audioListener = listener;
    }

    private static void releaseRecorder(){
        if (mediaRecorder !=null){
            mediaRecorder.release();
            mediaRecorder =null;
        }
    }

    /**
     * Precondition: mediaRecorder is not null, as stopRecorder checks. MediaRecorder.stop throws
     * RuntimeException if no valid audio was captured, for example when stopped right after
     * starting; that case is reported as -3.
     */
    private static boolean doStop(){
        try{
            mediaRecorder.stop();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(audioListener!= null){
                audioListener.onComplete(false, -3, "未知错误：" + e.toString());
            }
        }
        return false;
    }

    private static boolean doStart(){
        try {
            String cachePath= FileTool.externalCacheDir()+"audio/";
            if(!FileTool.isDirectoryExist(cachePath)){
                FileTool.addDirectory(cachePath);
            }
            String path= cachePath + "record.amr";
            // Deleting the old file first ensures the new recording starts from an empty file.
            FileTool.delFile(path);
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then prepare, then start. Calls made out of order throw
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 8000 Hz is the AMR-NB sampling rate, and 12200 bps is its highest mode, 12.2 kbps.
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioEncodingBitRate(12200);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        }catch (Exception e){
            Log.e("SoundRecorder", "doStart Exception:" + e.toString());
            if(audioListener!= null){
                audioListener.onComplete(false, -3, "未知错误："+e.toString());
            }
        }
        // On failure the recorder is released and the field left null, so a later stopRecorder
        // reports -2 (not started).
        releaseRecorder();
        return false;
    }
}
