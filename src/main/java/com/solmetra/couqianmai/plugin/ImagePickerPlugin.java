/*
 * Lets the page get an image from the camera or the gallery and returns it to the JavaScript
 * callback as a compressed Base64 string. execute only shows a two-item dialog and returns null,
 * and the chosen branch starts an activity for result with REQ_CAMERA or REQ_CHOOSE. When the host
 * routes that result to callActivityResultToJs, onActivityResult turns the photo or picked file
 * into Base64 via FileUtils, and the base class calls the callback. imagePaths carries the photo
 * path from openCamera to afterOpenCamera, and compressPath names the compressed output file.
 */
package com.solmetra.couqianmai.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.solmetra.couqianmai.util.FileUtils;
import com.solmetra.couqianmai.util.Tools;

import java.io.File;

public class ImagePickerPlugin extends BasePlugin {
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /** 文件浏览 */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /** 拍照获取图片URI */
    Uri cameraUri;
    String imagePaths;
    String compressPath = "";
    public ImagePickerPlugin(Activity mActivity, WebView webView) {
        super(mActivity, webView);
    }

    @Override
    void init(Activity mActivity, WebView webView) {
        // execute returns null, so the image reaches JavaScript only through
        // callActivityResultToJs, which does not check this flag.
        setCallbackInActivityResult(true);
    }

    /**
     * 请求选择图片
     */
    protected final void selectImage() {
        // When Tools.checkSDcard returns false no dialog appears and the page never gets a
        // callback.
        if (!Tools.checkSDcard(getActivity()))
            return;
        String[] selectPicTypeStr = { "拍照", "从相册中选取" };
        new AlertDialog.Builder(getActivity())
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:// 拍照选择
                                openCamera();
                                break;
                            case 1:// 从相册中选择
                                chosePic();
                                break;
                            default:
                                break;
                        }
                        // Runs after openCamera or chosePic has already started its activity, so
                        // the path is set before any result comes back; every pick uses the same
                        // compress.jpg.
                        compressPath = Environment.getExternalStorageDirectory()
                                .getPath() + "/fuiou_wmp/temp";
                        new File(compressPath).mkdirs();
                        compressPath = compressPath + File.separator
                                + "compress.jpg";
                    }

                }).show();
    }

    /**
     * 打开照相机，拍照获图片
     */
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp names each photo, so successive shots get distinct files.
        imagePaths = Environment.getExternalStorageDirectory().getPath()
                + "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";

        File file = new File(imagePaths);
        // A new path needs its parent directory created; an existing file is deleted so the camera
        // writes a fresh one.
        if (!file.exists()) {
            File dir = new File(file.getParent());
            dir.mkdirs();// 创建照片的存储目录
        } else {
            if (file.exists())
                file.delete();
        }
        // The camera writes the image to this file URI, so afterOpenCamera reads imagePaths rather
        // than the result intent.
        cameraUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); // 指定图片输出地址
        getActivity().startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * 拍照获取图片后的操作，将拍摄的照片添加到相册中，并（压缩转换）获得Base64图片
     */
    private String afterOpenCamera() {
        String base64Img = null;
        // imagePaths was set by openCamera on this same instance, which JsBridge keeps cached
        // unless the plugin is marked multi-instance.
        File imageFile = new File(imagePaths);
        // 将图片添加到相册
        addImageGallery(imageFile);
        base64Img = FileUtils.getCompressBase64Image(imageFile.getPath(),
                compressPath);

        return base64Img;
    }

    /**
     * 添加到图库
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (Exception e) {
            // Android 11 起不允许写入 DATA 列，照片仍在原路径可用
            e.printStackTrace();
        }
    }

    /**
     * 从图库中获取图片（相册）
     */
    private void chosePic() {
        // compressPath still holds the previous pick's value here, because the dialog handler
        // recomputes it only after this method returns.
        FileUtils.delFile(compressPath);// 清除上次生成的临时图片
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.setType(IMAGE_UNSPECIFIED); // 查看类型
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        getActivity().startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * 从相册获取图片后的操作，（压缩转换）获得Base64图片
     */
    private String afterChosePic(Intent data) {
        String base64Img = null;
        Uri uri = data.getData();

        try {
            // Any failure resolving the content URI or compressing leaves base64Img null, and the
            // base class then skips the callback.
            String realPath = Tools.getRealFilePath(getActivity(), uri);
            base64Img = FileUtils.getCompressBase64Image(realPath, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Img;
    }

    @Override
    String execute(String params) {
        selectImage();
        return null;
    }

    @Override
    String onActivityResult(int requestCode, int resultCode, Intent intent) {
        String base64Img = null;
        // A cancelled activity or an unknown request code yields null, so no callback is made.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQ_CAMERA) {
                base64Img = afterOpenCamera();
            } else if (requestCode == REQ_CHOOSE) {
                base64Img = afterChosePic(intent);
            }
        }
        return base64Img;
    }

}
