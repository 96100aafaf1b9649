/*
 * Lets a user set up either a bottom advert or a full-screen advert: pick an image, upload it,
 * then submit the advert details to the server. The switch_advert listener sets tag_advert and
 * shows the matching panel. The bottom-type icons set tag_abottom and change which input fields
 * are visible. Tapping an upload area asks for storage read permission or opens the gallery with
 * request code 160. onActivityResult then previews the image and runs Uploadavatar, which stores
 * the server's reply in picInfo_bottom or picInfo_full. Submitting checks the fields for the
 * current mode and posts them, finishing the screen when the reply code is "200".
 */
package com.cyvenix.tweets.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.UploadPicInfo;
import com.cyvenix.tweets.util.FileUtils;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.util.ToolUtil;
import com.cyvenix.tweets.view.SwitchButtonAdvert;
import com.cyvenix.tweets.view.SwitchButtonLink;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 广告设置
 */

public class AdvertSettingActivity extends BaseActivity {

    /**
     * Bottom layout types held in tag_abottom. UploadBottom maps them to different server strings:
     * BOTTOM_PHOTO→"1", BOTTOM_PHOTO_TEXT→"2", BOTTOM_CODE→"3".
     */
    private static final int BOTTOM_CODE=0;//扫码
    private static final int BOTTOM_PHOTO_TEXT=1;//图片+文字
    private static final int BOTTOM_PHOTO=2;//仅图片
    /**
     * Values of tag_advert. Besides choosing the visible panel, this value decides which picInfo
     * field an upload fills and which submit method uploadData calls.
     */
    private static final int TAG_ADVERT_BOTTOM=1;//底部广告
    private static final int TAG_ADVERT_FULL=2;//全屏广告
    /**
     * True means the link field must hold a web URL, false means a phone number. The switch
     * listeners flip these, and the submit methods pick their validation from them.
     */
    private boolean IS_BOTTOM_LINK=true;
    private boolean IS_FULL_LINK=true;
    private LinearLayout ll_content,ll_bottom_upload,ll_full_upload;
    private EditText et_bottom_title,et_bottom_content,et_linkorphone,et_full_linkorphone;
    private TextView tv_advert_picsize,tv_linkorphone,tv_bottom_submit,tv_full_submit;
    private SwitchButtonAdvert switch_advert;
    private SwitchButtonLink switch_linkorphone,full_switch_linkorphone;
    private ImageView ivbottom_advert_pic,ivbottom_advert_pictext,ivbottom_advert_code,iv_bottom_upload,iv_full_upload;
    private LinearLayout ll_bottom,ll_full;
    /**
     * initView highlights the photo-only icon to match the BOTTOM_PHOTO default.
     * selectBottomSetting is not called at start, so the first field visibility comes from the
     * layout.
     */
    private int tag_advert = TAG_ADVERT_BOTTOM;
    private int tag_abottom = BOTTOM_PHOTO;
    /**
     * Fallback image that Uploadavatar sends when path is empty.
     */
    private File avatarFile = new File(Environment.getExternalStorageDirectory().getPath() + "/cardealer/avatar.jpg");
    /**
     * Parsed upload replies, one per advert mode. Each stays null until an upload for that mode
     * completes, and the submit methods refuse to post while theirs is null.
     */
    private UploadPicInfo picInfo_bottom=null;
    private UploadPicInfo picInfo_full=null;
    private Uri imageUri;
    /**
     * File path of the most recently picked image. onActivityResult sets it, and Uploadavatar
     * reads it once and resets it to "".
     */
    private String path;

