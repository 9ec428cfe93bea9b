/*
 * Fetches a page description as JSON from QUrl.CHUANG_KE_PAGE with an empty-body POST and builds
 * native views from it. The first load in init and each pull-to-refresh send the same request,
 * tagged 1, to handler. handler ends the refresh, sets the header title from "title" and rebuilds
 * the container from the "content" array. The "type" of each entry picks the ViewUtils builder
 * used for it.
 */
package com.priverix.ecampus.activity.maintabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseFragment;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.ViewUtils;
import com.priverix.ecampus.view.RefreshableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:dyn show
 */
public class ChuangkeFragment extends BaseFragment {
    String url;
    private RefreshableView Refreshlt ;
    private LinearLayout addlt ;
    /**
     * Only arg1 1 is handled. The refresh indicator and the loading dialog end on every reply,
     * failures included, and a non-200 status shows a no-network toast. A missing "title" key
     * skips the rebuild and keeps the old views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1 :
                    Refreshlt.finishRefresh();
                    dismissLoadingDialog();
                    switch (msg.arg2) {
                        case 200 :
                            if(msg.obj != null) {
                                JSONObject jsonobj = (JSONObject)msg.obj;
                                try {
                                    ((TextView)findViewById(R.id.title)).setText(jsonobj.getString("title"));
                                    initaddlt(jsonobj.getJSONArray("content"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;

                        default :
                            showCustomToast("当前无网络连接");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The address is fixed when the fragment is created and used for every later load.
        url = QUrl.CHUANG_KE_PAGE;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_apppage,
                container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        Refreshlt = (RefreshableView) findViewById(R.id.refreshlt);
        addlt = (LinearLayout) findViewById(R.id.lt);
        Refreshlt.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                ChuangkeFragment.this.onRefresh();
            }

        });
        // The loading dialog is shown only for this first load; refreshes rely on the refresh
        // view's own indicator.
        showLoadingDialog("请稍候");
        QHttpClient.get(mContext).PostConnection(url,"", null, 1,handler);
    }
    /**
     * Clears the container, then adds views in array order with a new ViewUtils for each entry.
     * Types 2/3 and 5/6 share a builder that is told the type, and types 1, 5, 6, 21 and 22 also
     * get the screen width. Unknown types add nothing. A JSON error stops the loop, leaving only
     * the views built so far.
     */
    private void initaddlt(JSONArray content) throws JSONException{
        addlt.removeAllViews();
        for(int i =0 ;i<content.length();i++){
            ViewUtils viewUtils = new ViewUtils((Activity) mContext);
            JSONObject json = content.getJSONObject(i);
            int type = json.getInt("type");
            switch (type) {
                case 1 :
                    viewUtils.GetView1(json, addlt, mScreenWidth);
                    break;
                case 2 :
                    viewUtils.GetView2or3(json, addlt, 2);
                    break;
                case 3 :
                    viewUtils.GetView2or3(json, addlt, 3);
                    break;
                case 4 :
                    viewUtils.GetView4(json, addlt);
                    break;

                case 5 :
                    viewUtils.GetView5or6(json, addlt, mScreenWidth,5);
                    break;
                case 6 :
                    viewUtils.GetView5or6(json, addlt, mScreenWidth,6);
                    break;
                case 7 :
                    viewUtils.GetView7(json, addlt);
                    break;
                case 21 :
                    viewUtils.GetView21(json, addlt,mScreenWidth);
                    break;
                case 22 :
                    viewUtils.GetView22(json, addlt , mScreenWidth);
                    break;

                default :
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same request as init but without a loading dialog; handler calls finishRefresh
        // when the reply comes back.
        QHttpClient.get(mContext).PostConnection(url,"", null, 1,handler);
    }
}
