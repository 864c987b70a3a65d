/*
 * Lets the user take a picture with the camera app or pick an image from the gallery. Both flows
 * start from one dialog with two choices. The chosen choice starts an activity for a result, using
 * request code 100 for the camera or 101 for the gallery. The caller's onActivityResult must tell
 * the two apart by these codes. After a camera capture, the image is read from the fixed path
 * returned by GetTempPhotoPath.
 */
package com.solneren.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.solneren.android.jinan.Config;
import com.solneren.android.jinan.R;

import java.io.File;

/**
 * 媒体相关工具类
 */
public class MediaUtils
{

    private static final String LOG_TAG = "MediaUtils";

    /** 照相 */
    public static final int ACTIVITY_RESULT_CODE_OPEN_CAMERA_CAPUTER = 100;
    /** 从相册选择 */
    public static final int ACTIVITY_RESULT_CODE_OPEN_GALLERY = 101;


    /**
     * The file name is fixed, so each camera capture writes over the previous one.
     */
    private static final String TEMP_PHOTO_FILENAME = "tem_photo_jpg.jpg";
    public static final String PHOTO_TEMP_DIR = ".solneren";

    /**
     * 从相机或者图库采集
     * 
     * @param activity
     */
    public static void TackPicFromCameraAndGallery(final Activity activity)
    {
        // Without mounted external storage there is nowhere to put the temporary photo, so a toast
        // is shown and no dialog opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            showToast(activity, R.string.have_no_sd_card);
            return ;
        }
        // The light theme is wrapped around the activity so that the dialog and its list rows
        // share one look.
        final Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        Resources res = activity.getResources();

        // The order matters: index 0 is the camera and index 1 is the gallery, which is how the
        // switch below maps the tapped item.
        String[] picSelectDialogItems = { res.getString(R.string.weibo_pic_from_camera),
                res.getString(R.string.weibo_pic_from_gallery) };

        ListAdapter dialogAdapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, picSelectDialogItems);

        // Passing -1 to setSingleChoiceItems leaves no item preselected, so the first tap picks
        // the source.
        new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.weibo_pic_select_dialog_title)
                .setSingleChoiceItems(dialogAdapter, -1, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog is dismissed before the picker activity starts.
                        dialog.dismiss();
                        switch (which)
                        {
                        case 0:
                            doTakePicFromCamera(activity);
                            break;

                        case 1:
                            doTakePicFromGallery(activity);
                            break;

                        default:
                            break;
                        }
                        
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        
                    }
                } ).show();
    }

    /**
     * 从相机采集图片
     * 
     * @param activity
     */
    private static void doTakePicFromCamera(Activity activity)
    {
        // Storage is checked again because the dialog stays open between the first check and the
        // user's choice.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            showToast(activity, R.string.have_no_sd_card);
            return ;
        }
        
        // GetTempPhotoPath also creates the parent directories, so the camera app can write to
        // this file.
        File file = new File(GetTempPhotoPath());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT asks the camera app to write the full image to this file, so the caller
        // reads it from GetTempPhotoPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        Log.d(LOG_TAG, "-----------------------------photo uri:" + Uri.fromFile(file));
        activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE_OPEN_CAMERA_CAPUTER);

    }

    /**
     * 从图库采集图片
     * 
     * @param activity
     */
    private static void doTakePicFromGallery(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, ACTIVITY_RESULT_CODE_OPEN_GALLERY);

    }

    /**
     * 显示提示信息
     * 
     * @param activity
     * @param msgResId
     *            消息对应资源ID
     */
    private static void showToast(Activity activity, int msgResId)
    {
        // The message comes from a string resource ID, which is how the storage checks above pass
        // their text.
        Toast.makeText(activity, msgResId, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示提示信息
     * 
     * @param activity
     * @param msg
     *            消息内容
     */
    private static void showToast(Activity activity, String msg)
    {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 获取临时文件的路径
     * @return
     */
    public static String GetTempPhotoPath()
    {
        // For example, this gives <external storage>/.solneren/temp/tem_photo_jpg.jpg. The leading
        // dot makes the directory hidden.
        String spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PHOTO_TEMP_DIR
                + "/" + Config.TEMP_DIR_NAME;
        // The mkdirs result is ignored, so the path is returned even if the directory already
        // exists or could not be made.
        File file = new File(spath);
        file.mkdirs();

        return file.getAbsolutePath() + "/" + TEMP_PHOTO_FILENAME;
    }

}
