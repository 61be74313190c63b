/*
 * Runs the credential-verification screen. The user picks a credential type from a drop-down
 * popup, enters the owner name and number (plus an organization name for types 1 and 2), and
 * attaches up to three photos from the gallery or camera. onCreate reads a UserInfo extra, and
 * changView uses its auth status to fetch any earlier submission (request code 2) and to lock the
 * form while it is pending or approved. Every attached or downloaded photo is kept as a Bitmap in
 * pathList, which both the thumbnail strip and the upload read. toSaveInfo posts the form as
 * request code 1, and HttpListener dispatches both responses by that request code.
 */
package com.obvera.charity.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader.OnImageListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbJsonUtil;
import com.obvera.charity.R;
import com.obvera.charity.activity.BaseActivity;
import com.obvera.charity.activity.LoginActivity;
import com.obvera.charity.bean.UserInfo;
import com.obvera.charity.response.UserInfoReponse;
import com.obvera.charity.util.BitmapUtil;
import com.obvera.charity.util.DialogUtil;
import com.obvera.charity.util.NormalUtil;
import com.obvera.charity.util.StorageUtil;
import com.obvera.charity.widget.dialog.ListDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资质认证界面
 *
 */
public class CertificationActivity extends BaseActivity {

    private TextView typeTv;
    /**
     * Built in initWindow on the first pre-draw pass, so it stays null until typeTv has been
     * measured; showWindow relies on that having happened.
     */
    private PopupWindow typeWindow;
    /**
     * Indices 0, 1 and 2 are sent to the server as credentialsType, so the order here must match
     * the server's type codes.
     */
    private List<String> typeList = new ArrayList<String>();
    private EditText nameEt,numberEt,organEt;
    private LinearLayout organ_layout;
    private Button sureBtn;
    /**
     * Index into typeList; 0 (ID card) is the only type that demands exactly three images in
     * onClick.
     */
    private int typePosition = 0;
    private Drawable upDrawable,downDrawable;
    private LinearLayout hScrollView;
    private ImageView addImage;
    /**
     * Target file for camera captures, set before the camera intent starts and read back when
     * request 4 returns.
     */
    private File outImage;
    private UserInfo userInfo;
    private TextView authStatsTv;
    /**
     * Makes the pre-draw listener build the popup once, although the listener stays registered and
     * fires on every frame.
     */
    private boolean hasMeasured = false;
    /**
     * Bitmaps currently attached, whether downloaded or picked locally; its size enforces the
     * three-image cap and it is exactly what toSaveInfo uploads. Delete buttons remove entries
     * from it.
     */
    private List<Bitmap> pathList = new ArrayList<Bitmap>();
    private boolean isEdit = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifi);
        setNoLast();
        setBarTitle("资质认证");
        initView();
        // The list is filled after initView, but the adapter only reads it once the popup is built
        // on the first draw, so it is ready by then.
        typeList.clear();
        typeList.add("身份证");
        typeList.add("营业执照");
        typeList.add("组织机构代码证");

        // changView calls getFdAuthStatus on this object without a null check, so the launching
        // screen must pass a "userInfo" extra.
        userInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");
        changView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        typeTv = (TextView)findViewById(R.id.certifi_type);
        nameEt = (EditText)findViewById(R.id.certifi_name);
        numberEt = (EditText)findViewById(R.id.certifi_idnumber);
        organ_layout = (LinearLayout)findViewById(R.id.certifi_organ_layout);
        organEt = (EditText)findViewById(R.id.certifi_organ);
        sureBtn = (Button)findViewById(R.id.certifi_sure);
        hScrollView = (LinearLayout)findViewById(R.id.certifi_hScrollview);
        addImage = (ImageView)findViewById(R.id.certifi_addimage);
        authStatsTv = (TextView)findViewById(R.id.certifi_authstatus);

        sureBtn.setOnClickListener(this);
        typeTv.setOnClickListener(this);
        addImage.setOnClickListener(this);

        typeTv.setText("身份证");

        // The popup must be as wide as typeTv, and that width is only known after layout, so it is
        // built inside a pre-draw callback; returning true lets the frame draw.
        ViewTreeObserver vto = typeTv.getViewTreeObserver();
        vto.addOnPreDrawListener(new OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    typeTv.getMeasuredHeight();
                    int width = typeTv.getMeasuredWidth();
                    initWindow(width);
                    hasMeasured = true;
                }
                return true;
            }
        });

        upDrawable = getResources().getDrawable(R.drawable.ico_arrow_up02);
        downDrawable = getResources().getDrawable(R.drawable.ico_arrow_down02);
    }

    private void changView() {
        // A null status or "3" leaves the form editable and fetches nothing. Any other status
        // loads the earlier submission; "0" loads it but keeps the form editable.
        if(userInfo.getFdAuthStatus()!=null&&!userInfo.getFdAuthStatus().equals("3")){
            getCertifiInfo();
            if(userInfo.getFdAuthStatus().equals("1")){// 已提交，审核中
                isEdit = true;
                typeTv.setEnabled(false);
                nameEt.setEnabled(false);
                numberEt.setEnabled(false);
                organEt.setEnabled(false);
                sureBtn.setVisibility(View.GONE);
                authStatsTv.setVisibility(View.VISIBLE);
                authStatsTv.setText("资质正在认证中，页面不可以编辑！");
                addImage.setVisibility(View.GONE);
            }else if(userInfo.getFdAuthStatus().equals("2")){// 已通过
                isEdit = true;
                typeTv.setEnabled(false);
                nameEt.setEnabled(false);
                numberEt.setEnabled(false);
                organEt.setEnabled(false);
                sureBtn.setVisibility(View.GONE);
                authStatsTv.setVisibility(View.VISIBLE);
                authStatsTv.setText("资质已认证，页面不可以编辑！");
                addImage.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fills the form from the server's earlier submission, delivered through HttpListener for
     * request code 2.
     */
    private void initData(UserInfo certifiInfo){
        typeTv.setText(certifiInfo.getFdCredentialsType2());
        if(certifiInfo.getFdCredentialsType()!=null){
            // Integer.valueOf throws NumberFormatException if the server sends a non-numeric type.
            typePosition = Integer.valueOf(certifiInfo.getFdCredentialsType());
        }
        nameEt.setText(certifiInfo.getFdCredentialsOwner());
        numberEt.setText(certifiInfo.getFdCredentialsNo());
        organEt.setText(certifiInfo.getFdAgencyName());
        // Mirrors the popup rule: only types 1 and 2 show the organization row, so "0" or a
        // missing type hides it.
        if(certifiInfo.getFdCredentialsType()==null|| certifiInfo.getFdCredentialsType().equals("0")){
            organ_layout.setVisibility(View.GONE);
        }else{
            organ_layout.setVisibility(View.VISIBLE);
        }
        // Image URLs arrive comma-separated: "a.jpg,b.jpg" produces two thumbnails.
        String paths = certifiInfo.getFdCredentialsImages();
        if(paths!=null&&!paths.equals("")){
            final String[] strPathList = paths.split(",");
            for(int i=0;i<strPathList.length;i++){
                final View view = LayoutInflater.from(this)
                        .inflate(R.layout.certifi_image_item, null);
                LayoutParams params = new LayoutParams(
                        NormalUtil.dip2px(this, 150),
                        NormalUtil.dip2px(this, 150));
                view.setLayoutParams(params);
                view.setPadding(5, 5, 5, 5);
                // Inserts before the strip's last child, so that child stays at the end as new
                // thumbnails are added.
                hScrollView.addView(view, hScrollView.getChildCount() - 1);
                ImageView delectImage = (ImageView) view.findViewById(R.id.image_item_delect);
                ImageView showImage = (ImageView) view.findViewById(R.id.image_item_image);
                // The delete badge is only shown while status is "0", matching the read-only state
                // changView applies for "1" and "2".
                if(userInfo.getFdAuthStatus().equals("0")){// 未认证
                    delectImage.setVisibility(View.VISIBLE);
                }else {
                    delectImage.setVisibility(View.GONE);
                }

                // A bitmap joins pathList only on a successful download, so a failed image neither
                // counts toward the three-image cap nor gets re-uploaded. Its delete handler is
                // attached at the same moment.
                mAbImageLoader.download(showImage, strPathList[i], -1, -1, new OnImageListener(){
                    @Override
                    public void onSuccess(ImageView imageView, final Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        pathList.add(bitmap);
                        Log.d("lcc", "bitmap--->"+bitmap);
                        delectImage.setOnClickListener(new OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                hScrollView.removeView(view);
                                if(pathList.contains(bitmap)){
                                    Log.d("lcc", "pathlist 移除bitmap");
                                    pathList.remove(bitmap);
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoading(ImageView imageView) {
                        imageView.setImageResource(R.drawable.empty_9);
                    }

                    @Override
                    public void onError(ImageView imageView) {
                        imageView.setImageResource(R.drawable.empty_9);
                    }

                    @Override
                    public void onEmpty(ImageView imageView) {
                        imageView.setImageResource(R.drawable.empty_9);
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        upDrawable = null;
        downDrawable = null;
        System.gc();
    }
    /**
     * w is typeTv's measured width, so the drop-down lines up under the field.
     */
    private void initWindow(int w){
        View popView = LayoutInflater.from(this).inflate(R.layout.listview_only, null);
        typeWindow = new PopupWindow(popView,w,LayoutParams.WRAP_CONTENT);
        typeWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.home_bg)));  //要为popwindow设置一个背景才有效
        ListView lv = (ListView) popView.findViewById(R.id.listView);
        lv.setAdapter(new TypeAdapter());
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                typeTv.setText(typeList.get(position));
                typePosition = position;
                typeWindow.dismiss();
                // Positions 1 and 2 need an agency name, which toSaveInfo then requires before
                // posting.
                if(position == 1||position == 2){
                    organ_layout.setVisibility(View.VISIBLE);
                }else {
                    organ_layout.setVisibility(View.GONE);
                }
            }
        });
        typeWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must
                // be set first or the arrow would not appear. Dismissing flips the arrow back up.
                upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                typeTv.setCompoundDrawables(null, null,upDrawable, null);
            }
        });
    }
    private void showWindow(){
        typeWindow.showAsDropDown(typeTv, 0, 1);
        typeWindow.setFocusable(true); // 取得焦点
        typeWindow.setOutsideTouchable(false);
        typeWindow.dismiss();
        typeWindow.showAsDropDown(typeTv, 0, 1);
        // While the popup is open the arrow points down; the dismiss listener restores the up
        // arrow.
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        typeTv.setCompoundDrawables(null, null,downDrawable, null);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own shared clicks first; the cases below only match this
        // screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.certifi_sure:
                String strType  = typeTv.getText().toString();
                String strName = nameEt.getText().toString();
                String strNumber = numberEt.getText().toString();
                // The organization name is not checked here; toSaveInfo validates it because only
                // it knows whether the row is visible.
                if(strName.equals("") || strNumber.equals("") || strType.equals("")){
                    Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no images, ID-card users get the three-image message and everyone else the
                // one-image minimum.
                if(pathList.size()<=0){
                    if(typePosition == 0){
                        ToastMsg("身份证认证，需上传三张图片");
                        return;
                    }
                    ToastMsg("需上传至少一张图片");
                    return;
                }

                    // ID cards need exactly three images; other types accept one to three, since
                    // togetImage caps at three. For example, type 1 with two images passes.
                    if(typePosition == 0 && pathList.size()!=3){
                        ToastMsg("身份证认证，需上传三张图片");
                        return;
                    }
                toSaveInfo(strName,strNumber,typePosition);

                break;

            case R.id.certifi_type:
                showWindow();
                break;

            case R.id.certifi_addimage:
                togetImage();
                break;

            case R.id.dialog_sure:
                finish();
                break;
        }
    }
    /**
     * Adds a thumbnail for a bitmap the caller has already put in pathList. Its delete badge
     * removes both the view and that bitmap, keeping the strip and the upload list in step.
     */
    private void toShowImage(final Bitmap bitmap){
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.certifi_image_item, null);
        LayoutParams params = new LayoutParams(
                NormalUtil.dip2px(this, 150),
                NormalUtil.dip2px(this, 150));
        view.setLayoutParams(params);
        view.setPadding(5, 5, 5, 5);
        hScrollView.addView(view, hScrollView.getChildCount() - 1);
        ImageView delectImage = (ImageView) view.findViewById(R.id.image_item_delect);
        ImageView showImage = (ImageView) view.findViewById(R.id.image_item_image);
        showImage.setImageBitmap(bitmap);
        delectImage.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                hScrollView.removeView(view);
                if(pathList.contains(bitmap)){
                    pathList.remove(bitmap);
                }
            }
        });

    }
    private void togetImage(){
        // The cap counts everything in pathList, including images downloaded from an earlier
        // submission.
        if(pathList.size()>=3){
            Toast.makeText(this, "最多添加3张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] array = getResources().getStringArray(R.array.get_photo);
        DialogUtil.showListDialog(this, Arrays.asList(array), new ListDialog.OnDialogItemClickListener(){
            @Override
            public void onDialogItemClick(int position, String title) {
                // Position 0 opens the gallery (request 3); position 1 opens the camera (request
                // 4).
                switch (position) {
                    case 0:
                        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                        getAlbum.setType("image/*");
                        startActivityForResult(getAlbum, 3);
                        break;
                    case 1:
                        // Each capture writes to the same fixed file, so the previous capture is
                        // overwritten. That is fine because startPhotoZoom has already turned it
                        // into an in-memory bitmap.
                        outImage = new File(
                                AbFileUtil.getImageDownloadDir(CertificationActivity.this)
                                        + "/certifi.jpg");
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri = Uri.fromFile(outImage);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra("android.intent.extra.videoQuality", 1);
                        startActivityForResult(intent, 4);
                        break;
                    default:
                        break;
                }
            }
        },false);
    }
    @Override
    protected void onActivityResult(int requestcode, int resultCode,Intent data) {
        Log.d("lcc", "intent==========>" + data);
        super.onActivityResult(requestcode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestcode==5){
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                        // The file name uses the current count, e.g. with one image attached it is
                        // endcertifi1.jpg. A save failure is only logged and the bitmap is still
                        // attached.
                        String path = AbFileUtil.getImageDownloadDir(CertificationActivity.this) + "/endcertifi" + pathList.size() + ".jpg";
                        Log.d("lcc", "保持图片路径============》"+path);
                        try {
                            FileOutputStream b = new FileOutputStream(path);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                        } catch (FileNotFoundException e) {
                            Log.e("lcc", "pic save is fail");
                            e.printStackTrace();
                        }
                        pathList.add(bitmap);
                        toShowImage(bitmap);
                    }
                } else {
                    Log.e("lcc", "zoomPic is Fail");
                }
            }
            // The gallery returns a content Uri, which StorageUtil resolves to a file path that
            // startPhotoZoom can decode.
            if (requestcode == 3) {
                Uri originalUri = data.getData();
                startPhotoZoom(StorageUtil.getPath(this, originalUri));
            }

            // The camera result carries no data; the image is read from the file passed as
            // EXTRA_OUTPUT.
            if (requestcode == 4) {
                startPhotoZoom(outImage.getAbsolutePath());
            }
        }
    }
    /**
     * Decodes a downscaled bitmap (BitmapUtil with 320), encodes it to bytes to measure its size,
     * then attaches and shows it only if it is small enough.
     */
    public void startPhotoZoom(String paths) {
        Bitmap bitmap = BitmapUtil.getSmallBitmap(paths, 320);
        byte[] bitmapByte = NormalUtil.Bitmap2Bytes(bitmap);
        Log.d("lcc", "图片大小："+bitmapByte.length/1024);
        int maxSize = 3;
        // Integer division makes the limit coarse: 4,194,303 bytes gives 4095 KB, hence 3 MB, and
        // is accepted, while 4,194,304 bytes gives 4 and is rejected.
        if(bitmapByte.length / 1024 / 1024 > maxSize){
            ToastMsg("请选择小于"+maxSize+"m的图片上传");
        } else {
            pathList.add(bitmap);
            toShowImage(bitmap);
        }
    }
    /**
     * Shared by both requests. Every callback checks isFinishing so no dialog or toast is touched
     * after the activity is closing.
     */
    private  class HttpListener extends AbStringHttpResponseListener{
        @Override
        public void onStart(int requestCode) {
            if(!isFinishing()){
                pDialog.show();
            }
        }
        @Override
        public void onFinish(int requestCode) {
            if (!isFinishing()) {
                pDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int requestCode, int statusCode, String content, Throwable error) {
            if(!isFinishing()){
                ToastMsg(getResources().getString(R.string.bad_network));
            }
        }

        @Override
        public void onSuccess(int requestCode, int statusCode, String content) {
            if(!isFinishing()){
                Log.d("lcc", "content--onSuccess->" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String resultCode = jsonObject.optString("code");
                    String resultMsg = jsonObject.optString("message");
                    // These codes mean the session is invalid: cached user data is cleared and the
                    // login screen opens instead of handling the request.
                    if (resultCode != null
                            && (resultCode.equals("-999") || resultCode.equals("-998"))) {
                        application.setInfoNull();
                        ToastMsg(R.string.to_login);
                        Intent intent = new Intent(CertificationActivity.this,LoginActivity.class);
                        startActivityForResult(intent, 1);
                    }else {
                        switch (requestCode) {
                            // Fills the form only when the response carries an info object;
                            // otherwise the form stays as it is.
                            case 2:// 获取资质认证信息
                                UserInfoReponse certifiReponse = (UserInfoReponse) AbJsonUtil.fromJson(content, UserInfoReponse.class);
                                UserInfo cerrifiInfo = certifiReponse.getInfo();
                                if(cerrifiInfo!=null){
                                    initData(cerrifiInfo);
                                }

                                break;
                            case 1:// 资质认证
                                // On success the status is set to "1" (pending) both locally and
                                // app-wide. Result code 1 with saveApprove=true lets the caller
                                // refresh before this screen closes.
                                if(resultCode.equals("0")){
                                    ToastMsg(R.string.send_auth_ok);
                                    userInfo.setFdAuthStatus("1");
                                    if(application.userInfo!=null){
                                        application.userInfo.setFdAuthStatus("1");
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("saveApprove", true);
                                    setResult(1,intent);
                                    finish();
                                }else{
                                    ToastMsg(resultMsg);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Feeds typeList into the popup's ListView, building a fresh padded TextView for each of the
     * three rows.
     */
    private class TypeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tView = new TextView(CertificationActivity.this);
            tView.setPadding(25, 20, 25, 20);
            tView.setText(typeList.get(position));
            tView.setTextSize(17);
            return tView;
        }

    }

    /**
     * Builds a multipart request from the form and pathList and posts it as request code 1. It
     * returns without posting if a required agency name is empty.
     */
    private void toSaveInfo(String strName,String strNumber,int typePosition){
        AbRequestParams params = new AbRequestParams();
        // 证书类型 0.身份证 1.营业执照 2.组织机构代码证
        params.put("credentialsType", ""+typePosition);
        params.put("credentialsNo", strNumber);
        params.put("credentialsOwner", strName);
        // Each bitmap becomes one repeated "attachments" part in pathList order; an encoding
        // failure skips that image and does not stop the upload.
        for (int i = 0; i < pathList.size(); i++) {
            Bitmap bitmap = pathList.get(i);
            try{
                params.putSameKey("attachments", "png"
                        ,NormalUtil.Bitmap2Bytes(bitmap));
            }catch (Exception e){
                Log.d("lcc","-------attachments 异常--------");
                e.printStackTrace();
            }
        }
        // Marks the request as multipart so the byte attachments are sent as file parts.
        params.setContainFile(true);
        // The visibility of the organization row decides whether agencyName is required: visible
        // and empty aborts before any request is sent.
        if(organ_layout.getVisibility() == View.VISIBLE){
            String strOrgan = organEt.getText().toString();
            if(strOrgan.equals("")){
                ToastMsg("请输入机构全称");
                return;
            }else{
                params.put("agencyName", strOrgan);
            }
        }
        mAbHttpUtil.post(1,"http://api.example:8080/web-app/app/me/approve.htm", params, new HttpListener());
        // The dialog is made non-cancelable so the user cannot leave while images upload;
        // HttpListener.onFinish dismisses it.
        pDialog.setMessage("请稍后，上传图片中...");
        pDialog.show();
        pDialog.setDialogCancelable(false);
    }

    private void getCertifiInfo(){
        // Posts with no parameters as request code 2; the response reaches initData through
        // HttpListener.
        mAbHttpUtil.post(2,"http://api.example:8080/web-app/app/me/myApprove.ajax",new HttpListener());
    }
}
