/*
 * Builds the app's home tab: it posts to the index endpoint on start and on every pull-to-refresh,
 * and one shared Handler turns the JSON reply into a poster image, share text and a stack of
 * content blocks placed in a LinearLayout. The share button, visible only while the refreshable
 * view is open, sends the page to Weibo or WeChat; the WeChat paths first load the share picture
 * through ImageLoader, whose result returns to the same Handler under a different code. The share
 * fields are written only by a successful index reply, so sharing uses whatever the last such
 * reply held. Choosing a city or coming back from the directory screen with the expected result
 * triggers a reload through onActivityResult.
 */
package com.priverix.ecampus.activity.maintabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseFragment;
import com.priverix.ecampus.BaseTabAcivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.Zxing.demo.GetCodeActivity;
import com.priverix.ecampus.activity.CityList;
import com.priverix.ecampus.activity.Directory;
import com.priverix.ecampus.activity.SearchActivity;
import com.priverix.ecampus.baidu.BaiduUtil;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.dialog.DialogUtil;
import com.priverix.ecampus.sina.WeiboUtil;
import com.priverix.ecampus.util.ImageLoader;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.ViewUtils;
import com.priverix.ecampus.view.ExtensionRefreshableView;
import com.priverix.ecampus.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {
    private IWXAPI api;
    SparseArray<ImageView> Focus_imageViews = new SparseArray<ImageView>();
    public ArrayList<JSONObject> select_list = new ArrayList<JSONObject>();
    ExtensionRefreshableView homelt;
    private LinearLayout addlt;
    private View btn_share;
    ArrayList<JSONObject> arrayList;
    ImageView oldimage;
    String shareurl, sharecontent, sharepicurl;

    /**
     * Gives each WeChat request a distinct transaction tag by appending the current time in
     * milliseconds, e.g. "webpage" at 12345 ms gives "webpage12345"; a null type yields the digits
     * alone.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates and registers the WeChat API client once per fragment instance, so the share
        // branches of the handler can call sendReq on it later.
        api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the inherited mView before the base class runs, because the
        // base implementation produces the view that is returned here.
        mView = inflater.inflate(R.layout.fragment1_1, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    View diqu;
    TextView diqutv;
    View erweima;

    @Override
    protected void init() {
        homelt = (ExtensionRefreshableView) findViewById(R.id.lt);
        btn_share = findViewById(R.id.btn_share);
        // Pull-to-refresh reuses onRefresh, so its reply arrives in the handler under code 1 and
        // ends with finishRefresh there.
        homelt.setRefreshListener(new ExtensionRefreshableView.RefreshListener() {

            @Override
            public void onRefresh(ExtensionRefreshableView view) {
                HomePageFragment.this.onRefresh();
            }
        });
        // The share button tracks the open state of the refreshable view: shown on open, removed
        // from layout on close.
        homelt.setOnOpenListener(new ExtensionRefreshableView.OnOpenListener() {

            @Override
            public void onOpen() {
                btn_share.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose() {
                btn_share.setVisibility(View.GONE);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showShareAlert(mContext, new DialogUtil.OnAlertSelectId() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Weibo sharing needs no bitmap here, so it goes straight out with the
                            // stored share text, picture URL and link.
                            case R.id.btn_wb:
                                new WeiboUtil(getActivity(), mLoadingDialog).share(sharecontent, sharecontent, sharepicurl, shareurl);
                                break;
                            case R.id.btn_wx_f:// 微信好友
                                showLoadingDialog("加载中");
                                try {
                                    // Code 7 makes the loaded bitmap come back to the handler's
                                    // friend-chat branch; the loading dialog shown just above is
                                    // dismissed there.
                                    ImageLoader
                                            .getInstance()
                                            .Getbitmap(mContext, sharepicurl, 7, handler, 300);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.btn_wx:// 微信朋友圈
                                showLoadingDialog("加载中");
                                try {
                                    // Code 5 routes the loaded bitmap to the handler's timeline
                                    // branch instead.
                                    ImageLoader
                                            .getInstance()
                                            .Getbitmap(mContext, sharepicurl, 5, handler, 300);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
            }

        });
        addlt = (LinearLayout) findViewById(R.id.addlt);

        erweima = findViewById(R.id.erweima);
        diqu = findViewById(R.id.diqu);
        diqutv = (TextView) findViewById(R.id.diqutv);
        // The city label starts from the session and is refreshed from the session again after the
        // city picker returns result 101.
        diqutv.setText(mSession.getCity());

        diqu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CityList.class);
                // Request code 101 is matched in onActivityResult, where only result code 101
                // reloads the tab and updates the label.
                startActivityForResult(intent, 101);
            }
        });
        erweima.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GetCodeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, SearchActivity.class));
            }
        });

        // The dialog shown here is dismissed by the handler's code 1 branch, whether the reply
        // succeeded or not.
        showLoadingDialog("加载中...");
        QHttpClient httpClient = QHttpClient.get(mContext);
        httpClient.PostConnection(QUrl.NEW_INDEX_URL, "", null, 1, handler);

        BaiduUtil baiduUtil = new BaiduUtil(mContext);
        // Only a successful fix has an effect: the latitude/longitude string is stored in the
        // session; errors, start and city callbacks are ignored.
        baiduUtil.start(new BaiduUtil.onLocationCompleteListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onCitySuccess(String province, String city) {

            }

            @Override
            public void onLocationSuccess(String Latitude_Longitude) {
                mSession.setLocation(Latitude_Longitude);
            }

            @Override
            public void onStart() {

            }
        });
    }


    /**
     * All async replies arrive here, with arg1 matching the code passed to the request (1 for the
     * index post, 5 and 7 for the share bitmap loads) and arg2 of 200 treated as success; any
     * other arg2 shows a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Stopping the refresh animation and closing the dialog come first so both end
                    // even when the reply fails or the JSON is malformed.
                    homelt.finishRefresh();
                    dismissLoadingDialog();
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    // Each get call throws JSONException on a missing key, which
                                    // skips every later step in this block, so a reply without
                                    // posters also leaves the share fields and the content list
                                    // untouched.
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("posters");
                                    ImageView posters = (ImageView) findViewById(R.id.posters);
                                    final String linkUrl = jsonObject2.getString("link_value");
                                    ImageLoader.getInstance().DisplayImage(jsonObject2.getString("picurl"), posters, false, -1);
                                    // The link is captured in a final local, so each successful
                                    // reply replaces the listener with one bound to its own poster
                                    // link.
                                    homelt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(mContext, Child_Activity.class);
                                            intent.putExtra("http_url", linkUrl);
                                            startActivity(intent);
                                        }
                                    });

                                    // These three fields feed both the Weibo call and the WeChat
                                    // messages built below.
                                    jsonObject2 = jsonObject.getJSONObject("share");
                                    shareurl = jsonObject2.getString("link");
                                    sharecontent = jsonObject2.getString("content");
                                    sharepicurl = jsonObject2.getString("picurl");

                                    initaddlt(jsonObject.getJSONArray("content"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            showCustomToast("当前无网络连接");
                            break;
                    }
                    break;
                case 5:
                    dismissLoadingDialog();
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                // Builds a webpage message from the stored link and text, with the
                                // loaded bitmap converted to bytes as its thumbnail; the title and
                                // description both use the share content.
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareurl;
                                WXMediaMessage msg2 = new WXMediaMessage(webpage);
                                msg2.title = sharecontent;
                                msg2.description = sharecontent;
                                msg2.thumbData = Util.bmpToByteArray((Bitmap) msg.obj, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg2;
                                // The timeline scene is what separates this branch from code 7,
                                // which builds the same message for a single chat.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                            break;
                        default:
                            showCustomToast("网络连接失败");
                            break;
                    }
                    break;
                case 7:
                    dismissLoadingDialog();
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareurl;
                                WXMediaMessage msg2 = new WXMediaMessage(webpage);
                                msg2.title = sharecontent;
                                msg2.description = sharecontent;
                                msg2.thumbData = Util.bmpToByteArray((Bitmap) msg.obj, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg2;
                                // Sends to a chat session rather than the timeline; everything
                                // else matches the code 5 branch.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                            break;
                        default:
                            showCustomToast("网络连接失败");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 添加布局到LinearLayout
     */
    private void initaddlt(JSONArray array) throws JSONException {
        // Clearing first keeps a refresh from stacking a second copy of the blocks under the
        // first.
        addlt.removeAllViews();
        // An empty list hides the bottom button and adds nothing; a non-empty list shows it and
        // builds one block per entry in array order.
        if (array.length() <= 0) {
            findViewById(R.id.btn_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_bottom).setVisibility(View.VISIBLE);
            for (int i = 0; i < array.length(); i++) {
                // A fresh ViewUtils is made for each entry, and the cast requires the fragment's
                // context to be an Activity.
                ViewUtils utils = new ViewUtils((Activity) mContext);
                JSONObject jsonObject = array.getJSONObject(i);
                int type = jsonObject.getInt("type");
                // The "type" field picks the builder; types with no case here, such as 8 or 23,
                // are skipped without adding a view.
                switch (type) {
                    case 1:
                        utils.GetView1(jsonObject, addlt, mScreenWidth);
                        break;
                    case 2:
                        utils.GetView2or3(jsonObject, addlt, 2);
                        break;
                    case 3:
                        utils.GetView2or3(jsonObject, addlt, 3);
                        break;
                    case 4:
                        utils.GetView4(jsonObject, addlt);
                        break;
                    case 5:
                        utils.GetView5or6(jsonObject, addlt, mScreenWidth, 5);
                        break;
                    case 6:
                        utils.GetView5or6(jsonObject, addlt, mScreenWidth, 6);
                        break;
                    case 7:
                        utils.GetView7(jsonObject, addlt);
                        break;
                    case 21:
                        utils.GetView21(jsonObject, addlt, mScreenWidth);
                        break;
                    case 22:
                        utils.GetView22(jsonObject, addlt, mScreenWidth);
                        break;
                    case 24:
                        utils.GetView24(jsonObject, addlt, mScreenWidth);
                        break;
                    case 25:
                        // Only type 25 gets a click handler: it opens the directory with request
                        // code 1, and a result code of 1 from there reloads this tab.
                        utils.GetView25(jsonObject, addlt, mScreenWidth, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, Directory.class);
                                startActivityForResult(intent, 1);
                            }
                        });
                        break;
                    case 26:
                        utils.GetView26(jsonObject, addlt, mScreenWidth);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched on both codes; any other pair is ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1:
                        onRefresh();
                        break;

                    default:
                        break;
                }
                break;

            case 101:
                switch (resultCode) {
                    case 101:
                        showLoadingDialog("加载中...");
                        ((BaseTabAcivity) getActivity()).Refresh();
                        diqutv.setText(mSession.getCity());
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same index request as init without showing the dialog, so the pull-to-refresh
        // indicator is the only progress shown; the handler still calls dismissLoadingDialog on
        // the reply.
        QHttpClient httpClient = new QHttpClient(mContext);
        httpClient.PostConnection(QUrl.NEW_INDEX_URL, "", null, 1, handler);
    }


}
