/*
 * Static file helpers: the cache path comes from ActManager's context, and the other methods act
 * on the path they are given.
 */
package com.caldario.and;

import java.io.File;

public final class FileTool {

    /**
     * 应用外部缓存目录，以 "/" 结尾
     */
    public static String externalCacheDir() {
        File dir = ActManager.getContext().getExternalCacheDir();
        // getExternalCacheDir is null when shared storage is unavailable, so the internal cache
        // dir is used instead.
        if (dir == null) {
            dir = ActManager.getContext().getCacheDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isDirectoryExist(String path) {
        return new File(path).isDirectory();
    }

    public static void addDirectory(String path) {
        new File(path).mkdirs();
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