    @Override
    protected void loadContentView() {
        // mContext is used later for SharePreferenceUtil in uploadData and for image loading in
        // onActivityResult.
        mContext = this;
        setContentView(R.layout.activity_advert_setting);
        setEnableGesture(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initTitlebar("设置广告",R.mipmap.go_back,0,"");
        findId();
        ivbottom_advert_pic.setBackgroundResource(R.mipmap.select_advert_bottom_pic);
        ivbottom_advert_pictext.setBackgroundResource(R.mipmap.nomal_advert_bottom_pictext);
        ivbottom_advert_code.setBackgroundResource(R.mipmap.nomal_advert_bottom_code);
    }

    @Override
    public void onClick(View view) {
        // Both the layout area and the icon inside each upload region call uploadPic, and both
        // submit buttons call uploadData. Which advert is affected depends only on tag_advert, not
        // on which button was tapped.
        switch (view.getId()){
            case R.id.ivbottom_advert_pic://仅图片
                selectBottomType(R.id.ivbottom_advert_pic);
                break;
            case R.id.ivbottom_advert_pictext://图片+文字
                selectBottomType(R.id.ivbottom_advert_pictext);
                break;
            case R.id.ivbottom_advert_code://仅扫码
                selectBottomType(R.id.ivbottom_advert_code);
                break;
            case R.id.ll_bottom_updtepic://上传图片
                uploadPic();
                break;
            case R.id.iv_bottom_updtepic://上传图片
                uploadPic();
                break;
            case R.id.tv_bottom_out://提交
                uploadData();
                break;
            case R.id.ll_full_updtepic://上传图片
                uploadPic();
                break;
            case R.id.iv_full_updtepic://上传图片
                uploadPic();
                break;
            case R.id.tv_full_out://提交
                uploadData();
                break;
            case R.id.img_left:
                finish();
                break;

        }
    }

    public void uploadPic(){
        // Makes sure the directory exists before permission is checked and the gallery is opened.
        String AVATAR_PATH = Environment.getExternalStorageDirectory().getPath() + "/Cardealers/Img";
        FileUtils.createDirFile(AVATAR_PATH);
        autoObtainStoragePermission();
    }

    public void uploadData(){
        // Must run before UploadBottom/UploadFull, which read USER_ID through shareUtils. It is
        // rebuilt on every submit.
        shareUtils = new SharePreferenceUtil(mContext);
        switch (tag_advert){
            case TAG_ADVERT_BOTTOM:
                UploadBottom();
                break;
            case TAG_ADVERT_FULL:
                UploadFull();
                break;
        }
    }

    public void findId(){
        et_bottom_title = (EditText) findViewById(R.id.et_bottom_title);
        et_bottom_content = (EditText) findViewById(R.id.et_bottom_content);
        tv_advert_picsize = (TextView) findViewById(R.id.tv_advert_picsize);
        et_linkorphone = (EditText) findViewById(R.id.et_linkorphone);
        tv_linkorphone = (TextView) findViewById(R.id.tv_linkorphone);
        et_full_linkorphone = (EditText) findViewById(R.id.full_et_linkorphone);
        iv_bottom_upload = (ImageView) findViewById(R.id.iv_bottom_updtepic);
        iv_full_upload = (ImageView) findViewById(R.id.iv_full_updtepic);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_advert_bottom);
        ll_full = (LinearLayout) findViewById(R.id.ll_advert_full);
        ll_content = (LinearLayout) findViewById(R.id.ll_advert_content);
        ll_bottom_upload = (LinearLayout) findViewById(R.id.ll_bottom_updtepic);
        ll_full_upload = (LinearLayout) findViewById(R.id.ll_full_updtepic);
        ivbottom_advert_code = (ImageView) findViewById(R.id.ivbottom_advert_code);
        ivbottom_advert_pic = (ImageView) findViewById(R.id.ivbottom_advert_pic);
        ivbottom_advert_pictext = (ImageView) findViewById(R.id.ivbottom_advert_pictext);
        switch_advert = (SwitchButtonAdvert) findViewById(R.id.switch_advert);
        full_switch_linkorphone = (SwitchButtonLink) findViewById(R.id.full_switch_linkorphone);
        switch_linkorphone = (SwitchButtonLink) findViewById(R.id.switch_linkorphone);
        tv_bottom_submit = (TextView) findViewById(R.id.tv_bottom_out);
        tv_full_submit = (TextView) findViewById(R.id.tv_full_out);

    }
    //底部设置类型
    public void selectBottomType(int type){
        // Each case highlights the tapped icon, resets the other two to their normal images,
        // records the type, then updates the field visibility for it.
        switch (type){
            case R.id.ivbottom_advert_pic:
                ivbottom_advert_pic.setBackgroundResource(R.mipmap.select_advert_bottom_pic);
                ivbottom_advert_code.setBackgroundResource(R.mipmap.nomal_advert_bottom_code);
                ivbottom_advert_pictext.setBackgroundResource(R.mipmap.nomal_advert_bottom_pictext);
                tag_abottom = BOTTOM_PHOTO;
                selectBottomSetting(tag_abottom);
                break;
            case R.id.ivbottom_advert_pictext:
                ivbottom_advert_pictext.setBackgroundResource(R.mipmap.select_advert_bottom_pictext);
                ivbottom_advert_code.setBackgroundResource(R.mipmap.nomal_advert_bottom_code);
                ivbottom_advert_pic.setBackgroundResource(R.mipmap.nomal_advert_bottom_pic);
                tag_abottom = BOTTOM_PHOTO_TEXT;
                selectBottomSetting(tag_abottom);
                break;
            case R.id.ivbottom_advert_code:
                ivbottom_advert_code.setBackgroundResource(R.mipmap.select_advert_bottom_code);
                ivbottom_advert_pic.setBackgroundResource(R.mipmap.nomal_advert_bottom_pic);
                ivbottom_advert_pictext.setBackgroundResource(R.mipmap.nomal_advert_bottom_pictext);
                tag_abottom = BOTTOM_CODE;
                selectBottomSetting(tag_abottom);
                break;
        }
    }

