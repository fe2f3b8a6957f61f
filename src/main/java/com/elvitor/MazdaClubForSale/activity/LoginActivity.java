/*
 * Login screen that checks the local captcha when its row is shown, then requires a non-empty user
 * name and a password of at least 6 characters. It posts the credentials with the password encoded
 * by RSA.encoder. On success it stores the decoded token, the avatar URL and the credentials, then
 * opens the manager home for userType 2 or the charge home for userType 3. Each failed response
 * adds to errorNumber, and from the fifth failure on the captcha row is shown. The back key sends
 * the task to the background.
 */
package com.elvitor.MazdaClubForSale.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvitor.MazdaClubForSale.R;
import com.elvitor.MazdaClubForSale.activity.charge.HomePageForCharge;
import com.elvitor.MazdaClubForSale.base.BaseActivity;
import com.elvitor.MazdaClubForSale.cmd.AnalyzeJson;
import com.elvitor.MazdaClubForSale.cmd.VolleyHelper;
import com.elvitor.MazdaClubForSale.cmd.VolleyListener;
import com.elvitor.MazdaClubForSale.utils.ApplicationHelper;
import com.elvitor.MazdaClubForSale.utils.CaptchaUtils;
import com.elvitor.MazdaClubForSale.utils.DateUtils;
import com.elvitor.MazdaClubForSale.utils.RSA;
import com.elvitor.MazdaClubForSale.utils.ToastUtil;
import com.elvitor.MazdaClubForSale.utils.UserBehaviorCount;
import com.elvitor.MazdaClubForSale.views.ClspAlert;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    static private final String TAG = "LoginActivity";

    EditText edUserName, edPassword;
    ImageView capthaImage;
    EditText captchaEdit;
    RelativeLayout rlCaptcha;
    /**
     * Each getCode() call returns a new image; the image is renewed when tapped, after a wrong
     * answer, and after the fifth and later failed logins.
     */
    CaptchaUtils capthaUtils = new CaptchaUtils();
    /**
     * Counts only failed server responses, not network errors from error(). It is never reset, so
     * once shown the captcha row stays visible.
     */
    private int errorNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit(R.layout.activity_login, getString(R.string.title_activity_login));
        findViews();
        UserBehaviorCount.AccessPage(getApplicationContext(), DateUtils.getDateToString(System.currentTimeMillis()), getString(R.string.title_activity_login));
    }

    private void findViews() {

        edUserName = (EditText) findViewById(R.id.edUserName);
        edPassword = (EditText) findViewById(R.id.edPassword);
        capthaImage = (ImageView) findViewById(R.id.captchaImage);
        capthaImage.setImageBitmap(capthaUtils.getCode());
        capthaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capthaImage.setImageBitmap(capthaUtils.getCode());

            }
        });
        captchaEdit = (EditText) findViewById(R.id.captchaEdit);
        rlCaptcha = (RelativeLayout) findViewById(R.id.rl_captcha);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The captcha is checked only once its row is visible; a wrong answer renews the
                // image and stops before the field checks.
                if (rlCaptcha.getVisibility() == View.VISIBLE) {
                    if (!capthaUtils.captcha(captchaEdit.getText().toString())) {
                        ToastUtil.showToast(LoginActivity.this, "验证码输入有误");
                        capthaImage.setImageBitmap(capthaUtils.getCode());
                        return;
                    }
                }

                if (edUserName.getText().toString().length() == 0) {
                    ToastUtil.showToast(LoginActivity.this, "请先输入用户名");
                } else if (edPassword.getText().toString().length() < 6) {
                    ToastUtil.showToast(LoginActivity.this, "密码长度不能低于6位");
                } else {
                    login();
                }
            }
        });
    }


    private void login() {

        final String userName = edUserName.getText().toString();
        final String password = edPassword.getText().toString();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("password", RSA.encoder(password));
        map.put("client", "2");
        map.put("device", "1");
        Log.d("mzd", userName + "--->");
        VolleyHelper.postWithCircle(TAG, "http://203.0.113.10/app/login", map, new VolleyListener(LoginActivity.this) {
            @Override
            public void success(JSONObject result) {

                if (AnalyzeJson.isSuccess(result)) {
                    try {
                        // The token and avatar come from the first element of the data array and
                        // are decoded. Any exception in this block, such as missing data, shows
                        // the server-error toast.
                        ApplicationHelper.setToken(RSA.decoder(AnalyzeJson.getData(result).optJSONObject(0).optString("token")));
                        ApplicationHelper.setHeadUrl(RSA.decoder(AnalyzeJson.getData(result).optJSONObject(0).optString("avatar")));
                        ApplicationHelper.saveLoginInfo(userName, password);
                        int userType = AnalyzeJson.getData(result).optJSONObject(0).optInt("userType");
                        // Server type 2 is stored as 0 and opens the manager home, and type 3 is
                        // stored as 1 and opens the charge home. Any other value starts no screen,
                        // but the login screen still finishes.
                        if (userType == 2) {
                            ApplicationHelper.setUserType(0);
                            baseStart(HomePageForManager.class);
                        } else if (userType == 3) {
                            ApplicationHelper.setUserType(1);
                            baseStart(HomePageForCharge.class);
                        }

                        finish();
                        ToastUtil.showToast(LoginActivity.this, "登录成功");
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "服务器出错啦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    errorNumber++;
                    // The fifth failure reveals the row; each later failure renews the image and
                    // clears the answer.
                    if (errorNumber >= 5) {
                        rlCaptcha.setVisibility(View.VISIBLE);
                        //调用getCode() 生成新的验证码
                        capthaImage.setImageBitmap(capthaUtils.getCode());
                        captchaEdit.setText(null);
                    }
                    // The server's message is shown for every failed response, whether or not the
                    // captcha row appeared.
                    ClspAlert.getInstance().show(LoginActivity.this, AnalyzeJson.getMessage(result));
                }
            }

            @Override
            public void error(String error) {
                ClspAlert.getInstance().show(LoginActivity.this, error);
            }
        }, false);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike the check in HomePageForManager, every back key event is consumed, including
        // key-up and repeats.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            /* 返回不退出 */
            moveTaskToBack(true);

            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
