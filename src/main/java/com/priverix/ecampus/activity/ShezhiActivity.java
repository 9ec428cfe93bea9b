/*
 * Routes each settings row to another activity, starts an update check, relays theme choices to
 * its caller and performs logout. initViews sets the title and version label and registers this
 * activity as the click listener for every row, which leaves initEvents empty. Logout posts to the
 * server. Only after a status of 1 does it clear local login state, the push alias and the Tencent
 * session. A result from ColorSelector comes back through onActivityResult under request code 3
 * and is passed up via setResult.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.R;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.payment.paymentconfirmation_admin;
import com.priverix.ecampus.tencent.TencentUtil;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.UpdateVersionService;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShezhiActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);

        initViews();
        initEvents();

    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.title)).setText("我的设置");
        ((TextView)findViewById(R.id.txt_version)).setText("v"+getAppVersionName(mContext));
        findViewById(R.id.setaddress).setOnClickListener(this);
        findViewById(R.id.setpassword).setOnClickListener(this);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.setpaypassword).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);

        findViewById(R.id.goout).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.theme_selector).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.setaddress:
                Intent intent=new Intent(mContext,paymentconfirmation_admin.class);
                intent.putExtra("onItemable",false);
                startActivity(intent);
                break;
            case R.id.setpassword:
                startActivity(new Intent(mContext, SetpasswordActivity.class));
                break;
            case R.id.setpaypassword:
                startActivity(new Intent(mContext, SetPayPassword.class));
                break;
            case R.id.about_us:
                startActivity(new Intent(mContext, AboutUs.class));
                break;
            case R.id.check_update:
                // The update check starts on demand with the version URL and a false flag. This
                // activity neither waits for nor reads its outcome.
                UpdateVersionService  updateVersionService = new UpdateVersionService(
                        QUrl.version_url, this, false);
                updateVersionService.checkUpdate();
                break;
            case R.id.theme_selector:
                // Request code 3 is the value onActivityResult matches to recognise the theme
                // selector's reply.
                startActivityForResult(new Intent(mContext,ColorSelector.class),3);
                break;
            case R.id.goout:
                showLoadingDialog("正在注销");
                QHttpClient client = QHttpClient.get(mContext);
                // Logout sends an empty body. The reply arrives in handler, which also dismisses
                // the dialog shown just above.
                client.PostConnection(QUrl.logout,"", null, 1, handler);

                break;
            default:
                break;
        }
    }
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.arg1) {
                case 1:
                    switch (msg.arg2) {
                        case 200:

                            if (msg != null && msg.obj != null) {
                                JSONObject obj = (JSONObject) msg.obj;
                                try {
                                    // Local state is cleared only after the server confirms with
                                    // status 1. Otherwise the user stays logged in and sees a
                                    // retry toast. The auto flag in the user preferences is set to
                                    // false with a synchronous commit before the activity
                                    // finishes.
                                    if (obj.getInt("status") == 1) {
                                        SharedPreferences userPrefs = getSharedPreferences("user", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = userPrefs.edit();
                                        editor.putBoolean("auto", false);
                                        editor.commit();
                                        mApplication.loginState = false;
                                        BaseApplication.TOKEN="";
                                        // An empty alias removes this device's push alias. The
                                        // callback passed here ignores the result.
                                        JPushInterface.setAlias(getApplicationContext(), "", tagAliasCallback);
                                        showCustomToast("注销成功");
                                        TencentUtil.getInstance(mContext).logout();
                                        finish();
                                    } else {
                                        showCustomToast("注销失败，请重试");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            showCustomToast("网络连接异常，请稍候再试");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * setAlias requires this callback, but it is left empty, so success or failure of the alias
     * reset goes unreported.
     */
    TagAliasCallback tagAliasCallback = new TagAliasCallback()
    {

        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 101 to 107 from the theme selector are relayed. This activity sets the
        // same code as its own result and closes, so its caller receives it. Any other code,
        // including a cancel, leaves the settings screen open.
        switch (requestCode) {
            case 3:
                switch (resultCode){
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                        setResult(resultCode);
                        finish();
                    default:
                        break;
                }

            default:
                break;
        }
    }
}
