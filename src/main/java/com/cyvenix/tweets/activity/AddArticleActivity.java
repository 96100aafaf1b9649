/*
 * Screen where the user enters an article link and confirms it to open ArticleActivity. On load,
 * if the clipboard text contains both "https" and "mp.weixin.qq.com", that text is put into the
 * field with the cursor at its end, and the copy icon is shown. Clearing the field hides the icon.
 * Confirming passes the text as the "url" extra with "isAddUrl" set to "yes", then empties the
 * clipboard, so the prefill check fails on the next visit.
 */
package com.cyvenix.tweets.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.util.ToastUtil;

public class AddArticleActivity extends BaseActivity {

    ImageView imgCopy;
    EditText etAddressHtml;//公众号文章网站地址

    ClipboardManager clipboard;
    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_add_article);
    }

    @Override
    protected void initView() {
        initTitlebar("转发文章", R.mipmap.go_back, 0, "确认");
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etAddressHtml = (EditText) findViewById(R.id.et_address_html);
        imgCopy = (ImageView) findViewById(R.id.img_copy);
    }

    @Override
    protected void initData() {

        etAddressHtml.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only empty text hides the icon. Typing never shows it again; the only place it
                // is made visible is the clipboard prefill in initData.
                if(s.toString().length()==0){
                    imgCopy.setVisibility(View.GONE);
                }
            }
        });

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // getText is null when the clipboard holds no text. In that case, imgCopy keeps whatever
        // visibility the layout gave it.
        if(clipboard.getText()!=null) {
            if (clipboard.getText().toString().contains("https") &&
                    clipboard.getText().toString().contains("mp.weixin.qq.com")) {
                etAddressHtml.setText(clipboard.getText());
                etAddressHtml.requestFocus();
                // Moves the cursor past the pasted text, so a 40-character link gets selection
                // index 40.
                etAddressHtml.setSelection(clipboard.getText().length());
                imgCopy.setVisibility(View.VISIBLE);
            } else {
                imgCopy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_right:
                // This check is looser than the prefill check: any text containing "http",
                // including plain http links, is accepted.
                if(etAddressHtml.getText().toString().contains("http")) {
                    Intent intent = new Intent(mContext, ArticleActivity.class);
                    intent.putExtra("article_id", "");
                    intent.putExtra("table_name", "");
                    intent.putExtra("collect", "");
                    intent.putExtra("url", etAddressHtml.getText().toString());
                    intent.putExtra("isAddUrl", "yes");
                    mContext.startActivity(intent);
                    clipboard.setText("");
                }else{
                    ToastUtil.ToastMsgShort(mContext,"这不是一个正确的网址链接");
                }

                break;
            default:
                break;
        }
    }
}
