/*
 * Drives a user registration screen with two paths: a phone path in three steps (request a code,
 * verify it, set a password) and an email path that registers in one request. Click handlers check
 * input, show a loading dialog and post form-encoded requests through QHttpClient, each tagged
 * with a request id. The shared handler dismisses the dialog and routes each reply by that id,
 * either moving to the next visible step panel or finishing. The phone number kept in User during
 * step one is reused by the later steps and by code resends, so the steps must run in order. When
 * registration succeeds, the user name is written to the "user" preferences and the activity
 * returns result code 1.
 */
package com.priverix.ecampus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.ecampus.BaseActivity;
import com.priverix.ecampus.R;
import com.priverix.ecampus.activity.maintabs.Child_Activity;
import com.priverix.ecampus.datamanage.QUrl;
import com.priverix.ecampus.util.MD5Util;
import com.priverix.ecampus.util.QHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class RegistrationActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private ImageView btn_back;
    private LinearLayout stype1, stype2;
    LinearLayout firststep, secondstep, thirdstep;
    private Button NumberBtn, RegBtn, SubmitBtn, EmailBtn, timebtn;
    private TextView stypetext1, stypetext2, title1, title2, title3;
    private EditText PassEdit, PassEditAgain, NumberEdit,
            SubmitEdit, EmailEdit, EmailPassWord, EmailPassWordAgain;
    /**
     * User holds the phone number from step one, or the email on the email path, and is sent with
     * every later request and saved on success.
     */
    String User = "", Email = "";
    /**
     * Read when step one is requested and sent only with the step-three request.
     */
    String invitation_code;
    CheckBox reg_radio, Invitation_radio, reg_radio2, Invitation_radio2;
    QHttpClient client;
    EditText InvitationEdit, InvitationEdit2;
    private TextView time;
    /**
     * The most recent countdown; onDestroy cancels it, and each startCountdown call replaces the
     * reference.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        client = new QHttpClient(mContext);
        // Views must be looked up before initEvents attaches listeners to them.
        initViews();
        initEvents();
    }

    /**
     * Receives every QHttpClient reply; arg1 picks the request kind and arg2 the HTTP status, and
     * obj carries the parsed JSON body.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so the dialog closes for any id or status, including ids
            // with no case.
            dismissLoadingDialog();
            // arg1: request id (1 send code, 2 verify code, 3 register, 4 resend code); arg2: HTTP status
            switch (msg.arg1) {
                case 1:
                    switch (msg.arg2) {
                        case 200:
                            // Only a 200 status with a body is handled; the server's info text is
                            // always shown, and a JSONException, such as a missing key, is only
                            // logged and leaves the visible step unchanged.
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    String info = jsonObject.getString("info");
                                    int status = jsonObject.getInt("status");
                                    showCustomToast(info);
                                    // Status 1 means the code was sent, so the form moves to code
                                    // entry and the 60-second resend lock starts.
                                    if (status == 1) {
                                        setSecondStep();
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
                case 2:
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    String info = jsonObject.getString("info");
                                    int status = jsonObject.getInt("status");
                                    showCustomToast(info);
                                    // Status 1 means the code was accepted, so the password step
                                    // is shown.
                                    if (status == 1) {
                                        setThirdStep();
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
                case 3:
                    switch (msg.arg2) {
                        case 200:
                            if (msg.obj != null) {
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    String info = jsonObject.getString("info");
                                    int status = jsonObject.getInt("status");
                                    showCustomToast(info);
                                    // Reached by both the phone step three and the email path,
                                    // since both use id 3.
                                    if (status == 1) {
                                        SharedPreferences userPrefs = getSharedPreferences(
                                                "user", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = userPrefs
                                                .edit();
                                        editor.putString("usename",
                                                User);
                                        // commit writes synchronously, so the name is stored
                                        // before the activity finishes.
                                        editor.commit();
                                        // Result code 1 tells the calling activity that
                                        // registration completed.
                                        RegistrationActivity.this.setResult(1);
                                        RegistrationActivity.this.finish();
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
                case 4:
                    switch (msg.arg2) {
                        case 200:
                            // Replies to a resend only show the server text; the countdown was
                            // already restarted when the button was pressed.
                            if (msg.obj != null) {
                                JSONObject obj = (JSONObject) msg.obj;
                                try {
                                    String info = obj.getString("info");
                                    showCustomToast(info);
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
     * Shows only the second panel and marks title2 with hongquan and the others with huiquan; it
     * also starts the countdown so the resend button stays locked for 60 seconds after the first
     * send.
     */
    private void setSecondStep() {
        startCountdown(timebtn, time);
        firststep.setVisibility(View.GONE);
        secondstep.setVisibility(View.VISIBLE);
        thirdstep.setVisibility(View.GONE);
        title1.setBackgroundResource(R.drawable.huiquan);
        title2.setBackgroundResource(R.drawable.hongquan);
        title3.setBackgroundResource(R.drawable.huiquan);
    }

    /**
     * Same panel and title switch as setSecondStep but for step three, with no countdown.
     */
    private void setThirdStep() {
        firststep.setVisibility(View.GONE);
        secondstep.setVisibility(View.GONE);
        thirdstep.setVisibility(View.VISIBLE);
        title1.setBackgroundResource(R.drawable.huiquan);
        title2.setBackgroundResource(R.drawable.huiquan);
        title3.setBackgroundResource(R.drawable.hongquan);
    }

    /**
     * One dispatcher for every view registered in initEvents, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.NumberBtn:
                // User is overwritten on each press, even when a check below fails, and later
                // steps read whatever it last held.
                User = NumberEdit.getText().toString().trim();
                if (User.equals("")) {
                    showShortToast("请输入电话号码");
                } else if (!reg_radio.isChecked()) {
                    showShortToast("请确认条款");
                } else {
                    showLoadingDialog("请稍候...");
                    // When the invitation checkbox is unchecked, its listener has already cleared
                    // this field, so an empty string is stored.
                    invitation_code = InvitationEdit.getText().toString()
                            .trim();
                    // Request id 1; the one-argument URLEncoder.encode uses the platform default
                    // charset.
                    client.PostConnection(QUrl.register, "phone_num=" + URLEncoder.encode(User)
                            + "&step=1", null, 1, handler);
                }
                break;
            case R.id.SubmitBtn:
                String code = SubmitEdit.getText().toString().trim();
                if (code.equals("")) {
                    showShortToast("请输入验证码");
                } else {
                    // The name is set on the application before verifying so that later screens
                    // can read it.
                    mApplication.SetUSERNAME(User);
                    showLoadingDialog("请稍候...");
                    client.PostConnection(QUrl.register, "phone_num=" + URLEncoder.encode(User)
                            + "&step=2&code=" + code, null, 2,
                            handler);
                }
                break;
            case R.id.timebtn:
                // Sends the same step=1 request under id 4, so the reply only shows a toast and
                // does not call setSecondStep again.
                client.PostConnection(QUrl.register, "phone_num=" + URLEncoder.encode(User)
                        + "&step=1", null, 4, handler);
                // Restarted at once; while it runs, onTick keeps the button unclickable.
                startCountdown(timebtn, time);
                break;
            case R.id.RegBtn:
                registration();
                break;
            // The two tabs switch between the phone form (stype1) and the email form (stype2) and
            // swap the highlight and grey text colors between the labels.
            case R.id.stypetext1:
                stype1.setVisibility(View.VISIBLE);
                stype2.setVisibility(View.GONE);
                stypetext1.setTextColor(Color.parseColor("#ff7f66"));
                stypetext2.setTextColor(Color.parseColor("#6c6c6c"));
                break;
            case R.id.stypetext2:
                stype1.setVisibility(View.GONE);
                stype2.setVisibility(View.VISIBLE);
                stypetext1.setTextColor(Color.parseColor("#6c6c6c"));
                stypetext2.setTextColor(Color.parseColor("#ff7f66"));
                break;
            // Both terms labels open Child_Activity with the terms URL in the "http_url" extra.
            case R.id.reg_radiotv:
            case R.id.reg_radio2tv:
                Intent intent = new Intent(mContext, Child_Activity.class);
                intent.putExtra("http_url", QUrl.tiaokuan);
                startActivity(intent);
                break;
            case R.id.EmailBtn:
                Email = EmailEdit.getText().toString().trim();
                if (Email.equals("")) {
                    showShortToast("请输入邮箱");
                } else if (!reg_radio2.isChecked()) {
                    showShortToast("请确认条款");
                } else {
                    String Pass = EmailPassWord.getText().toString().trim();
                    String PassAgain = EmailPassWordAgain.getText().toString()
                            .trim();
                    // The email path needs matching passwords, then sends everything in one
                    // request under id 3, so success follows the same save-and-finish branch as
                    // phone step three.
                    if (validate(Pass, PassAgain)) {
                        // Setting User to the email makes the saved preference name the email
                        // address.
                        User = Email;
                        mApplication.SetUSERNAME(User);
                        showLoadingDialog("请稍候...");
                        // The password is sent as an MD5 hash of the trimmed input, and the
                        // invitation code is read straight from the field at send time.
                        String paramStr = "email=" + URLEncoder.encode(Email) + "&password="
                                + MD5Util.getMD5(Pass) + "&yaoqingma="
                                + URLEncoder.encode(InvitationEdit2.getText().toString().trim());
                        client.PostConnection(QUrl.registerForEmail, paramStr,
                                null, 3, handler);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        client = new QHttpClient(mContext);
        time = (TextView) findViewById(R.id.time);
        timebtn = (Button) findViewById(R.id.timebtn);
        stype1 = (LinearLayout) findViewById(R.id.stype1);
        stype2 = (LinearLayout) findViewById(R.id.stype2);
        stypetext1 = (TextView) findViewById(R.id.stypetext1);
        stypetext2 = (TextView) findViewById(R.id.stypetext2);
        EmailEdit = (EditText) findViewById(R.id.EmailEdit);
        EmailPassWord = (EditText) findViewById(R.id.EmailPassWord);
        EmailPassWordAgain = (EditText) findViewById(R.id.EmailPassWordAgain);
        EmailBtn = (Button) findViewById(R.id.EmailBtn);
        firststep = (LinearLayout) findViewById(R.id.firststep);
        secondstep = (LinearLayout) findViewById(R.id.secondstep);
        thirdstep = (LinearLayout) findViewById(R.id.thirdstep);
        NumberEdit = (EditText) findViewById(R.id.NumberEdit);
        SubmitEdit = (EditText) findViewById(R.id.SubmitEdit);
        PassEdit = (EditText) findViewById(R.id.PassEdit);
        PassEditAgain = (EditText) findViewById(R.id.PassEditAgain);
        NumberBtn = (Button) findViewById(R.id.NumberBtn);
        SubmitBtn = (Button) findViewById(R.id.SubmitBtn);
        RegBtn = (Button) findViewById(R.id.RegBtn);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        title3 = (TextView) findViewById(R.id.title3);

        reg_radio = (CheckBox) findViewById(R.id.reg_radio);
        Invitation_radio = (CheckBox) findViewById(R.id.Invitation_radio);
        InvitationEdit = (EditText) findViewById(R.id.InvitationEdit);

        reg_radio2 = (CheckBox) findViewById(R.id.reg_radio2);
        Invitation_radio2 = (CheckBox) findViewById(R.id.Invitation_radio2);
        InvitationEdit2 = (EditText) findViewById(R.id.InvitationEdit2);
        ((TextView) findViewById(R.id.title)).setText("用户注册");
    }

    @Override
    protected void initEvents() {
        btn_back.setOnClickListener(this);
        NumberBtn.setOnClickListener(this);
        SubmitBtn.setOnClickListener(this);
        RegBtn.setOnClickListener(this);
        stypetext1.setOnClickListener(this);
        stypetext2.setOnClickListener(this);
        EmailBtn.setOnClickListener(this);
        timebtn.setOnClickListener(this);
        findViewById(R.id.reg_radiotv).setOnClickListener(this);
        findViewById(R.id.reg_radio2tv).setOnClickListener(this);
        timebtn.setOnClickListener(this);
        // Unchecking hides the invitation field and clears it, so a hidden code is never read as a
        // value.
        Invitation_radio
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            InvitationEdit.setVisibility(View.VISIBLE);
                        } else {
                            InvitationEdit.setVisibility(View.GONE);
                            InvitationEdit.setText("");
                        }
                    }
                });
        // Same show-and-clear rule for the email form's invitation field.
        Invitation_radio2
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            InvitationEdit2.setVisibility(View.VISIBLE);
                        } else {
                            InvitationEdit2.setVisibility(View.GONE);
                            InvitationEdit2.setText("");
                        }
                    }
                });
    }

    /**
     * Runs 60 seconds in 1-second ticks; each tick greys out and disables the button and shows the
     * whole seconds left, for example 59400 ms left shows 59. onFinish restores the highlight
     * color used by the active tab, re-enables the button and clears the text.
     */
    private void startCountdown(final Button button, final TextView textView) {
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setBackgroundColor(Color.parseColor("#9b9b9b"));
                button.setClickable(false);
                textView.setText(millisUntilFinished / 1000 + "秒后重获验证码");
            }

            @Override
            public void onFinish() {
                button.setBackgroundColor(Color.parseColor("#ff7f66"));
                button.setClickable(true);
                textView.setText("");
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from touching the views of a destroyed activity; timer is null if no
        // countdown ever started.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Phone step three: the password must pass validate, then User, the MD5 hash and the
     * invitation code saved at step one are posted with step=3 under id 3.
     */
    private void registration() {
        String Pass = PassEdit.getText().toString().trim();
        String PassAgain = PassEditAgain.getText().toString().trim();
        if (validate(Pass, PassAgain)) {
            QHttpClient client = new QHttpClient(mContext);
            mApplication.SetUSERNAME(User);
            showLoadingDialog("请稍候...");
            String paramStr = "phone_num=" + URLEncoder.encode(User) + "&password="
                    + MD5Util.getMD5(Pass) + "&step=3&yaoqingma="
                    + URLEncoder.encode(invitation_code);
            client.PostConnection(QUrl.register, paramStr, null,
                    3, handler);
        }
    }

    /**
     * Returns true only when the password is non-empty and the second entry equals it exactly;
     * callers trim both first. Otherwise it shows a toast for the first failed check, for example
     * "abc" and "abd" report a mismatch and return false.
     */
    private boolean validate(String Pass, String PassAgain) {
        boolean flag = false;
        if (Pass.equals("")) {
            showShortToast("请输入密码");
        } else {
            if (!PassAgain.equals(Pass)) {
                showShortToast("两次密码不相同");
            } else {
                flag = true;
            }
        }
        return flag;
    }
}
