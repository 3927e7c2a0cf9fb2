/*
 * Lets the signed-in user change a nickname and an avatar, and opens the reset-password screen. On
 * start, setview fills the login name, a nickname and the saved avatar from preferences and the
 * global Content.userinfo. The save button sends the nickname to the server through the SDK, and
 * the result is posted to UIHandler. Tapping the avatar opens a dialog whose choices start the
 * gallery or the camera. onActivityResult then scales the chosen image, writes a compressed copy,
 * uploads it, and on success keeps it as the local avatar file under the key "<login>_photo".
 */
package com.branoro.ai.aircondition.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.aircondition.R;
import com.example.mideaoem.api.response.UserIconResponse;
import com.example.mideaoem.bean.BaseMessage;
import com.example.mideaoem.utils.ImageUtils;
import com.example.mideatest.network.Content;
import com.branoro.ai.aircondition.tools.SharedPreferencesTool;
import com.branoro.ai.aircondition.tools.StringUtils;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 关于我界面：修改昵称、头像，进入重置密码界面
 */
public class AboutMeActivity extends BaseActivity {

    /**
     * Nickname field, filled at start and read again when saving.
     */
    private EditText et_nicheng;
    private TextView tv_emaillogin;

    private ImageView user_photo;
    private AlertDialog dialog;
    /**
     * Filesystem path of the gallery image, read from the media store in onActivityResult.
     */
    private String path;

    private final String IMAGE_TYPE = "image/*";
    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private final int IMAGE_CODE = 220;
    /**
     * Request code for the camera intent; it must differ from IMAGE_CODE so that onActivityResult
     * can tell the two flows apart.
     */
    private final int CAMERA_REQUEST = 1;

