/*
 * Lets an Activity pick a picture from the gallery or take one with the camera, copies it into a
 * timestamped file under avatorpath, shows it in an ImageView and returns the copy's path; it also
 * loads delivery confirmation pictures from a local file or the server. Picking takes two steps:
 * getPhotoFromAlum or getPhotoByCamere starts the external activity, then the caller calls
 * imageRequstCode (on an instance built with the result Intent) or getPhotographPic.
 * sheariamgepath and photographpath carry paths between these calls. imageRequstCode and
 * getPhotoByCamere copy them into DriverApplication statics, which getPhotographPic and
 * getImageToViewNoCj read back when their field is empty.
 */
package com.solretia.tma.gtx.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.solretia.tma.gtx.R;
import com.solretia.tma.gtx.application.DriverApplication;
import com.solretia.tma.util.ImageUtil;
import com.solretia.tma.util.MIUIUtils;
import com.solretia.tma.util.RestClient;
import com.solretia.tma.util.SystemUtil;
import com.solretia.tma.util.UploadUtil;
import com.solretia.tma.view.Delivery;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

/***********************************
 *图片管理
 *
 *
 ****************************************/
public class PictureManagement {

    /**
     * Request codes passed to startActivityForResult, 1 for the gallery picker and 2 for the
     * camera, so the Activity's onActivityResult can tell which result arrived.
     */
    private static final int IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;
    /**
     * Path of the current processed copy; every file write in this class targets it.
     */
    private String sheariamgepath = "";//头像文件上传路径
    /**
     * Full-size camera output file; set by getPhotoByCamere, or restored from DriverApplication in
     * getPhotographPic.
     */
    private String photographpath = "";//照相文件上传路径
    /**
     * Folder for every generated file; the trailing slash lets file names be appended directly.
     */
    private final String avatorpath = Environment.getExternalStorageDirectory() + "/yaojet/images/";
    private Intent myData;
    private Activity mActivity;

    /**
     * Leaves mActivity and myData null, so only the methods that get everything from their own
     * arguments work on such an instance; imageRequstCode and the two pickers need the
     * two-argument constructor.
     */
    public PictureManagement() {
    }

    public PictureManagement(Activity activity, Intent intent) {
        this.mActivity = activity;
        this.myData = intent;
    }

