/*
 * Signs a user in on a login screen in one of three ways: phone number and password, QQ OAuth, or
 * Sina Weibo SSO. The click listener starts each path. The password path hashes the password and
 * runs loginTask. The QQ and Sina SDK listeners post their results to mHandler, which saves token
 * data in the activity fields type, openid, access_token and num, then fetches the profile
 * (setQQInfo or SinaInfoTask) before ThirdLoginTask binds the account on the server. Each
 * successful login stores the user, marks the app as logged in, and runs afterLoginTask, which
 * reports the device and closes the screen.
 */
package com.belrero.gst;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.AccessTokenKeeper;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.LoginUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ThirdLoginActivity extends BaseActivity {
    private Tencent mTencent;
    private QQAuth mQQAuth;
    /**
     * Set in SinaListener.onComplete just before the message is posted, and read by mHandler's
     * SinaLogin case, so it always holds the most recent Weibo result.
     */
    Oauth2AccessToken accessToken;
    private WeiboAuth mSinaWeibo;
    SsoHandler mSsoHandler;

    Button btnLogin, btnQQLogin, btnSinaLogin, btnReg;
    EditText etUcode, etPassword;
    TextView tvForget;
    CheckBox cbRead;
    /**
     * type, openid, access_token and num are written by mHandler and read later by the background
     * tasks; num always has the form "openid,access_token". userid stays "0" as set in init and is
     * sent to the binding call and saved as is.
     */
    String userid, ucode, password, type, num, openid, access_token, qq_figue;
    SharedPreferences preference, thirdPreference;
    String qqName = "";
    UserInfo mInfo;
    UserMDL user = null;
    UsersAPI mUsersAPI = null;

    /**
     * Codes used as Message.what. Each SDK listener is built with one of them and sends it back as
     * the message code; mHandler's switch acts only on SinaLogin, QQLogin and SetQQInfo.
     */
    public static final int Login = 0;
    public static final int GetMes = 1;
    public static final int QQBang = 2;
    public static final int SetQQInfo = 3;
    public static final int SinaLogin = 10;
    public static final int QQLogin = 11;
    public static final int SinaBang = 12;
    public static final int SinaInfo = 13;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_third_login);
        init();
    }

    private void init() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnQQLogin = (Button) findViewById(R.id.btnQQLogin);
        btnSinaLogin = (Button) findViewById(R.id.btnSinaLogin);
        btnReg = (Button) findViewById(R.id.btnReg);
        etUcode = (EditText) findViewById(R.id.etUcode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvForget = (TextView) findViewById(R.id.tvForget);
        cbRead = (CheckBox) findViewById(R.id.cbRead);
        setTitle("用户登录");
        // Every third-party binding request sends this "0" as the user id.
        userid = "0";
        // 创建腾讯认证
        mTencent = Tencent.createInstance(GlobalData.QQAPP_KEY,
                getApplicationContext());
        // Both objects use the same app key. Tencent shows the login dialog, while QQAuth holds
        // the token and openid that setQQInfo needs to query the profile.
        mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY,
                getApplicationContext());
        // 创建新浪认证
        mSinaWeibo = new WeiboAuth(this, GlobalData.SinaAPP_KEY,
                GlobalData.RedirectUrl,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SSO result comes back through onActivityResult, which must pass it to
        // mSsoHandler.authorizeCallBack or SinaListener is never called.
        mSsoHandler = new SsoHandler(ThirdLoginActivity.this, mSinaWeibo);
        // 设置监听器
        btnLogin.setOnClickListener(clickListener);
        btnQQLogin.setOnClickListener(clickListener);
        btnSinaLogin.setOnClickListener(clickListener);
        btnReg.setOnClickListener(clickListener);
        tvForget.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The action is chosen by the clicked view's id; a view with an unmatched id does
            // nothing.
            if (v.getId() == R.id.btnSinaLogin) {
                SinaLogin();
            } else if (v.getId() == R.id.btnQQLogin) {
                QQLogin();
            } else if (v.getId() == R.id.btnLogin) {
                // The checks run in order: empty account, account that LoginUtil does not accept
                // as a mobile number, empty password. The first failure shows a toast and stops
                // the login.
                ucode = etUcode.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(ucode)) {
                    showShortToast("请输入账号");
                } else if (!LoginUtil.isMobileNO(ucode)) {
                    showShortToast("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(password)) {
                    showShortToast("请输入密码");
                } else {
                    try {
                        // From here on, password holds the SHA-1 hash. The server receives it, and
                        // loginTask later stores it on the user and in preferences.
                        password = SecurityUtil.EncoderBySHA1(password);
                        new loginTask()
                                .execute(new String[]{ucode, password});
                    } catch (Exception e) {
                    }
                }
            } else if (v.getId() == R.id.tvForget) {
                openActivity(ForgetPwdActivity.class);
            } else if (v.getId() == R.id.btnReg) {
                openActivity(RegisterActivity.class);
                // Registration closes this screen, while the forgot-password screen opens on top
                // of it and leaves it on the back stack.
                finish();
            }

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * QQ登录
     */
    private void QQLogin() {
        // Requests the "all" scope. The listener carries QQLogin, so the login response JSON
        // reaches mHandler's QQLogin case.
        mTencent.login(ThirdLoginActivity.this, "all", new QQUIListener(
                QQLogin));
    }

    /**
     * QQ获取用户信息
     */
    private void setQQInfo() {

        // Reads back the token that mHandler's QQLogin case saved with keepAccessToken. The stored
        // expiry is multiplied by 1000 and added to the current time; for example, a value of
        // 7776000 gives now plus 7,776,000,000 ms, which is passed as a string.
        Oauth2AccessToken qqToken = AccessTokenKeeper.readAccessToken(this);
        long exp = System.currentTimeMillis() + qqToken.getExpiresTime() * 1000L;
        // 设置accestoken
        mQQAuth.setAccessToken(qqToken.getToken(),
                String.valueOf(exp));
        // 设置openid
        mQQAuth.setOpenId(this, openid);
        // The profile is requested only when the QQAuth session is valid. Otherwise no SetQQInfo
        // message is posted and the QQ login stops with no message to the user.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {

                    // Posting the profile JSON to mHandler moves the next step, starting
                    // ThirdLoginTask, onto the main thread. Errors and cancels here are ignored.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = SetQQInfo;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * Forwards a successful QQ response to mHandler under the action code it was built with, and
     * shows a toast on cancel or error.
     */
    private class QQUIListener implements IUiListener {
        int currAction = -1;

        public QQUIListener(int action) {
            currAction = action;
        }

        public void onCancel() {
            DialogHelper.showTost(ThirdLoginActivity.this, "取消操作!");
        }

        public void onComplete(Object response) {
            Message msg = mHandler.obtainMessage();
            msg.what = currAction;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }

        public void onError(UiError error) {
            DialogHelper.showTost(ThirdLoginActivity.this, "操作失败："
                    + error.errorMessage);
        }
    }

    /**
     * 新浪登陆
     */
    private void SinaLogin() {
        mSsoHandler.authorize(new SinaListener(SinaLogin));
    }

    /**
     * 新浪获取用户信息
     */
    private void SinaInfo(String num) {
        // num is "uid,token", so sinas[0] is the uid and sinas[1] is the token. The task expects
        // them in the order source, token, uid; for "123,abc" it runs with (source, "abc", "123").
        // If either part is empty, nothing happens.
        String[] sinas = num.split("\\,");
        if (!"".equals(sinas[0]) && !"".equals(sinas[1])) {
            new SinaInfoTask().execute(new String[]{"YOUR_SINA_APP_KEY",
                    sinas[1], sinas[0]});
        }
    }

    class SinaListener implements WeiboAuthListener {
        int currAction = -1;

        public SinaListener(int action) {
            currAction = action;
        }

        @Override
        public void onCancel() {
            DialogHelper.showTost(ThirdLoginActivity.this, "取消操作");
        }

        @Override
        public void onComplete(Bundle values) {
            // The token is parsed into the field before the message is sent, because the handler
            // checks accessToken.isSessionValid() and saves it.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            String uid = values.getString("uid");
            Message msg = mHandler.obtainMessage();
            msg.obj = uid;
            msg.what = currAction;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DialogHelper.showTost(ThirdLoginActivity.this,
                    "操作出错： " + e.getMessage());
        }

    }

    /**
     * Fetches the Weibo profile off the main thread, then starts the server binding with the
     * profile's "name" as the username.
     */
    private class SinaInfoTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(ThirdLoginActivity.this, "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            DialogHelper.closeProgressDialog();
            // When the result is null, only the progress dialog is closed and the login ends.
            // Otherwise the binding uses the type and num set in mHandler's SinaLogin case.
            if (result != null) {
                String username;
                username = JsonUtil.GetString(result, "name");
                thirdLogin = new ThirdLoginTask(type);
                thirdLogin.execute(new String[]{userid, type, num, username});
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String source = params[0];
            String access_token = params[1];
            String uid = params[2];
            JSONObject result = new CommonWS().GetSinaInfo(source, access_token,
                    uid);
            return result;
        }
    }

    ThirdLoginTask thirdLogin;
    /**
     * The Handler is created while the activity is built on the main thread, so handleMessage runs
     * there and can start AsyncTasks and update views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SinaLogin: {
                    String uid = msg.obj.toString();
                    // The token and uid are saved and the profile is fetched only for a valid
                    // session; an invalid one ends the Sina login with no message.
                    if (accessToken.isSessionValid()) {
                        AccessTokenKeeper.keepSinaAccessToken(
                                ThirdLoginActivity.this, accessToken);
                        AccessTokenKeeper.keepUid(ThirdLoginActivity.this, uid);
                        type = UserMDL.UserType_SINA;
                        openid = uid;
                        access_token = accessToken.getToken();
                        // For example, uid 123 and token abc give num "123,abc", which SinaInfo
                        // splits again.
                        num = openid + "," + access_token;
                        /**
                         * 新浪获取用户信息
                         */
                        SinaInfo(num);
                    }
                    break;
                }
                case QQLogin: {
                    JSONObject jo = (JSONObject) msg.obj;
                    // The response counts as a success when "msg" equals "sucess" or when
                    // "access_token" is not blank after trimming.
                    if (JsonUtil.GetString(jo, "msg").equals("sucess")
                            || !"".equals(JsonUtil.GetString(jo, "access_token").trim())) {
                        type = UserMDL.UserType_QQ;
                        openid = JsonUtil.GetString(jo, "openid");
                        access_token = JsonUtil.GetString(jo, "access_token");
                        String exp = JsonUtil.GetString(jo, "expires_in");
                        Oauth2AccessToken qqToken = new Oauth2AccessToken();
                        // The raw expires_in string is stored in the token and saved, and
                        // setQQInfo reads it back through AccessTokenKeeper.
                        qqToken.setExpiresIn(exp);
                        qqToken.setToken(access_token);
                        AccessTokenKeeper.keepAccessToken(
                                ThirdLoginActivity.this, qqToken);
                        num = openid + "," + access_token;
                        /**
                         * QQ获取用户信息
                         */
                        setQQInfo();
                    }
                    break;
                }
                case SetQQInfo: {
                    JSONObject jo = (JSONObject) msg.obj;
                    String username = JsonUtil.GetString(jo, "nickname");
                    // The avatar URL is kept in a field so that ThirdLoginTask can download it and
                    // upload it with the binding.
                    qq_figue = JsonUtil.GetString(jo, "figureurl_qq_2");
                    thirdLogin = new ThirdLoginTask(type);
                    thirdLogin.execute(new String[]{userid, type, num, username});
                    break;
                }
            }
        }
    };

    /**
     * Binds a QQ or Sina account on the server. It keeps its own copy of the type because the
     * activity field can change while it runs.
     */
    private class ThirdLoginTask extends AsyncTask<String, String, JSONObject> {
        String type;

        public ThirdLoginTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(ThirdLoginActivity.this, "");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            DialogHelper.closeProgressDialog();
            // A success status turns the JSON into a UserMDL. A null result shows a network error
            // toast, and any other result shows the server's "msg".
            if (JsonUtil.GetJsonStatu(result)) {
                UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result,
                        new TypeToken<UserMDL>() {
                        }.getType());
                newUser.setType(type);
                setUserLoginer(newUser);
                getCurrApplication().setLogin(true);
                // The third-party credentials are kept only when the checkbox is ticked, so they
                // can be restored later from GlobalData.Third_FileName.
                if (cbRead.isChecked()) {
                    thirdPreference = getSharedPreferences(
                            GlobalData.Third_FileName, 0);
                    SharedPreferences.Editor editor = thirdPreference.edit();
                    editor.putString("openid", openid);
                    editor.putString("access_token", access_token);
                    editor.putString("userid", userid);
                    editor.putString("type", type);
                    editor.commit();
                }
                // 登录成功 清空保存的账号密码
                preference = getSharedPreferences(GlobalData.FileName, 0);
                SharedPreferences.Editor clearEditor = preference.edit();
                clearEditor.clear();
                clearEditor.commit();

                // 获取设备绑定
                new afterLoginTask().execute(new String[]{""});

            } else if (result == null) {
                showShortToast("登录失败，请检查网络后重试");
            } else {
                showShortToast(JsonUtil.GetString(result, "msg"));
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String userid = params[0];
            String type = params[1];
            // Writes the activity field num again with the value it was given, which is the same
            // string the handler built.
            num = params[2];
            String username = params[3];
            // Device details come from the application object here, while afterLoginTask reads
            // them from SystemUtil and Build.
            String deviceid = getCurrApplication().imei;
            String devicename = getCurrApplication().devicemodel;
            String version = getCurrApplication().deviceversion;
            String file = "";
            // Only QQ logins upload an avatar. The image is Base64-encoded with NO_WRAP into one
            // line, and file stays an empty string for Sina or when the download returns null.
            if (type.equalsIgnoreCase(UserMDL.UserType_QQ)) {
                Bitmap bitmap = getbitmap(qq_figue);
                if (bitmap != null) {
                    byte[] ba = ImageUtil.Bitmap2Bytes(bitmap);
                    file = Base64.encodeToString(ba,
                            Base64.NO_WRAP);
                }
            }

            return new UserWS().Binding(userid, username, type, num, file,
                    deviceid, devicename, version);

        }

    }

    /**
     * Runs the phone and password login. The params are the account and its SHA-1 hash, in that
     * order.
     */
    private class loginTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            showIOSProgressDialog("正在登录");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            closeIOSProgressDialog();
            // A null result comes either from an exception caught in doInBackground or from the
            // web service returning null.
            if (result == null) {
                showShortToast("登录失败，请检查网络后重试");
            } else if (JsonUtil.GetJsonStatu(result)) {
                DialogHelper.showTost(ThirdLoginActivity.this, "登录成功");
                UserMDL user = (UserMDL) JsonTransfer.fromJson(result,
                        new TypeToken<UserMDL>() {
                        }.getType());
                // The hashed password is stored on the user, and the account type is fixed to the
                // app's own type.
                user.setPassword(password);
                user.setType(UserMDL.UserType_GST);
                setUserLoginer(user);
                getCurrApplication().setLogin(true);
                if (cbRead.isChecked()) {
                    // The account and hashed password are saved in GlobalData.FileName, the same
                    // file a later third-party login clears.
                    SharedPreferences preference = getSharedPreferences(GlobalData.FileName, 0);
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("email", ucode);
                    editor.putString("password", password);
                    editor.commit();
                }
                new afterLoginTask().execute(new String[]{""});
                // 获取设备绑定
            } else {
                showShortToast(JsonUtil.GetString(result, "msg"));
            }
            super.onPostExecute(result);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jobj = null;
            try {
                String ucode = params[0];
                String password = params[1];
                jobj = new UserWS().login(ucode, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jobj;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the Weibo SSO handler, which then calls SinaListener.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the user id of the user just saved by setUserLoginer, so it must start only after that
     * call. It closes the activity once it finishes, whatever the device update returns.
     */
    class afterLoginTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            String deviceid = SystemUtil.getDeviceId(ThirdLoginActivity.this);
            String devicename = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            String userid = getCurrApplication().getUserLoginer(ThirdLoginActivity.this).getUserid();
            return new UserWS().updateDevice(deviceid, userid, devicename,
                    version);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The activity closes even when the device update fails or returns null.
            ThirdLoginActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Blocks while it downloads the image, so it is called only from doInBackground. An
     * IOException makes it return null, and decodeStream may also return null for data it cannot
     * decode.
     */
    public static Bitmap getbitmap(String strurl) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(strurl);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