    /**
     * Built on the main thread, so messages posted from SDK callbacks are handled on the UI
     * thread.
     */
    private Handler UIHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        // 初始化
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.Me);
        initTopRight(true, 1, R.string.save);

        // what 0 carries a String to toast, and what 2 carries a Bitmap to show as the avatar.
        UIHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Runs for every message before the switch, so any posted result ends the loading
                // dialog.
                hideLoad();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(AboutMeActivity.this,
                                (String) msg.obj, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        //获取头像成功
                        Bitmap bi22 = (Bitmap) msg.obj;
                        user_photo.setImageBitmap(bi22);
                }
            }
        };
        // Must run after setContentView, because setview looks up views in that layout.
        setview();
    }

    /**
     * The login name is stored under "userLogin", and the avatar path is stored under that name
     * plus "_photo"; "0" is the default when either is missing.
     */
    private void setview() {
        RelativeLayout pwd_layout = (RelativeLayout) findViewById(R.id.layout_pwd);
        pwd_layout.setOnClickListener(this);
        user_photo = (ImageView) findViewById(R.id.userIcon);
        user_photo.setOnClickListener(this);
        et_nicheng = (EditText) findViewById(R.id.et_nicheng);
        tv_emaillogin = (TextView) findViewById(R.id.tv_emaillogin);
        String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(
                AboutMeActivity.this, "userLogin", "0");
        String photo_path = SharedPreferencesTool.getStringBySharedPreferences(
                AboutMeActivity.this, email_login_name + "_photo", "0");
        tv_emaillogin.setText(email_login_name);
        // An empty or unset stored path leaves the layout's default icon in place.
        if (!photo_path.equals("") && !photo_path.equals("0")) {
            Uri uri = Uri.parse(photo_path);
            user_photo.setImageURI(uri);
        }
        // The default nickname is the text before the first '@' of the login name, and a login
        // without '@' is used whole.
        int username_index = email_login_name.indexOf("@");
        String username = username_index >= 0
                ? email_login_name.substring(0, username_index) : email_login_name;
        //获取用户名
        Log.d("tag", "username=" + username);
        et_nicheng.setText(username);
        //判断userinfo中是否有昵称，若有则显示userinfo中的昵称
        if (Content.userinfo != null &&
                !Content.userinfo.getNickName().equals("")) {
            Log.d("tag", "Content.userinfo.getNickName()="
                    + Content.userinfo.getNickName());
            et_nicheng.setText(Content.userinfo.getNickName());
        }
    }

    /**
     * Handles the top bar, the avatar and the buttons of the avatar dialog, because the dialog's
     * views register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left://返回键的事件，返回到home界面
                Intent intn = new Intent(AboutMeActivity.this, HomeActivity.class);
                startActivity(intn);
                // Finishing here means that Back from Home does not return to this screen.
                this.finish();
                break;
            case R.id.layout_top_right_text://保存界面中的信息
                if (TextUtils.isEmpty(et_nicheng.getText().toString())) {
                    Toast.makeText(AboutMeActivity.this, R.string.Pleaseinputfullname,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The nickname must be 1 to 20 characters; a longer one is refused before any
                    // network call.
                    if (et_nicheng.getText().toString().length() > 20) {
                        Toast.makeText(AboutMeActivity.this,R.string.Usernamecantexceed20characters,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // When Content.currUser is null, the save tap shows no loading dialog and
                    // sends nothing.
                    if (Content.currUser != null) {
                        this.showLoad();
                        MSmartSDK.getInstance().getServerManager().modifyUserInfo(et_nicheng.getText().toString(), true, "", "",
                                "", "", new MSmartListener() {
                                    @Override
                                    public void onComplete() {
                                        // The callback posts through UIHandler, so the toast and
                                        // hideLoad run on the UI thread.
                                        AboutMeActivity.this.UIHandler.obtainMessage(0, AboutMeActivity.this.getResources().getString(R.string.UpdateSuccess)).sendToTarget();
                                        // Keeps the new name in preferences under "username", and
                                        // in the shared userinfo for the home screen.
                                        SharedPreferencesTool.put(AboutMeActivity.this, "username", et_nicheng.getText().toString());
                                        if (Content.userinfo != null) {
                                            Content.userinfo.setNickName(et_nicheng.getText().toString()); // Home shows this name
                                        }
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        AboutMeActivity.this.UIHandler.obtainMessage(0, StringUtils.errorCodeToString(i)).sendToTarget();
                                    }
                                });


                    }
                }
                break;

            case R.id.userIcon://需要修改头像时的事件
                View view = View.inflate(this, R.layout.dialog_for_me, null);
                // A new dialog is built on each avatar tap and stored in the field; the Cancel,
                // album and camera cases close this instance, so they depend on this case having
                // run first.
                dialog = new AlertDialog.Builder(this)
                        .setView(view).create();
                dialog.show();
                /**
                 * 点击出现对话框调用摄像头和本地相册
                 */
                TextView tv_From_the_album = (TextView) view
                        .findViewById(R.id.From_the_album);
                tv_From_the_album.setOnClickListener(this);
                TextView tv_Take_picture = (TextView) view
                        .findViewById(R.id.Take_picture);
                tv_Take_picture.setOnClickListener(this);
                TextView tv_Cancel = (TextView) view.findViewById(R.id.Cancel);
                tv_Cancel.setOnClickListener(this);
                break;
            case R.id.layout_pwd://跳转到重置密码的界面
                Intent rerievePassword = new Intent(AboutMeActivity.this,
                        ResetPasswordActivity.class);
                startActivity(rerievePassword);
                break;
            case R.id.Cancel://关闭对话框事件
                dialog.cancel();
                break;
            case R.id.From_the_album://打开本地相册
                dialog.cancel();
                // Picks from the external image store; the returned content URI is resolved to a
                // file path in onActivityResult.
                Intent getAlbum = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getAlbum.setType(IMAGE_TYPE);
                startActivityForResult(
                        Intent.createChooser(getAlbum, "Pick any photo"),
                        IMAGE_CODE);
                break;
            case R.id.Take_picture://调用摄像头
                dialog.cancel();
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The camera writes the full photo to takePhoto.jpg under external storage,
                    // which is the file the CAMERA_REQUEST branch reads back.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(path_sd+"/midea/takePhoto.jpg")));
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }



    /**
     * External storage root, fixed when the activity is constructed; every image file in this
     * class sits under it.
     */
    String path_sd = Environment.getExternalStorageDirectory().toString();
    /**
     * Latest gallery bitmap, shared by the album upload callbacks and by response, which save it
     * as the persistent avatar.
     */
    Bitmap bm = null;//转换成bitmap

    // 上传头像结果：成功则把头像存到本地，失败则恢复原头像
    UserIconResponse response = new UserIconResponse() {
        @Override
        public void notifyData(BaseMessage message, String result) {
            hideLoad();
            // Code 0 means success: the bitmap is rewritten as test.jpg and its path becomes the
            // stored avatar. On any other code the error is toasted and the avatar view goes back
            // to the stored picture.
            if (message.getCode() == 0) {
                File ff = new File(path_sd+"/midea/test.jpg");
                if(ff.isFile() && ff.exists()){
                    ff.delete();
                }
                try {
                    ImageUtils.saveImage(path_sd+"/midea/test.jpg",ImageUtils.bitmap2Bytes(bm));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String username = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this,"userLogin", "0");
                SharedPreferencesTool.saveStringBySharedPreferences(AboutMeActivity.this,username+"_photo",path_sd+"/midea/test.jpg");
            } else {
                Toast.makeText(getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();

                String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, "userLogin", "0");
                String photo_path = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, email_login_name + "_photo", "0");
                if (!photo_path.equals("") && !photo_path.equals("0")) {
                    Uri uri = Uri.parse(photo_path);
                    user_photo.setImageURI(uri);
                }
            }
        }
    };

    /**
     * Only RESULT_OK is handled. Both branches decode at reduced size, write a compressed copy to
     * test2.jpg and upload that copy. On success the bitmap is kept as test.jpg, and on error the
     * previously stored avatar is shown again.
     */
    @SuppressWarnings("resource")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从本地获取照片
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ContentResolver resolver = getContentResolver();
            if (requestCode == IMAGE_CODE) {
                Log.d("tag", "IMAGE_CODE");
                try {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    String[] proj = { MediaStore.Images.Media.DATA }; // 这里开始的第二部分，获取图片的路径：
                    // Asks the media store for the DATA column of the picked URI to turn the
                    // content URI into a file path that BitmapFactory can read.
                    Cursor cursor = MediaStore.Images.Media.query(resolver,originalUri, proj); // 查询多媒体数据库

                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  //获得用户选择的图片的索引值
                    cursor.moveToFirst();  //将光标移至开头 ，这个很重要，不小心很容易引起越界
                    path = cursor.getString(column_index);  //最后根据索引值获取图片路径

                    Log.d("tag", "path1=" + path);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                    // and allocates no pixels, so this first bm is not an image.
                    opts.inJustDecodeBounds = true;
                    bm = BitmapFactory.decodeFile(path, opts);
                    //获得图片的宽和高
                    int w = opts.outWidth;
                    int h = opts.outHeight;

                    //按320x240推算缩放比例
                    opts.inSampleSize = w / 320 > h / 240 ? w / 320 : h / 240;
                    // The sample factor is the larger of width/320 and height/240 in integer
                    // division. For example, 1280x960 gives 4 and 4, so 4, and the image decodes
                    // near 320x240. An image under 320x240 gives 0, which BitmapFactory treats as
                    // 1.
                    opts.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(path, opts);
                    user_photo.setImageBitmap(bm);
                    //将图片存到本地
                    File ff = new File(path_sd+"/midea/test2.jpg");
                    if(ff.isFile() && ff.exists()){
                        ff.delete();
                    }
                    // The compressed bytes go to test2.jpg, a separate file from the avatar
                    // test.jpg, so a failed upload leaves the stored avatar file untouched.
                    ImageUtils.saveImage(path_sd+"/midea/test2.jpg",ImageUtils.compressImage2Bytes(bm));
                    //上传头像
                    showLoad();
                    // The upload takes a file path rather than a bitmap, so test2.jpg must be
                    // written before this call.
                    MSmartSDK.getInstance().getServerManager().uploadUserAvatar(path_sd+"/midea/test2.jpg", new MSmartMapListener() {
                        @Override
                        public void onComplete(Map<String, Object> map) {
                            hideLoad();
                            // Stores the URL returned by the server on the shared userinfo, for
                            // the home screen to load.
                            Content.userinfo.setProfilePicUrl((String) map.get("profilePicUrl")); // Home loads this picture
                            File ff = new File(path_sd+"/midea/test.jpg");
                            if(ff.isFile() && ff.exists()){
                                ff.delete();
                            }
                            try {
                                // The persistent avatar is written from the decoded bitmap, and
                                // its path is saved per login so that setview shows it on the next
                                // visit.
                                ImageUtils.saveImage(path_sd+"/midea/test.jpg",ImageUtils.bitmap2Bytes(bm));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String username = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this,"userLogin", "0");
                            SharedPreferencesTool.saveStringBySharedPreferences(AboutMeActivity.this,username+"_photo",path_sd+"/midea/test.jpg");

                        }

                        @Override
                        public void onError(int i, String s) {
                            hideLoad();
                            Toast.makeText(getApplicationContext(),StringUtils.errorCodeToString(i), Toast.LENGTH_LONG).show();

                            String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, "userLogin", "0");
                            String photo_path = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, email_login_name + "_photo", "0");
                            // Restores the avatar view from the stored path after a failed upload,
                            // replacing the image shown when it was picked.
                            if (!photo_path.equals("")) {
                                Uri uri = Uri.parse(photo_path);
                                user_photo.setImageURI(uri);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == CAMERA_REQUEST) {
                // Same scaling as the gallery branch, applied to the file the camera was told to
                // write.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path_sd+"/midea/takePhoto.jpg", opts);
                //获得图片的宽和高
                int w = opts.outWidth;
                int h = opts.outHeight;
                //按320x240推算缩放比例
                opts.inSampleSize = w / 320 > h / 240 ? w / 320 : h / 240;
                opts.inJustDecodeBounds = false;
                Bitmap   user_photo_bitmap = BitmapFactory.decodeFile(path_sd+"/midea/takePhoto.jpg", opts);

                user_photo.setImageBitmap(user_photo_bitmap);
                try {
                    //将图片存到本地
                    File ff = new File(path_sd+"/midea/test2.jpg");
                    if(ff.isFile() && ff.exists()){
                        ff.delete();
                    }
                    ImageUtils.saveImage(path_sd+"/midea/test2.jpg",ImageUtils.compressImage2Bytes(user_photo_bitmap));
                    //上传头像

                    showLoad();
                    // The callbacks need a final reference to save this bitmap, since bm is not
                    // set in this branch.
                    final Bitmap finalUser_photo_bitmap = user_photo_bitmap;
                    MSmartSDK.getInstance().getServerManager().uploadUserAvatar(path_sd+"/midea/test2.jpg", new MSmartMapListener() {
                        @Override
                        public void onComplete(Map<String, Object> map) {
                            hideLoad();
                            Content.userinfo.setProfilePicUrl((String) map.get("profilePicUrl")); // Home loads this picture
                            File ff = new File(path_sd+"/midea/test.jpg");
                            if(ff.isFile() && ff.exists()){
                                ff.delete();
                            }
                            try {
                                ImageUtils.saveImage(path_sd+"/midea/test.jpg",ImageUtils.bitmap2Bytes(finalUser_photo_bitmap));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String username = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this,"userLogin", "0");
                            SharedPreferencesTool.saveStringBySharedPreferences(AboutMeActivity.this,username+"_photo",path_sd+"/midea/test.jpg");

                        }

                        @Override
                        public void onError(int i, String s) {
                            hideLoad();
                            Toast.makeText(getApplicationContext(), StringUtils.errorCodeToString(i), Toast.LENGTH_LONG).show();

                            String email_login_name = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, "userLogin", "0");
                            String photo_path = SharedPreferencesTool.getStringBySharedPreferences(AboutMeActivity.this, email_login_name + "_photo", "0");
                            if (!photo_path.equals("")) {
                                Uri uri = Uri.parse(photo_path);
                                user_photo.setImageURI(uri);
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 下载http图片
    public void downloadphoto(String urlString, String path, String filename)
            throws Exception {

        // Downloads an image and saves it as path+filename; the two are joined with no separator,
        // so path must end with one. The connection gets a 5-second connect timeout, the directory
        // is created if missing, and the stream is decoded to a bitmap before it is re-encoded.
        Log.d("tag", "download..." );
        URL url = new URL(urlString);
        URLConnection con = url.openConnection();
        con.setConnectTimeout(5 * 1000);

        InputStream is = con.getInputStream();
        File sf=new File(path);
        if(!sf.exists()){
            sf.mkdirs();
        }
        Bitmap bbo = BitmapFactory.decodeStream(is);

        is.close();
        // Throws on any network or write failure, leaving handling to the caller.
        ImageUtils.saveImage(path+filename, ImageUtils.bitmap2Bytes(bbo));
        Log.d("tag", "ok");
    }

}