    //选择底部或全屏
    public void selectBottomOrFull(int type){
        // Only toggles which panel is shown. tag_advert is set by the caller before this runs.
        switch (type){
            case TAG_ADVERT_BOTTOM:
                ll_bottom.setVisibility(View.VISIBLE);
                ll_full.setVisibility(View.GONE);
                break;
            case TAG_ADVERT_FULL:
                ll_bottom.setVisibility(View.GONE);
                ll_full.setVisibility(View.VISIBLE);
                break;
        }
    }

    //选择底部 图片和 文字时
    public void selectBottomSetting(int type){
        // BOTTOM_CODE hides the link label, input and switch (UploadBottom then sends an empty
        // url) but keeps the title/description block. BOTTOM_PHOTO hides that block and shows the
        // 640 size hint. The other two types show the 400 hint.
        switch (type){
            case BOTTOM_PHOTO_TEXT:
                tv_linkorphone.setVisibility(View.VISIBLE);
                et_linkorphone.setVisibility(View.VISIBLE);
                switch_linkorphone.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.VISIBLE);
                tv_advert_picsize.setText(getResources().getText(R.string.advert_bottom_size400));
                break;
            case BOTTOM_CODE:
                tv_linkorphone.setVisibility(View.GONE);
                et_linkorphone.setVisibility(View.GONE);
                switch_linkorphone.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                tv_advert_picsize.setText(getResources().getText(R.string.advert_bottom_size400));
                break;
            case BOTTOM_PHOTO:
                tv_linkorphone.setVisibility(View.VISIBLE);
                et_linkorphone.setVisibility(View.VISIBLE);
                switch_linkorphone.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.GONE);
                tv_advert_picsize.setText(getResources().getText(R.string.advert_bottom_size640));
                break;
        }
    }

    @Override
    protected void setListener() {
        iv_bottom_upload.setOnClickListener(this);
        iv_full_upload.setOnClickListener(this);
        ll_bottom_upload.setOnClickListener(this);
        ll_full_upload.setOnClickListener(this);
        ivbottom_advert_pic.setOnClickListener(this);
        ivbottom_advert_pictext.setOnClickListener(this);
        ivbottom_advert_code.setOnClickListener(this);
        tv_bottom_submit.setOnClickListener(this);
        tv_full_submit.setOnClickListener(this);
        switch_advert.setOnCheckChangeListener(new SwitchButtonAdvert.OnCheckChangeListener(){
            @Override
            public void onCheckChanged(boolean isRight) {
                // Right position means full-screen, left means bottom.
                tag_advert = isRight==true?TAG_ADVERT_FULL:TAG_ADVERT_BOTTOM;
                selectBottomOrFull(tag_advert);
            }

        });
        switch_linkorphone.setOnCheckChangeListener(new SwitchButtonLink.OnCheckChangeListener(){

            @Override
            public void onCheckChanged(boolean isRight) {
                // Left position expects a web link, right a phone number. Only the hint and
                // IS_BOTTOM_LINK change; text already typed stays and is checked under the new
                // rule at submit.
                if(!isRight){
                    IS_BOTTOM_LINK=true;
                    et_linkorphone.setHint("http://xxxx.xxx.com");
                }else{
                    IS_BOTTOM_LINK=false;
                    et_linkorphone.setHint("400-xxxxxxx");
                }
            }

        });
        full_switch_linkorphone.setOnCheckChangeListener(new SwitchButtonLink.OnCheckChangeListener(){

            @Override
            public void onCheckChanged(boolean isRight) {
                // Same link/phone toggle as the bottom switch, but for the full-screen field and
                // IS_FULL_LINK.
                if(!isRight){
                    IS_FULL_LINK=true;
                    et_full_linkorphone.setHint("http://xxxx.xxx.com");
                }else{
                    IS_FULL_LINK=false;
                    et_full_linkorphone.setHint("400-xxxxxxx");
                }
            }

        });

    }

    private void autoObtainStoragePermission() {
        // When permission is not yet granted, this only issues the request (code 4) and does not
        // open the gallery itself.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //  没有权限时申请
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    4);
        } else {
            //如果有
            ImageUntil.openPic(AdvertSettingActivity.this, 160);//打开本地相册
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageView iv_upload;
        // A cancelled pick leaves the preview, path and picInfo fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 160:
                    if (ImageUntil.hasSdcard()) {
                        // Turns the returned content URI into a file path, then into a plain path
                        // string for the upload. It assumes data is non-null whenever the result
                        // is RESULT_OK.
                        imageUri = Uri.parse(ImageUntil.getPath(this, data.getData()));
                        path = FileUtils.getPath(imageUri);
                        // The preview target and the placeholder to hide follow tag_advert at the
                        // moment the result arrives.
                        if(tag_advert==TAG_ADVERT_BOTTOM){
                            iv_upload=iv_bottom_upload;
                        }else{
                            iv_upload=iv_full_upload;
                        }
                        if(tag_advert==TAG_ADVERT_BOTTOM){
                            iv_bottom_upload.setVisibility(View.VISIBLE);
                            ll_bottom_upload.setVisibility(View.GONE);
                        }else{
                            iv_full_upload.setVisibility(View.VISIBLE);
                            ll_full_upload.setVisibility(View.GONE);
                        }
                        ImageUntil.loadImage(mContext,imageUri + "",iv_upload );
                        // The dialog started here is dismissed inside Uploadavatar once formUpload
                        // returns.
                        startProgressDialog("");
                        new Uploadavatar().execute();
                    } else {
                        ToastUtil.ToastMsgShort(AdvertSettingActivity.this, "设备没有SD卡！");
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Background task that posts the chosen image as a form upload and parses the reply with gson
     * into UploadPicInfo. It returns -1 when an exception is caught and null otherwise. No
     * onPostExecute is defined, so that value is never read.
     */
    class Uploadavatar extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // With an empty path the fallback avatarFile is sent. Otherwise path is used once
                // and cleared, so a later run without a new pick would send avatarFile.
                if(path.equals("")){
                    map.put("image", avatarFile.getPath());
                }else{
                    map.put("image", path);
                    path="";
                }
                String result = ImageUntil.formUpload("https://api.tweets.example/recommend/api/actions/base.php?a=uploadFile", map, "");
                stopProgressDialog();
                // tag_advert is read when the reply arrives. If the user flips switch_advert while
                // the upload runs, the reply goes to the panel selected at that moment.
                if(tag_advert==TAG_ADVERT_FULL){
                    picInfo_full = gson.fromJson(result,UploadPicInfo.class );
                }else{
                    picInfo_bottom = gson.fromJson(result,UploadPicInfo.class );
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return null;
        }

    }

    public void UploadBottom(){
        // Fields the chosen layout does not use are blanked before validation and sending.
        // Photo-only sends an empty title and remark, and code sends an empty url.
        String et_url = et_linkorphone.getText().toString().trim();
        String url = tag_abottom==BOTTOM_CODE?"":et_url;
        String et_con = et_bottom_content.getText().toString().trim();
        String remark =tag_abottom==BOTTOM_PHOTO?"":et_con;
        String et_title = et_bottom_title.getText().toString().trim();
        String title = tag_abottom==BOTTOM_PHOTO?"":et_title;
        //仅图片为"1"，图片+文字为"2"，扫码为"3"
        String type=tag_abottom==BOTTOM_PHOTO?"1":(tag_abottom==BOTTOM_PHOTO_TEXT?"2":"3");
        // Checks run in order, and the first failure shows a toast and stops. Example:
        // BOTTOM_PHOTO_TEXT with an uploaded picture, title "Sale" and an empty description gives
        // "请输入描述文字".
        if(picInfo_bottom==null){
            ToastUtil.ToastMsgShort(this,"请选择图片");
        }else if(tag_abottom!=BOTTOM_PHOTO&&title.equals("")){
            ToastUtil.ToastMsgShort(this,"请输入主标题");
        }else if(tag_abottom!=BOTTOM_PHOTO&&remark.equals("")){
            ToastUtil.ToastMsgShort(this,"请输入描述文字");
        }else if(tag_abottom!=BOTTOM_CODE&&url.equals("")){
            ToastUtil.ToastMsgShort(this,"请填写链接");
        }else if(tag_abottom!=BOTTOM_CODE&&IS_BOTTOM_LINK&&!ToolUtil.isWebUrl(url)){
            ToastUtil.ToastMsgShort(this,"请输入正确的链接");
        }else if(tag_abottom!=BOTTOM_CODE&&!IS_BOTTOM_LINK&&(!ToolUtil.isTelPhone(url))&&(!ToolUtil.isMoblePhone(url))){
            ToastUtil.ToastMsgShort(this,"请输入正确的电话");
        }else {
            RequestParams paramsw = new RequestParams();
            // The stored USER_ID, or "" when none is saved, is concatenated with "" to send it as
            // a string.
            paramsw.put("user_id", shareUtils.getParam("USER_ID","")+"");
            // getData on the parsed upload reply supplies the image reference the server expects
            // as thumb.
            paramsw.put("thumb", picInfo_bottom.getData());
            paramsw.put("url", url);
            paramsw.put("remark", remark);
            paramsw.put("title", title);
            paramsw.put("type",type);
            HttpUtil.post("https://api.tweets.example/recommend/api/actions/user.php?a=insertUserDownAdvertisement", paramsw, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    stopProgressDialog();
                    try {
                            // getString also returns numeric codes as text, so both 200 and "200"
                            // match. Any other code shows the failure toast and keeps the screen
                            // open.
                            String code = response.getString("code")+"";
                            if(code.equals("200")){
                                ToastUtil.ToastMsgShort(AdvertSettingActivity.this,"模板上传成功");
                                finish();
                            }else{
                                ToastUtil.ToastMsgShort(AdvertSettingActivity.this,"模板上传失败");
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.v("canshu", response.toString());
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    // Nothing beyond the library default happens here, so a failed request shows
                    // no message to the user.
                    super.onFailure(throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Full-screen counterpart of UploadBottom: it sends only the picture and the link or phone,
     * with the same check order and reply handling.
     */
    public void UploadFull(){
        RequestParams paramsw = new RequestParams();
        String url = et_full_linkorphone.getText().toString().trim();
        // The same first-failure-wins order applies: picture, then empty field, then web-link or
        // phone format depending on IS_FULL_LINK.
        if(picInfo_full==null){
            ToastUtil.ToastMsgShort(this,"请选择图片");
        }else if(url.equals("")){
            ToastUtil.ToastMsgShort(this,"请输入链接");
        }else if(IS_FULL_LINK&&!ToolUtil.isWebUrl(url)){
            ToastUtil.ToastMsgShort(this,"请输入正确的链接");
        }else if(!IS_FULL_LINK&&(!ToolUtil.isTelPhone(url))&&(!ToolUtil.isMoblePhone(url))){
            ToastUtil.ToastMsgShort(this,"请输入正确的电话");
        }else {
            paramsw.put("user_id", shareUtils.getParam("USER_ID","")+"");
            paramsw.put("thumb", picInfo_full.getData());
            paramsw.put("url", url);
            // Posts to the start-advertisement action, whereas UploadBottom posts to the
            // down-advertisement action.
            HttpUtil.post("https://api.tweets.example/recommend/api/actions/user.php?a=insertUserStartAdvertisement", paramsw, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    stopProgressDialog();
                    try {
                        String code = response.getString("code")+"";
                        // On success the activity finishes. On a non-"200" code the entered values
                        // stay on screen so the user can retry.
                        if(code.equals("200")){
                            ToastUtil.ToastMsgShort(AdvertSettingActivity.this,"模板上传成功");
                            finish();
                        }else{
                            ToastUtil.ToastMsgShort(AdvertSettingActivity.this,"模板上传失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.v("canshu", response.toString());
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(throwable, errorResponse);
                }
            });
        }
    }

}
