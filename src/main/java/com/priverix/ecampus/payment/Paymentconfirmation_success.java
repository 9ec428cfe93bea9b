/*
 * After a purchase, loads share details for the order id in the intent from QUrl.weiboshare and
 * shows them, with buttons to share to Weibo or the WeChat timeline. The first request uses arg1
 * 1. Its reply fills imgurl, linkurl and content and adds one row per info entry; on failure the
 * fail layout is shown, and tapping it repeats the request. WeChat sharing first loads the image
 * through ImageLoader with arg1 2, and handler then builds and sends the webpage message.
 */
package com.priverix.ecampus.payment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.sina.WeiboUtil;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买成功
 *
 * @ClassName: Paymentconfirmation_success
 *
 */
public class Paymentconfirmation_success extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created and registered in onCreate before any click can reach the share code in handler.
     */
    private IWXAPI api;
    LinearLayout addlt;
    /**
     * Filled only by a successful first reply; both share buttons read them, so before that they
     * are null.
     */
    String imgurl, linkurl, content;

    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // Runs for every message, including the image result used for WeChat sharing.
            dismissLoadingDialog();
            switch (msg.arg1) {
                case 1:// 初始化界面
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                JSONObject datajson = (JSONObject) msg.obj;
                                try {
                                    imgurl = datajson.getString("picurl");
                                    linkurl = datajson.getString("appAndriod");
                                    content = datajson.getString("content");
                                    ((TextView) findViewById(R.id.info)).setText(datajson.getString("status"));
                                    JSONArray infoArray = datajson
                                            .getJSONArray("info");
                                    // The layouts switch only after all keys above have been read;
                                    // if any key is missing, the catch skips the switch.
                                    findViewById(R.id.fail_lt).setVisibility(View.GONE);
                                    findViewById(R.id.success_lt).setVisibility(View.VISIBLE);
                                    // Rows are appended to addlt without clearing it, one "title:
                                    // value" row per info entry.
                                    for (int i = 0; i < infoArray.length(); i++) {
                                        View view = LayoutInflater.from(mContext).inflate(R.layout.inflater_share_item, null);
                                        ((TextView) view.findViewById(R.id.title)).setText(infoArray.getJSONObject(i).getString("title") + ": ");
                                        ((TextView) view.findViewById(R.id.text)).setText(infoArray.getJSONObject(i).getString("value"));
                                        addlt.addView(view);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:// 数据错误
                            showCustomToast("网络连接失败");
                            // show the retry layout
                            findViewById(R.id.fail_lt).setVisibility(View.VISIBLE);
                            findViewById(R.id.success_lt).setVisibility(View.GONE);
                            break;
                    }
                    break;
                // The reply to the ImageLoader.Getbitmap call in onClick, which passes 2 as its
                // message code; obj is the loaded Bitmap.
                case 2:
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {

                                WXWebpageObject webpage = new WXWebpageObject();
                                // A WeChat webpage share: the link, the same content text as title
                                // and description, and the downloaded image as thumbnail.
                                webpage.webpageUrl = linkurl;
                                WXMediaMessage msg1 = new WXMediaMessage(webpage);
                                msg1.title = content;
                                msg1.description = content;
                                msg1.thumbData = Util.bmpToByteArray((Bitmap) msg.obj, true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // For example "webpage" plus the current milliseconds, which tells
                                // separate share requests apart.
                                req.transaction = buildTransaction("webpage");
                                req.message = msg1;
                                // Posts to the timeline rather than to a chat.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                            break;
                        default:// 数据错误
                            showCustomToast("网络连接失败");
                            break;
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentconfirmation_success);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        addlt = ((LinearLayout) findViewById(R.id.addlt));
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        // fail_lt acts as the retry button.
        findViewById(R.id.fail_lt).setOnClickListener(this);
        findViewById(R.id.wbshare).setOnClickListener(this);
        findViewById(R.id.wxshare).setOnClickListener(this);
        showLoadingDialog("加载中");
        QHttpClient.get(mContext).PostConnection(
                QUrl.weiboshare,
                "orderid=" + getIntent().getStringExtra("order_id"), null, 1,
                handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.fail_lt:
                showLoadingDialog("加载中");
                QHttpClient.get(mContext).PostConnection(
                        QUrl.weiboshare,
                        "orderid=" + getIntent().getStringExtra("order_id"),
                        null, 1, handler);
                break;
            case R.id.wbshare:
                // Shares the values from the first reply and passes the activity's loading dialog
                // on.
                new WeiboUtil(this, mLoadingDialog).share(content, content,
                        imgurl, linkurl);
                break;

            case R.id.wxshare:
                try {
                    // Results come back on handler with arg1 2, where the WeChat message is sent;
                    // exceptions are only printed, so the user sees nothing.
                    ImageLoader.getInstance().Getbitmap(mContext, imgurl, 2, handler, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;

        }
    }


    private String buildTransaction(final String type) {
        // With a null type the id is only the current milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
