package com.caldario.and;

public interface SoundRecorderListener {
    /**
     * @param code 0 开始录音, 1 录音完成(msg 为文件路径), -1 无录音权限, -2 未开始录音, -3 未知错误
     */
    void onComplete(boolean success, int code, String msg);
}
