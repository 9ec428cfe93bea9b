/*
 * The app's main tab screen. On creation it restores a remembered login from the "user"
 * preferences into the BaseApplication statics, starts a version check and configures StatService
 * analytics. Each resume compares mApplication.loginState with the islogin field. When the state
 * has just become logged in, it posts a school check whose reply reaches handler as request 1. A
 * first back press shows an exit dialog whose two listeners either clear the token and end the
 * process or dismiss the dialog.
 */
package com.priverix.ecampus.activity.maintabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.BaseDialog;
import com.priverix.ecampus.BaseTabAcivity;
import com.priverix.ecampus.activity.PersonalInformation;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.dialog.DialogUtil;
import com.priverix.ecampus.util.QHttpClient;
import com.priverix.ecampus.util.UpdateVersionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用首页
 */
public class MainActivity extends BaseTabAcivity {
    BaseDialog dialog;
    /**
     * Replies are routed by arg1 as the request id and arg2 as the response status; only request 1
     * with status 200 and a non-null JSON body does anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                JSONObject obj = (JSONObject) msg.obj;
                                try {
                                    // A body without "content" or "flag" throws, is caught below,
                                    // and shows nothing; only flag 0 shows the alert, so 1 or any
                                    // other value is ignored.
                                    int flag = obj.getJSONObject("content").getInt("flag");
                                    if (flag == 0) {
                                        // Tapping the alert opens PersonalInformation on top of
                                        // this screen.
                                        DialogUtil.showInfoAlert(MainActivity.this, new DialogUtil.OnAlertSelectId() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(MainActivity.this, PersonalInformation.class);
                                                MainActivity.this.startActivity(intent);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * The exit confirmation empties the static token first, so anything reading
     * BaseApplication.TOKEN before the process ends sees it cleared.
     */
    DialogInterface.OnClickListener Y_btn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            BaseApplication.TOKEN = "";
            MainActivity.this.finish();
            System.exit(0);
        }
    };
    /**
     * Relies on dialog() having stored the dialog in the field before showing it, which it always
     * does.
     */
    DialogInterface.OnClickListener N_btn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };
    /**
     * The login state seen on the last resume; starting at false makes the first resume after an
     * auto-login count as a change.
     */
    boolean islogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "user", Context.MODE_PRIVATE);
        // Without the "auto" flag nothing is restored and loginState keeps whatever value the
        // application already holds.
        boolean auto = sharedPreferences.getBoolean("auto", false);
        if (auto) {
            mApplication.loginState = true;
            // The key is spelled "usename" and must match whatever stores it.
            BaseApplication.USERNAME = sharedPreferences.getString("usename", "");
            BaseApplication.TOKEN = sharedPreferences.getString("token", "");
            BaseApplication.USERALIAS = sharedPreferences.getString("alias", "");
            BaseApplication.HEADIMG = sharedPreferences.getString("avatar", "");
            // Called with the restored user name, which is empty if the preference was never
            // saved.
            setAlias(BaseApplication.USERNAME);
        }

        //检测版本更新
        UpdateVersionService updateservice = new UpdateVersionService(QUrl.version_url, this, true);
        updateservice.checkUpdate();


        // 百度移动统计
        StatService.setAppChannel(this, "testmarket", true);
        StatService.setOn(this, 1);
        StatService.setDebugOn(false);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Only KEYCODE_BACK is intercepted; every other key goes to the normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Acting only on the first ACTION_DOWN makes one press open one dialog; the key-up
                // and any auto-repeat events fall through to super instead.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    dialog();
                    result = true;
                } else {
                    result = super.dispatchKeyEvent(event);
                }
                break;

            default:
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    public void dialog() {
        // Builds a new dialog on each call and replaces the field, so N_btn always dismisses the
        // most recent one.
        dialog = BaseDialog.getDialog(this, "E校区", "确定退出吗？", "确定", Y_btn, "再逛逛", N_btn);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        //百度移动统计
        StatService.onResume(this);

        // Example: auto-login sets loginState true, so the first resume sees false versus true and
        // posts once; later resumes with no change post nothing; a logout followed by a login
        // posts again.
        if (islogin != mApplication.loginState) {
            this.islogin = mApplication.loginState;
            if (islogin) {
                // Request id 1 matches the case in handler; the empty second argument and null
                // third are passed as given.
                QHttpClient.get(this).PostConnection(QUrl.checkschool_url, "", null, 1, handler);
            }
        }
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
