/*
 * Builds the mall tab as a server-described page inside a pull-to-refresh view. init wires the
 * refresh listener, shows a loading dialog and posts to QUrl.MALL_PAGE; manual refreshes repeat
 * the same post through onRefresh. Both requests use id 1 and come back through handler. The
 * handler always ends the refresh and the loading dialog, then sets the page title and passes the
 * "content" array to initaddlt. initaddlt clears the container and adds one block per entry
 * according to its numeric "type".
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

public class MallFragment extends BaseFragment {

    private RefreshableView Refreshlt;
    private LinearLayout addlt;
    String url;

    /**
     * Replies use arg1 as the request id and arg2 as the status; initial loads and refreshes share
     * id 1 and are handled the same way.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Runs before the status is checked, so the spinner and loading dialog stop on
                    // success and failure alike.
                    Refreshlt.finishRefresh();
                    dismissLoadingDialog();
                    switch (msg.arg2) {
                        case 200:
                            // A 200 reply with no body leaves the existing page untouched.
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    TextView t = (TextView) findViewById(R.id.title);
                                    t.setText(jsonObject.getString("title"));
                                    JSONArray array = jsonObject.getJSONArray("content");
                                    // If a JSONException is thrown partway through, the container
                                    // has already been cleared and keeps only the blocks added
                                    // before the failing entry.
                                    initaddlt(array);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;

                        default:
                            // Every status other than 200 gets this no-connection toast, whatever
                            // the actual cause.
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
        // Read once here, so both the initial load and later refreshes post to the same address.
        url = QUrl.MALL_PAGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into mView before the base implementation runs; the views looked
        // up in init and in the handler come from this layout.
        mView = inflater.inflate(R.layout.activity_apppage, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        // The back button in the shared layout is hidden because this page is a top-level tab.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        Refreshlt = (RefreshableView) findViewById(R.id.refreshlt);
        addlt = (LinearLayout) findViewById(R.id.lt);
        Refreshlt.setRefreshListener(new RefreshableView.RefreshListener() {

            @Override
            public void onRefresh(RefreshableView view) {
                MallFragment.this.onRefresh();
            }
        });
        // The dialog is dismissed in handler when the request-1 reply arrives.
        showLoadingDialog("请稍候");
        QHttpClient.get(mContext).PostConnection(url, "", null, 1,
                handler);
    }

    /**
     * Precondition: mContext must be an Activity, because each entry's ViewUtils is created with a
     * cast. Types 1, 21 and 22 also take the screen width; 2 and 3 share one builder that receives
     * the type, as do 5 and 6 with the width; 4 and 7 take neither; any other type is skipped
     * without error.
     */
    private void initaddlt(JSONArray array) throws JSONException {
        addlt.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            ViewUtils utils = new ViewUtils((Activity) mContext);
            JSONObject jsonObject = array.getJSONObject(i);
            int type = jsonObject.getInt("type");
            switch (type) {
                case 1:
                    utils.GetView1(jsonObject, addlt, mScreenWidth);
                    break;
                case 2:
                    utils.GetView2or3(jsonObject, addlt, type);
                    break;
                case 3:
                    utils.GetView2or3(jsonObject, addlt, type);
                    break;
                case 4:
                    utils.GetView4(jsonObject, addlt);
                    break;
                case 5:
                    utils.GetView5or6(jsonObject, addlt, mScreenWidth, type);
                    break;
                case 6:
                    utils.GetView5or6(jsonObject, addlt, mScreenWidth, type);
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
                default:
                    break;
            }

        }
    }

    @Override
    public void onRefresh() {
        QHttpClient.get(mContext).PostConnection(url, "", null, 1,
                handler);
    }
}
