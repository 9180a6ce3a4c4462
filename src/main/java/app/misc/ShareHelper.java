/*
 * Opens the system share chooser for one image, several images, a video or text. For files on
 * Android N and above, a content Uri comes from MediaStore, with a FileProvider Uri under the
 * package name plus ".fileProvider" as fallback. Below N a file Uri is used.
 * FLAG_ACTIVITY_NEW_TASK is set on every intent, because the stored context may not be an
 * activity.
 */
package app.misc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.base.util.CommonUtils;
import app.storage.StoragePaths;

import com.lib.FunSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    public Context context;
    public static ShareHelper instance;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first context passed is kept, and later calls with another context still use it.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    // 分享本地图片文件
    public void shareFile(String file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        // A null path shares a text/plain intent carrying only the subject.
        if (file != null) {
            try {
                File f = new File(file);;
                // A missing path, or one that is not a regular file, leaves the intent with no
                // type or stream, and the chooser still opens.
                if ( f.exists() && f.isFile()) {
                    //判断是否是N及以上,及以上需要使用FileProvider来实现私有内容的分享所使用的是Uri，而不是file:///格式的地址Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // insertImage copies the image into the shared media store, and its
                            // returned string is parsed as the Uri to share. If this throws, the
                            // FileProvider Uri is used instead.
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    context.getContentResolver(),
                                    f.getAbsolutePath(),
                                    f.getName(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = FileProvider.getUriForFile(context,
                                    CommonUtils.getPackageName(context) + ".fileProvider", f);
                        }
                    } else {
                        uri = Uri.fromFile(f);
                    }
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            shareIntent.setType("text/plain");
        }
        //调用系统可以分享的地方
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share_soft");//share_soft
        // setFlags replaces all earlier flags on the intent.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//重点！加上这句话
        context.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
    }

    // 分享多个本地图片文件
    public void shareFiles(List<String> files) {
        // Built as ACTION_SEND and switched to ACTION_SEND_MULTIPLE once files is non-null.
        // Missing files are skipped, so the shared list may end up empty. Every entry must be
        // non-null, because new File(null) throws outside any catch.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        Uri uri = null;
        if (files != null) {
            shareIntent.setType("image/*");
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            for (String file : files) {
                File f = new File(file);
                if ( f.exists() && f.isFile()) {
                    //判断是否是N及以上,及以上需要使用FileProvider来实现私有内容的分享所使用的是Uri，而不是file:///格式的地址Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(
                                    context.getContentResolver(),
                                    f.getAbsolutePath(),
                                    f.getName(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uri = FileProvider.getUriForFile(context,
                                    CommonUtils.getPackageName(context) + ".fileProvider", f);
                            // Added only when a FileProvider Uri is used, so the receiving app can
                            // read it.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        uri = Uri.fromFile(f);
                    }
                    imageUris.add(uri);
                }
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            shareIntent.setType("text/plain");
        }
        //调用系统可以分享的地方
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));//share_soft
        // addFlags keeps the read grant set above, which setFlags would clear.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//重点！加上这句话
        context.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
    }

    //直接分享视频
    public void shareVideo(String file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        if (file != null) {

            // Files ending in ".fvideo" (a case-sensitive check) show a toast and open no chooser.
            if (file.endsWith(".fvideo")) { //该类型不支持分享
                Toast.makeText(context,
                        FunSDK.TS("type_not_support_share"), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                File f = new File(file);
                if (f.exists() && f.isFile()) {
                    //判断是否是N及以上,及以上需要使用FileProvider来实现私有内容的分享所使用的是Uri，而不是file:///格式的地址Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        ContentValues contentValues = new ContentValues();
                        if (Build.VERSION.SDK_INT < 29) {
                            contentValues.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
                            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                        } else {
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                            String folderName = StoragePaths.exportVideo(context, file);
                            uri = Uri.parse(folderName);
                        }

                        // A null Uri from either branch falls back to the FileProvider Uri for the
                        // original file.
                        if (uri == null) {
                            // 如果保存全局失败，则fallback回老方式
                            uri = FileProvider.getUriForFile(context,
                                    CommonUtils.getPackageName(context) + ".fileProvider", f);
                        }

                    } else {
                        uri = Uri.fromFile(f);
                    }
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            shareIntent.setType("text/plain");
        }
        //调用系统可以分享的地方
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//重点！加上这句话
        context.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
    }

    // 分享文本内容
    public void shareText(String text) {
        // Shares plain text, with the translated subject and the given text as its body.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        //调用系统可以分享的地方
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, FunSDK.TS("share_soft"));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//重点！加上这句话
        context.startActivity(Intent.createChooser(shareIntent, FunSDK.TS("choose_share_type")));
    }
}
