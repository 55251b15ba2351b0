/*
 * Saves an image file as a JPEG into the public DCIM folder and asks for WRITE_EXTERNAL_STORAGE
 * through a confirmation dialog. Results go to two static callbacks that each call replaces
 * whenever it passes a non-null listener, so only the latest listener hears about a request. The
 * permission answer comes back through a listener that this class registers with ActManager when
 * it loads. That listener accepts only request code 457. The default callbacks do nothing, so
 * callers may pass null.
 */
package com.caldario.and;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureTool {

    private static String TAG = "PictureTool";

    /**
     * Every ActManager listener sees every permission result, so this code is what picks out this
     * class's own requests.
     */
    private static int permissionRequestCode = 457;
    /**
     * Once replaced by requestPhotoPurview, it keeps the new listener for later results too.
     */
    private static AndCallBack permissionCallback = new AndCallBack() {
        @Override
        public void onCallback(boolean success, String message) {}
    };

    private static AndCallBack addToPhotoCallback = new AndCallBack() {
        @Override
        public void onCallback(boolean success, String message) {}
    };

    static{
        // Registered once, when the class loads, so the permission result is routed back to
        // permissionCallback.
        ActManager.registerListener(new DefaultActListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == permissionRequestCode) {
                    List<String> deniedRequests = new ArrayList<>();
                    // Reports true only when no entry was denied. An empty grantResults array
                    // therefore reports true.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedRequests.add(permissions[i]);
                        }
                    }
                    if (!deniedRequests.isEmpty()) {
                        permissionCallback.onCallback(false, "");
                    } else {
                        permissionCallback.onCallback(true, "");
                    }
                }
            }
        });
    }

    /**
     * At SDK level M or below this counts as granted without a check. Above M it asks the stored
     * activity, so ActManager.setActivity must have been called.
     */
    public static boolean isPhotoPurview(){
        boolean granted = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            granted = true;
        } else if(ActManager.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            granted = true;
        }
        return granted;
    }

    /**
     * Nothing happens until the user taps. Only the 确定 button acts; the other button closes the
     * dialog without calling any callback.
     */
    public static void requestPhotoPurview(AndCallBack listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActManager.getActivity());
        builder.setTitle("媒体访问权限");
        builder.setMessage("游戏需要媒体权限用于保存照片");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null listener keeps whatever callback was set before.
                if (listener != null) {
                    permissionCallback = listener;
                }
                // If already granted, the callback runs at once. Otherwise the system dialog is
                // shown, and its answer arrives later through the static-block listener.
                if (isPhotoPurview() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ) {
                    permissionCallback.onCallback(true, "");
                } else {
                    ActManager.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });

        builder.create().show();
    }

    /**
     * imagePath is a filesystem path to an image. It is re-encoded as a JPEG into the public DCIM
     * directory under the same file name, replacing any file of that name there. addToPhotoCallback is
     * called exactly once, with false if decoding or writing failed.
     */
    public static void addToPhoto(String imagePath, AndCallBack listener){
        // A null listener keeps the previous addToPhotoCallback.
        if (listener != null) {
            addToPhotoCallback = listener;
        }
        boolean isSuccess = false;
        Context context = ActManager.getActivity();
        // A null bitmap, from an I/O error or undecodable data, skips the write and the scan and
        // reports false.
        Bitmap pic = getImageFromFile(context, imagePath);
        File file = null;
        if (pic != null) {
            try {
                // Uses the last path segment after trimming. Example: "/data/x/shot.png " gives
                // "shot.png", which then holds JPEG data under a .png name. An empty name falls
                // back to the current milliseconds plus ".jpg".
                String fileName = new File(imagePath.trim()).getName();
                if (fileName == null || fileName.length() <= 0) {
                    fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                }

                String tempfilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + fileName;
                file = new File(tempfilePath);
                if (file.exists()) {
                    file.delete();
                }
                // A failure here is only printed. The FileOutputStream below still tries to open
                // the file.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Quality 100. isSuccess comes only from compress; an IOException from flush
                    // or close is printed but leaves it unchanged.
                    isSuccess = pic.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whenever a target path was built, even if writing failed, so media-store indexing
        // is always requested for that path.
        if (file != null ) {
            MediaScannerConnection.scanFile(ActManager.getActivity(), new String[] { file.getAbsolutePath() }, null, null);
        }
        addToPhotoCallback.onCallback(isSuccess, "");
    }

    /**
     * Opens path as a plain filesystem path. Returns null when opening or reading throws
     * IOException; decodeStream also returns null for data it cannot decode.
     */
    private static Bitmap getImageFromFile(Context context, String path) {
        try {
            InputStream inputStream = new FileInputStream(path);
            Bitmap bm = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bm;
        } catch(IOException e){
            Log.e(TAG, "getImageFromFile: " + e.toString());
        }
        return null;
    }
}