    /**
     *点击相册tp（TakePhoto）
     *处理请求码
     *
     * @return 处理后图片的保存路径
     */
    public String imageRequstCode(ImageView imageview) {
        // Resolves the picked image's content URI to a filesystem path through the DATA column; on
        // MIUI the URI is first replaced by ImageUtil.getPictureUri.
        Uri orig_uri = myData.getData();
        if (MIUIUtils.isMIUI()) {
            orig_uri = ImageUtil.getPictureUri(myData, mActivity);
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.managedQuery(orig_uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Assumes the query returned a row; the first row holds the picked image.
        cursor.moveToFirst();
        String thepath = cursor.getString(column_index);
        // The name comes from the current millisecond time, e.g. time 1000 gives avatorpath +
        // "chli1000.jpg", so repeated picks don't overwrite each other.
        sheariamgepath = avatorpath + "chli" + new Date().getTime() + ".jpg";
        DriverApplication.sheariamgepath = sheariamgepath;//分享图片
        // ImageUtil.getimage gets the source path, the destination path and the folder, and
        // returns the bitmap that is then shown and written to the destination.
        Bitmap bitmap = ImageUtil.getimage(thepath, sheariamgepath, avatorpath);
        getImageToView(bitmap, imageview);
        return sheariamgepath;
    }

    /****************************************************
     * 显示图片并保存到 sheariamgepath
     *
     * @param bitmap
     * @param imageview
     */
        private void getImageToView(Bitmap bitmap, ImageView imageview) {
        // A null bitmap leaves both the view and the file untouched.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            imageview.setImageDrawable(drawable);
            try {
                // Write failures are only logged; the view already shows the image either way.
                FileOutputStream fos = new FileOutputStream(sheariamgepath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*****************
     *获取处理后的图像
     * @param data
     */
    public  void getImageToView(Intent data, ImageView imageview) {
        // Reads the bitmap from the result's "data" extra; with no extras nothing is shown or
        // saved.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(photo);
            imageview.setImageDrawable(drawable);
            try {
                // Writes to whatever sheariamgepath holds, so one of the path-setting methods must
                // have run on this instance first.
                FileOutputStream fos = new FileOutputStream(sheariamgepath);
                photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    public String getPhotographPic(final String sdStatus, ImageView imageview) {
        // The folder is created only when storage is mounted; the decode below runs regardless.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {//检测sd是否可用
            File file = new File(avatorpath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // An empty field, as in a fresh instance built for the camera result, falls back to the
        // path stored by getPhotoByCamere.
        if (("").equals(photographpath)) {
            photographpath = DriverApplication.photographpath;
        }
        File files = new File(photographpath);
        sheariamgepath = avatorpath + "chli" + new Date().getTime() + ".jpg";
        Bitmap bmp = ImageUtil.getimage(photographpath, sheariamgepath, avatorpath);
        getImageToViewNoCj(bmp, imageview);
        return sheariamgepath;
    }

    public void getDisplayPhoto(Activity activity,final ImageView iamgeview1,final ImageView imageview2) {
        // imageview2 must currently hold a BitmapDrawable, or the cast throws; its bitmap is
        // rewrapped and handed with iamgeview1 to SystemUtil.
        Bitmap bmp=((BitmapDrawable)imageview2.getDrawable()).getBitmap();
        BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
        SystemUtil sy = new SystemUtil(activity,iamgeview1,bmpDraw);
        sy.clickShowLocalPic();
    }

    private void getImageToViewNoCj(Bitmap bitmap, ImageView imageview) {
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            imageview.setImageDrawable(drawable);
            // Unlike getImageToView, an empty path is replaced by the last one imageRequstCode
            // stored in DriverApplication.
            if (("").equals(sheariamgepath)) {
                sheariamgepath = DriverApplication.sheariamgepath;
            }
            try {
                FileOutputStream fos = new FileOutputStream(sheariamgepath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /******************************************************************
     * ************************************************************
     * 调用相机拍照，照片保存到 photographpath
     */
    public void getPhotoByCamere() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {//检测sd是否可用
            File file = new File(avatorpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The camera writes the full-size picture here through EXTRA_OUTPUT; the path is also
            // saved in DriverApplication for getPhotographPic.
            photographpath = avatorpath + "pzimage" + new Date().getTime() + ".jpg";
            DriverApplication.photographpath = photographpath;
            File temp = new File(photographpath);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));//指定存储路径
        }
        // Launched even when storage is not mounted; then no output file is set and photographpath
        // keeps its old value.
        mActivity.startActivityForResult(camera,CAMERA_REQUEST_CODE);//照相
    }

    /**
     * 从服务器获取地图行车单图片
     */
    public void getMapCarInfoFromServer(HashMap curPoint, ImageView imageView, String PicRemote, String PicLocal) {
        // Clearing the path means a later getImageToViewNoCj on this instance falls back to
        // DriverApplication's copy.
        sheariamgepath = "";
        String imgPath = (String) curPoint.get(PicRemote);
        // PicRemote and PicLocal are keys into curPoint; the value under PicRemote is tried as a
        // local file first.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        UploadUtil uploadUtil = UploadUtil.getInstance();
        BitmapDrawable bmpDraw = new BitmapDrawable(imgPath);
        // Decode failed: imgdow gets the server base URL plus "/app/" and the value under
        // PicLocal, or the view shows R.drawable.yw when that value is missing or empty.
        if (bitmap == null) {
            if (curPoint.get(PicLocal) != null && !(curPoint.get(PicLocal)).equals("")) {
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", curPoint.get(PicLocal).toString(), imageView);
            } else {
                imageView.setImageResource(R.drawable.yw);
            }
        } else {
            // Decode succeeded: the file is shown at once, and imgdow is still called with the
            // value under PicRemote.
            imageView.setImageBitmap(bitmap);
            uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", curPoint.get(PicRemote).toString(), imageView);
        }
    }

    /**
     * 从服务器获取行车单图片
     */
    public void getCarInfoFromServer(Delivery delivery, ImageView imageView) {
        // Same flow as getMapCarInfoFromServer, with the Delivery's remote and local confirmation
        // picture fields in place of the map keys; after a successful decode the local field is
        // what imgdow receives.
        sheariamgepath = "";
        String imgPath = delivery.getComfirmPicRemote();
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        UploadUtil uploadUtil = UploadUtil.getInstance();
        BitmapDrawable bmpDraw = new BitmapDrawable(imgPath);
        if (bitmap == null) {
            if (delivery.getComfirmPicLocal() != null && !delivery.getComfirmPicLocal().equals("")) {
                uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", delivery.getComfirmPicLocal().toString(), imageView);
            } else {
                imageView.setImageResource(R.drawable.yw);
            }
        } else {
            imageView.setImageBitmap(bitmap);
            uploadUtil.imgdow(RestClient.getBaseUrl() + "/app/", delivery.getComfirmPicLocal(), imageView);
        }
    }

   /**
    * 访问相册
    */
    public void getPhotoFromAlum() {
        // The result comes back with request code 1; its Intent is what imageRequstCode reads
        // through myData.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        mActivity.startActivityForResult(photoPickerIntent,IMAGE_REQUEST_CODE);//相册
    }
}
