/*
 * Runs the landscape login screen, a registration form in the same layout, and a guest "try game"
 * path, all of which end by starting PhoneMajiongActivity. onCreate restores unfinished
 * registration values from the "uInfo2" store, checks connectivity, scales every view from
 * 1280x720 design sizes, and starts a background version check whose outcome drives loginState.
 * Worker threads for the version check, the name and nickname checks and the nickname fetch report
 * back by posting numbered Messages to the single Handler built in onCreate, which updates widgets
 * on the main thread. Saved accounts come from the "uInfo" store as name-to-stored-password
 * entries and feed the account picker, whose select and delete callbacks land here.
 */
package com.ralroto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.UsernameListAdapter;
import com.bean.Record;
import com.data.InfoControl;
import com.aldenia.checkcode.CheckCodeDialog;
import com.aldenia.checkcode.logic.NewRegister;
import com.aldenia.checkcode.logic.ShowProgress;
import com.aldenia.trygame.RC4;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.GetVersionInfo;
import com.tools.MD5;
import com.tools.PhoneInfo;
import com.tools.Tool;
import com.tools.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements NewRegister.OnRegisterListener, View.OnClickListener, UpdateManager.UpdateListener, UsernameListAdapter.OnNameListener {
    /**
     * Static handle to the most recent instance, assigned at the start of onCreate so other
     * classes can reach or finish this screen.
     */
    public static Activity _instance = null;
    /**
     * Built only when more than one saved account exists; showDialog does nothing while it is
     * null, and onStop drops it so onRestart rebuilds it from fresh data.
     */
    private UsernameListAdapter adapter;
    /**
     * Kept so selectName and the delete handling can dismiss the picker; it is set back to null
     * after each dismissal.
     */
    private AlertDialog nameDialog;
    private RelativeLayout buttonKuang;
    private ImageView check1;
    private ImageView check2;
    private ImageView check3;
    /**
     * Written by the nickname-fetch worker thread and read only when the Handler processes message
     * 200, so the thread stores it before posting.
     */
    private String fetchedNickname;
    private Handler handler;
    /**
     * Backs the saved-account data read through the "uInfo" store name; created lazily in
     * getLocalInfo and cleared in onStop.
     */
    private InfoControl infoControl;
    /**
     * Backs the registration values kept under the "uInfo2" store name, separate from the
     * saved-account store so clearing one never touches the other.
     */
    private InfoControl infoControl2;
    /**
     * Name to preselect; read from the "lastname" key and replaced by the first listed account
     * when missing or no longer present.
     */
    private String lastName;
    private RelativeLayout layout_login;
    private RelativeLayout layout_register;
    private RelativeLayout loginKuang;
    private RelativeLayout loginPart;
    private TextView login_auto;
    private TextView login_auto_txt;
    private ImageView login_bg1;
    private EditText login_edit_pwd;
    private EditText login_edit_username;
    private ImageButton login_imgButton_accountManager;
    private ImageButton login_imgButton_login1;
    private ImageButton login_imgButton_register1;
    private ImageButton login_imgButton_tryGame;
    private ImageView login_img_pwd;
    private ImageView login_img_savepwd;
    private ImageView login_img_username;
    private TextView login_savepwd;
    /**
     * Minimum client version from the version reply; closeLogin compares it with 4.3 to decide
     * whether the app must close.
     */
    private String low_version;
    private UpdateManager mUpdateManager;
    /**
     * Account names shown in the picker, built from the keys of uInfo after the "lastname" key is
     * removed.
     */
    private List<String> nameList;
    private ImageView register_bg;
    private EditText register_edit_nickname;
    private EditText register_edit_pwd;
    private EditText register_edit_username;
    private ImageButton register_imgButton_back;
    private ImageButton register_imgButton_register;
    private ImageView register_mima;
    private ImageView register_nickname;
    private ImageView register_zk;
    /**
     * Newest version reported by the server; passed to UpdateManager when an update is offered.
     */
    private String server_version;
    private ImageButton shaizi;
    private ProgressDialog tip;
    /**
     * Snapshot of the "uInfo" store: each key is an account name, each value the stored password
     * string, empty when the password was not remembered.
     */
    private Map<String, ?> uInfo;
    /**
     * Snapshot of the "uInfo2" store; keys are removed from it by message 202 so it matches the
     * cleared store.
     */
    private Map<String, ?> uInfo2;
    private TextView version;
    /**
     * True when the remembered-password box is ticked; it is sent to the game as the "rember"
     * extra.
     */
    private boolean savepwd_flags = false;
    private boolean autologin_flags = true;
    // 1 checking for update, 2 idle, 3 downloading, 4 update offered, 5 download finished
    private byte loginState = 2;
    /**
     * Used both as a scratch variable for an account name and as the stored password of the chosen
     * account; the login click sends it in place of the typed text whenever the password box shows
     * eight asterisks.
     */
    private String restore_pwd = "aaaa";
    /**
     * Set by the try-game worker thread at its start and cleared on each of its exit paths; the
     * try-game click only starts a new request while it is false.
     */
    private boolean requestBusy = false;
    /**
     * Guard so initLoginControls and the layout scaling run once; onCreate clears it, and the
     * later checks in the cancel button and message 202 find it already false.
     */
    private boolean first_initLogin = true;
    /**
     * Guard so the registration views are bound and scaled only on the first visit to the form.
     */
    private boolean first_initRegister = true;
    /**
     * Set after a successful try-game request so later taps reuse tryName and tryPwd via
     * startTryGame without asking the server again.
     */
    private boolean isRegisterOK = false;
    private String tryName = "";
    private String tryPwd = "";
    /**
     * Credentials from OnRegisterOK; message 202 copies them into the login fields after the form
     * closes.
     */
    private String registeredName = "";
    private String registeredPwd = "";
    /**
     * Registration form values; restored from "uInfo2" in onCreate, prefilled into the form in
     * initRegisterControls, and refreshed from the fields when the form is submitted.
     */
    String register_name = "";
    String nickname = "";
    String register_pwd = "";
    /**
     * Results of the server availability checks for nickname and user name; both must be true
     * before the values are saved and the check-code screen opens.
     */
    private boolean nickOk = false;
    private boolean unameOk = false;

    /**
     * Order matters here: the stored registration values and the window features come before
     * setContentView, and the Handler must exist before the version thread can post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        // The registration store is read before any UI exists so the form can later be prefilled
        // with what was entered last time.
        if (this.infoControl2 == null) {
            this.infoControl2 = new InfoControl(this);
        }
        // Each key is copied only when present, so a missing key leaves the field as the empty
        // string it was initialised with.
        this.uInfo2 = this.infoControl2.getAll("uInfo2");
        if (this.uInfo2.containsKey("register_name")) {
            this.register_name = this.infoControl2.getValue("register_name", "uInfo2");
        }
        if (this.uInfo2.containsKey("nickname")) {
            this.nickname = this.infoControl2.getValue("nickname", "uInfo2");
        }
        if (this.uInfo2.containsKey("register_pwd")) {
            this.register_pwd = this.infoControl2.getValue("register_pwd", "uInfo2");
        }
        // Values reach the store only when both server checks had passed, so finding all three
        // non-empty lets the flags start as true without checking again.
        if (!this.register_name.equals("") && !this.nickname.equals("") && !this.register_pwd.equals("")) {
            this.nickOk = true;
            this.unameOk = true;
        }
        Debugs.debug("infoControl2  = " + this.infoControl2 + "register_name  =  " + this.register_name + "nickname = " + this.nickname);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(true);
        PhoneInfo.init(this);
        // Window features must be requested before setContentView, which is why the title and
        // fullscreen settings precede inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // With no connection the method returns after showing the dialog, so no layout is set, no
        // Handler is created and no version check runs; the dialog either opens wireless settings
        // or finishes the activity.
        if (!Tool.isconnect(this)) {
            new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.ComeToWebSetting();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            }).show();
            return;
        }
        // Sets ConstVar.xZoom and yZoom, which toEveryloginScreen multiplies into every margin and
        // size, so it has to run before the login controls are scaled.
        initPm();
        this.layout_login = (RelativeLayout) getLayoutInflater().inflate(R.layout.login, null);
        setContentView(this.layout_login);
        // initLoginControls binds the views and loads saved accounts; toEveryloginScreen then
        // resizes those bound views, so the two must run in this order.
        if (this.first_initLogin) {
            this.first_initLogin = false;
            initLoginControls();
            toEveryloginScreen();
        }
        // Created on the main thread, so every message below is handled there; an exception in any
        // case is caught and logged instead of crashing the screen.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Message 1 carries the download URL from checkUpdate; only the first one
                        // builds an UpdateManager, so a repeated message cannot stack a second
                        // update prompt.
                        case 1:
                            if (LoginActivity.this.mUpdateManager == null) {
                                LoginActivity.this.mUpdateManager = new UpdateManager(LoginActivity.this, (String) msg.obj, LoginActivity.this.server_version);
                                LoginActivity.this.mUpdateManager.setListener(LoginActivity.this);
                                // State 4 means an update is on offer; the login and try-game
                                // buttons then reopen the notice instead of proceeding, until the
                                // listener callbacks move the state on.
                                LoginActivity.this.loginState = 4;
                                LoginActivity.this.mUpdateManager.checkUpdateInfo();
                                return;
                            }
                            return;
                        // Message 2 is posted when the version request returns nothing.
                        case 2:
                            Tool.makeToast(LoginActivity.this, "检测更新失败!", Toast.LENGTH_SHORT, true);
                            return;
                        // Message 3 carries registration form feedback, with arg1 selecting the
                        // reaction: field-specific codes clear and refocus the faulty field, 5
                        // shows a progress dialog, and 10 means the form passed local validation.
                        case 3:
                            switch (msg.arg1) {
                                // arg1 1 clears the registration password and hides its check mark
                                // before refocusing it.
                                case 1:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    LoginActivity.this.register_edit_pwd.setText("");
                                    LoginActivity.this.check3.setVisibility(View.INVISIBLE);
                                    LoginActivity.this.register_edit_pwd.requestFocus();
                                    return;
                                // arg1 2 is posted by the confirm button when the user name is
                                // empty.
                                case 2:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    LoginActivity.this.register_edit_username.setText("");
                                    LoginActivity.this.register_edit_username.requestFocus();
                                    return;
                                // arg1 3 is posted when the trimmed password is shorter than 6
                                // characters.
                                case 3:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    LoginActivity.this.register_edit_pwd.setText("");
                                    LoginActivity.this.register_edit_pwd.requestFocus();
                                    return;
                                // arg1 4 is posted when the nickname is empty.
                                case 4:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    LoginActivity.this.register_edit_nickname.setText("");
                                    LoginActivity.this.register_edit_nickname.requestFocus();
                                    return;
                                case 5:
                                    LoginActivity.this.ShowProgressDialog("正在注册,请稍候...");
                                    return;
                                case 6:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    return;
                                // arg1 7 comes from OnCodeResult when the verification code
                                // request failed; the other toast-only codes simply show the text
                                // in msg.obj.
                                case 7:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    return;
                                case 8:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    return;
                                case 9:
                                    Tool.makeToast(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, true);
                                    return;
                                // arg1 10 is posted by the confirm button once
                                // isUsernamePwdNicknameOk returns 0.
                                case 10:
                                    // The first confirm tap only moves focus to the password
                                    // field, so the field being left runs its focus-loss
                                    // validator; the registration request is sent on a later tap
                                    // made while the password field already has focus.
                                    if (!LoginActivity.this.register_edit_pwd.hasFocus()) {
                                        LoginActivity.this.register_edit_pwd.requestFocus();
                                        return;
                                    }
                                    LoginActivity.this.register_name = LoginActivity.this.register_edit_username.getText().toString();
                                    Debugs.debug("在case 10 中 ---2");
                                    LoginActivity.this.nickname = LoginActivity.this.register_edit_nickname.getText().toString();
                                    Debugs.debug("在case 10 中 ---3");
                                    LoginActivity.this.register_pwd = LoginActivity.this.register_edit_pwd.getText().toString();
                                    Debugs.debug("在case 10 中 ---4");
                                    // Values are saved to the store only after both server checks
                                    // passed, which lets onCreate restore them together with both
                                    // flags set to true.
                                    if (LoginActivity.this.nickOk && LoginActivity.this.unameOk) {
                                        LoginActivity.this.infoControl2.setContent("register_name", LoginActivity.this.register_name, "uInfo2");
                                        LoginActivity.this.infoControl2.setContent("nickname", LoginActivity.this.nickname, "uInfo2");
                                        LoginActivity.this.infoControl2.setContent("register_pwd", LoginActivity.this.register_pwd, "uInfo2");
                                    }
                                    // The listener is attached right before doRegister so the
                                    // result callbacks below reach this instance; the request is
                                    // sent whether or not the availability flags are true.
                                    NewRegister.getInstance(LoginActivity.this).setOnRegisterListener(LoginActivity.this);
                                    NewRegister.getInstance(LoginActivity.this).doRegister(LoginActivity.this.register_name, LoginActivity.this.nickname, LoginActivity.this.register_pwd, ConstVar.GAMECAPTION, new StringBuilder(String.valueOf(ConstVar.spid)).toString(), new StringBuilder(String.valueOf(ConstVar.actid)).toString());
                                    Debugs.debug("点击了确定按钮  这时候传到checkcodedialog 中register_name =   " + LoginActivity.this.register_name + "nickname = " + LoginActivity.this.nickname + "nickOk = " + LoginActivity.this.nickOk + "unameOk = " + LoginActivity.this.unameOk);
                                    // The check-code screen opens only when both availability
                                    // checks passed; otherwise the registration request is still
                                    // sent but the user stays on the form.
                                    if (LoginActivity.this.nickOk && LoginActivity.this.unameOk) {
                                        Intent intent = new Intent();
                                        intent.setClass(LoginActivity.this, CheckCodeDialog.class);
                                        LoginActivity.this.startActivity(intent);
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        // Message 5 reports a failed try-game request after the retries and the
                        // one-second pause in the worker thread.
                        case 5:
                            Tool.makeToast(LoginActivity.this, "进入游戏失败,请重新试玩游戏", Toast.LENGTH_SHORT, true);
                            return;
                        // Message 10 is the nickname availability reply: arg1 1 means free, 2
                        // means taken, and 0, left when the request threw, changes nothing.
                        case 10:
                            if (1 == msg.arg1) {
                                LoginActivity.this.check2.setImageResource(R.drawable.valid);
                                LoginActivity.this.check2.setVisibility(View.VISIBLE);
                                return;
                            } else if (2 == msg.arg1) {
                                Tool.makeToast(LoginActivity.this, "用户昵称已经被人使用了,请换个昵称试试", Toast.LENGTH_SHORT, false);
                                LoginActivity.this.check2.setImageResource(R.drawable.invalid);
                                LoginActivity.this.check2.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                return;
                            }
                        // Message 11 is the same reply for the user name and drives check1 instead
                        // of check2.
                        case 11:
                            if (1 == msg.arg1) {
                                LoginActivity.this.check1.setImageResource(R.drawable.valid);
                                LoginActivity.this.check1.setVisibility(View.VISIBLE);
                                return;
                            } else if (2 == msg.arg1) {
                                Tool.makeToast(LoginActivity.this, "该用户名已经被人使用了,请换个试试", Toast.LENGTH_SHORT, false);
                                LoginActivity.this.check1.setImageResource(R.drawable.invalid);
                                LoginActivity.this.check1.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                return;
                            }
                        // Message 100 follows deleteName with the picker position in obj. When the
                        // deleted name is the one in the name field, a neighbour takes its place:
                        // deleting position 2 of [a, b, c] selects b, deleting position 0 selects
                        // b as well, and deleting the only entry clears both fields and shows the
                        // empty login panel.
                        case 100:
                            int pos = ((Integer) msg.obj).intValue();
                            Debugs.debug("name = " + LoginActivity.this.nameList.get(pos) + "  name1 = " + LoginActivity.this.login_edit_username.getText());
                            if (LoginActivity.this.nameList.get(pos).compareTo(LoginActivity.this.login_edit_username.getText().toString()) == 0) {
                                if (LoginActivity.this.nameList.size() > 1) {
                                    if (pos > 0) {
                                        LoginActivity.this.restore_pwd = LoginActivity.this.nameList.get(pos - 1);
                                    } else {
                                        LoginActivity.this.restore_pwd = LoginActivity.this.nameList.get(1);
                                    }
                                    LoginActivity.this.login_edit_username.setText(LoginActivity.this.restore_pwd);
                                    // The stored value decides whether the password field shows
                                    // the eight-asterisk marker that the login click later swaps
                                    // for the stored hash.
                                    if (LoginActivity.this.uInfo.containsKey(LoginActivity.this.restore_pwd)) {
                                        LoginActivity.this.restore_pwd = (String) LoginActivity.this.uInfo.get(LoginActivity.this.restore_pwd);
                                        if (LoginActivity.this.restore_pwd.trim().compareTo("") == 0) {
                                            LoginActivity.this.login_edit_pwd.setText("");
                                            LoginActivity.this.login_savepwd.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.gzk));
                                            LoginActivity.this.savepwd_flags = false;
                                        } else {
                                            LoginActivity.this.login_edit_pwd.setText("********");
                                            LoginActivity.this.login_savepwd.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.g));
                                            LoginActivity.this.savepwd_flags = true;
                                        }
                                    } else {
                                        LoginActivity.this.login_edit_pwd.setText("");
                                        LoginActivity.this.login_savepwd.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.gzk));
                                        LoginActivity.this.savepwd_flags = false;
                                    }
                                } else {
                                    LoginActivity.this.login_edit_username.setText("");
                                    LoginActivity.this.login_edit_pwd.setText("");
                                    LoginActivity.this.loginKuang.setVisibility(View.VISIBLE);
                                    LoginActivity.this.login_imgButton_accountManager.setVisibility(View.INVISIBLE);
                                    LoginActivity.this.buttonKuang.setVisibility(View.VISIBLE);
                                    LoginActivity.this.login_savepwd.setBackgroundDrawable(LoginActivity.this.getResources().getDrawable(R.drawable.gzk));
                                    LoginActivity.this.savepwd_flags = false;
                                }
                            }
                            // The entry is removed from the shared list and the adapter refreshed;
                            // the contains check always holds for a valid position, so removal
                            // happens for every in-range delete.
                            if (LoginActivity.this.nameList != null && LoginActivity.this.nameList.contains(LoginActivity.this.nameList.get(pos))) {
                                LoginActivity.this.nameList.remove(LoginActivity.this.nameList.get(pos));
                                LoginActivity.this.adapter.notifyDataSetChanged();
                            }
                            // With no names left the picker has nothing to show, so it is closed
                            // and its reference dropped.
                            if (LoginActivity.this.nameList.size() == 0) {
                                LoginActivity.this.nameDialog.dismiss();
                                LoginActivity.this.nameDialog = null;
                                return;
                            }
                            return;
                        // Message 200 means the nickname fetch succeeded; the progress dialog from
                        // getNickName is closed before the fetched nickname is put in the field.
                        case 200:
                            if (LoginActivity.this.tip != null) {
                                LoginActivity.this.tip.cancel();
                                LoginActivity.this.tip.dismiss();
                                LoginActivity.this.tip = null;
                            }
                            Tool.makeToast(LoginActivity.this, "获取昵称成功", Toast.LENGTH_SHORT, false);
                            LoginActivity.this.register_edit_nickname.setText(LoginActivity.this.fetchedNickname);
                            LoginActivity.this.register_edit_nickname.requestFocus();
                            return;
                        // Message 201 reports a failed nickname fetch and only closes the dialog
                        // and shows a toast.
                        case 201:
                            if (LoginActivity.this.tip != null) {
                                LoginActivity.this.tip.cancel();
                                LoginActivity.this.tip.dismiss();
                                LoginActivity.this.tip = null;
                            }
                            Tool.makeToast(LoginActivity.this, "获取昵称失败,请重新获取", Toast.LENGTH_SHORT, false);
                            return;
                        // Message 202 is posted by OnRegisterOK: it closes the form, wipes the
                        // saved registration values both in the store and in the uInfo2 snapshot,
                        // and fills the login fields with the new credentials.
                        case 202:
                            LoginActivity.this.loginPart.setVisibility(View.VISIBLE);
                            LoginActivity.this.layout_register.setVisibility(View.GONE);
                            LoginActivity.this.register_edit_username.setText("");
                            LoginActivity.this.register_edit_nickname.setText("");
                            LoginActivity.this.register_edit_pwd.setText("");
                            Debugs.debug("空值1？");
                            LoginActivity.this.infoControl2.deleteContent("register_name", "uInfo2");
                            LoginActivity.this.infoControl2.deleteContent("nickname", "uInfo2");
                            LoginActivity.this.infoControl2.deleteContent("register_pwd", "uInfo2");
                            Debugs.debug("空值2？");
                            Debugs.debug("registeredName = " + LoginActivity.this.registeredName);
                            // The snapshot read in onCreate would otherwise still hold the deleted
                            // keys for the rest of this instance's life.
                            if (LoginActivity.this.uInfo2.containsKey("register_name")) {
                                LoginActivity.this.uInfo2.remove("register_name");
                            }
                            if (LoginActivity.this.uInfo2.containsKey("nickname")) {
                                LoginActivity.this.uInfo2.remove("nickname");
                            }
                            if (LoginActivity.this.uInfo2.containsKey("register_pwd")) {
                                LoginActivity.this.uInfo2.remove("register_pwd");
                            }
                            Debugs.debug("空值3？");
                            LoginActivity.this.check1.setVisibility(View.INVISIBLE);
                            LoginActivity.this.check2.setVisibility(View.INVISIBLE);
                            LoginActivity.this.check3.setVisibility(View.INVISIBLE);
                            if (LoginActivity.this.first_initLogin) {
                                LoginActivity.this.first_initLogin = false;
                                LoginActivity.this.initLoginControls();
                                LoginActivity.this.toEveryloginScreen();
                            }
                            Debugs.debug("空值4？");
                            // The plain registered password goes into the field; the login click
                            // then hashes it as typed text, since it is not the eight-asterisk
                            // marker.
                            LoginActivity.this.login_edit_username.setText(LoginActivity.this.registeredName);
                            LoginActivity.this.login_edit_pwd.setText(LoginActivity.this.registeredPwd);
                            Debugs.debug("空值5？");
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    Debugs.debug("err in loginactivity inithandler " + e.toString() + " msg.what =" + msg.what + "arg = " + msg.arg1);
                }
            }
        };
        // The progress dialog is shown on the main thread before the worker starts; checkUpdate
        // closes it once the version reply is handled.
        ShowProgressDialog("正在检测更新!");
        new Thread() {
            @Override
            public void run() {
                LoginActivity.this.checkUpdate();
            }
        }.start();
    }

    /**
     * Replaces any dialog already showing, so only one progress dialog is ever held in tip;
     * failures are logged, not thrown.
     */
    private void ShowProgressDialog(String msg) {
        try {
            if (this.tip != null) {
                this.tip.cancel();
                this.tip.dismiss();
                this.tip = null;
            }
            this.tip = new ProgressDialog(this);
            this.tip.setCanceledOnTouchOutside(false);
            this.tip.setMessage(msg);
            this.tip.show();
        } catch (Exception e) {
            Debugs.debug("err in loginactivity showprogressdialog " + e.toString());
        }
    }

    /**
     * Runs on a worker thread. The reply is split on spaces as "server minimum [url]": "4.5 4.0
     * url" posts message 1 with the URL, "4.5 4.0" with no URL calls closeLogin on the main
     * thread, and "4.3 4.0" sets the idle state because 4.3 is not newer than the built-in
     * version.
     */
    private void checkUpdate() {
        try {
            this.loginState = 1;
            String versionInfo = new GetVersionInfo().getInfo();
            Debugs.debug("versionInfo = " + versionInfo);
            if (versionInfo != null) {
                String[] info = versionInfo.split(" ");
                if (info.length > 1) {
                    Debugs.debug("info[0] = " + info[0] + " info[1] = " + info[1] + "current_version = 4.3");
                    info[0] = info[0].trim();
                    info[1] = info[1].trim();
                    this.server_version = info[0];
                    this.low_version = info[1];
                    // A zero in either version field is treated as an invalid reply: the state
                    // returns to idle and the dialog closes without any prompt.
                    if (Float.compare(Float.valueOf(this.server_version).floatValue(), 0.0f) == 0 || Float.compare(Float.valueOf(this.low_version).floatValue(), 0.0f) == 0) {
                        Debugs.debug("获取更新内容不合法!");
                        this.loginState = 2;
                        if (this.tip != null) {
                            this.tip.cancel();
                            this.tip.dismiss();
                            this.tip = null;
                            return;
                        }
                        return;
                    }
                    // The built-in version 4.3 is compared with the server version as floats, so
                    // "4.10" counts as 4.1 and is lower than 4.3.
                    if (info[0] == null || Float.compare(Float.valueOf("4.3"), Float.valueOf(this.server_version)) < 0) {
                        if (info.length > 2) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = info[2];
                            this.handler.sendMessage(msg);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginActivity.this.closeLogin();
                                }
                            });
                        }
                    } else {
                        this.loginState = 2;
                    }
                }
            } else {
                // A null reply posts message 2 so the failure toast is shown on the main thread.
                this.handler.sendEmptyMessage(2);
                this.loginState = 2;
            }
            if (this.tip != null) {
                this.tip.cancel();
                this.tip.dismiss();
                this.tip = null;
            }
        } catch (Exception e) {
            Debugs.debug("Exception in checkUpdate err: " + e.toString());
            this.loginState = 2;
            if (this.tip != null) {
                this.tip.cancel();
                this.tip.dismiss();
                this.tip = null;
            }
        }
    }

    /**
     * Fills the login panel from the "uInfo" store. After the "lastname" key is removed every
     * remaining entry is an account name, so two or more entries build the picker list and show
     * the account button, while exactly one entry fills the fields directly.
     */
    private void getLocalInfo() {
        try {
            if (this.infoControl == null) {
                this.infoControl = new InfoControl(this);
            }
            this.uInfo = this.infoControl.getAll("uInfo");
            // The last-used name shares the store with the accounts; it is removed from the
            // snapshot so it is never listed as an account, and read separately just below.
            if (this.uInfo.containsKey("lastname")) {
                this.uInfo.remove("lastname");
            }
            this.lastName = this.infoControl.getValue("lastname", "uInfo");
            if (this.uInfo != null && !this.uInfo.isEmpty()) {
                // Any saved account reveals the login panel and hides the first-screen buttons, so
                // returning users skip the first tap.
                if (this.uInfo.size() > 0) {
                    this.loginKuang.setVisibility(View.VISIBLE);
                    this.buttonKuang.setVisibility(View.INVISIBLE);
                }
                if (this.uInfo.size() > 1) {
                    // The list is built only when absent; onStop sets it to null so a restart
                    // rebuilds it from current data rather than keeping deleted names.
                    if (this.nameList == null) {
                        this.nameList = new ArrayList<>(this.uInfo.size() - 1);
                        Iterator<?> iter = this.uInfo.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> param = (Map.Entry) iter.next();
                            this.nameList.add(param.getKey());
                        }
                    }
                    if (this.nameList != null && this.adapter == null) {
                        this.adapter = new UsernameListAdapter(this, this.nameList);
                        this.adapter.setListener(this);
                    }
                    // Falls back to the first listed name when no last name was saved or that
                    // account has since been deleted.
                    if (this.lastName == null || !this.nameList.contains(this.lastName)) {
                        this.lastName = this.nameList.get(0);
                    }
                    this.login_edit_username.setText(this.lastName);
                    if (this.uInfo.containsKey(this.lastName)) {
                        // An empty stored value means the password was not remembered, so the
                        // field stays empty and the box is unticked; otherwise the asterisk marker
                        // stands in for the stored value.
                        this.restore_pwd = (String) this.uInfo.get(this.lastName);
                        if (this.restore_pwd.trim().compareTo("") == 0) {
                            this.login_edit_pwd.setText("");
                            this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
                            this.savepwd_flags = false;
                        } else {
                            this.login_edit_pwd.setText("********");
                            this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.g));
                            this.savepwd_flags = true;
                        }
                    } else {
                        this.login_edit_pwd.setText("");
                    }
                    this.login_imgButton_accountManager.setVisibility(View.VISIBLE);
                } else {
                    // With one account the map's only entry is used, with restore_pwd holding its
                    // name first and its stored password after.
                    this.restore_pwd = this.uInfo.entrySet().iterator().next().getKey();
                    this.login_edit_username.setText(this.restore_pwd);
                    this.restore_pwd = (String) this.uInfo.get(this.restore_pwd);
                    if (this.restore_pwd.trim().compareTo("") == 0) {
                        this.login_edit_pwd.setText("");
                        this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
                        this.savepwd_flags = false;
                    } else {
                        this.login_edit_pwd.setText("********");
                        this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.g));
                        this.savepwd_flags = true;
                    }
                }
            }
        } catch (Exception e) {
            Debugs.debug("Exception in getLocalInfo  err:" + e.toString());
        }
    }

    /**
     * Binds the login views and wires the clickable ones to this activity; the account button,
     * auto-login controls and try-game button start hidden, and getLocalInfo runs last because it
     * writes into the views bound here.
     */
    private void initLoginControls() {
        this.login_bg1 = (ImageView) findViewById(R.id.login_bg1);
        this.login_img_username = (ImageView) findViewById(R.id.login_zh_image);
        this.login_img_pwd = (ImageView) findViewById(R.id.login_mima_image);
        this.login_edit_username = (EditText) findViewById(R.id.login_userName);
        this.login_edit_pwd = (EditText) findViewById(R.id.login_passWord);
        this.login_imgButton_accountManager = (ImageButton) findViewById(R.id.login_imgButton_accountManager);
        this.login_imgButton_accountManager.setOnClickListener(this);
        this.login_imgButton_accountManager.setVisibility(View.INVISIBLE);
        this.login_savepwd = (TextView) findViewById(R.id.login_savepwd);
        this.login_savepwd.setOnClickListener(this);
        this.login_img_savepwd = (ImageView) findViewById(R.id.login_savepwdpic);
        this.login_auto = (TextView) findViewById(R.id.login_auto);
        this.login_auto.setOnClickListener(this);
        this.login_auto_txt = (TextView) findViewById(R.id.login_txt_auto);
        this.login_auto_txt.setVisibility(View.INVISIBLE);
        this.login_auto.setVisibility(View.INVISIBLE);
        this.login_imgButton_tryGame = (ImageButton) findViewById(R.id.login_imgButton_tryGame);
        this.login_imgButton_tryGame.setOnClickListener(this);
        this.login_imgButton_tryGame.setVisibility(View.INVISIBLE);
        this.login_imgButton_register1 = (ImageButton) findViewById(R.id.login_imgButton_register1);
        this.login_imgButton_register1.setOnClickListener(this);
        this.login_imgButton_login1 = (ImageButton) findViewById(R.id.login_imgButton_login1);
        this.login_imgButton_login1.setOnClickListener(this);
        this.buttonKuang = (RelativeLayout) findViewById(R.id.buttonKuang);
        this.loginKuang = (RelativeLayout) findViewById(R.id.loginKuang);
        this.loginPart = (RelativeLayout) findViewById(R.id.loginPart);
        this.version = (TextView) findViewById(R.id.version);
        this.version.setText("当前版本号:4.3");
        getLocalInfo();
    }

    /**
     * Shows the saved-account picker; it needs the adapter built by getLocalInfo, so with fewer
     * than two saved accounts the button press does nothing.
     */
    public void showDialog() {
        try {
            if (this.adapter != null) {
                Debugs.debug("adapter.num = " + this.adapter.mData.size());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择用户名:");
                ListView list = new ListView(this);
                list.setAdapter(this.adapter);
                builder.setView(list);
                builder.setPositiveButton("返回上级", null);
                this.nameDialog = builder.create();
                this.nameDialog.show();
            }
        } catch (Exception e) {
            Debugs.debug("err in loginactivity showdialog " + e.toString());
        }
    }

    /**
     * Drops view references during onDestroy; any later use of these fields would throw a
     * NullPointerException.
     */
    private void releaseLoginControls() {
        this.login_bg1 = null;
        this.login_img_username = null;
        this.login_img_pwd = null;
        this.login_edit_username = null;
        this.login_edit_pwd = null;
        this.login_imgButton_accountManager = null;
        this.login_savepwd = null;
        this.login_img_savepwd = null;
        this.login_auto = null;
        this.login_auto_txt = null;
        this.login_imgButton_tryGame = null;
        this.login_imgButton_register1 = null;
        this.login_imgButton_login1 = null;
        this.buttonKuang = null;
        this.loginKuang = null;
        this.loginPart = null;
        this.version = null;
    }

    /**
     * Counterpart for the registration views, also called from onDestroy; these fields are already
     * null if the form was never opened.
     */
    private void releaseRegisterControls() {
        this.register_bg = null;
        this.register_zk = null;
        this.register_nickname = null;
        this.register_mima = null;
        this.register_edit_username = null;
        this.register_edit_nickname = null;
        this.register_edit_pwd = null;
        this.register_imgButton_register = null;
        this.register_imgButton_back = null;
        this.shaizi = null;
        this.check1 = null;
        this.check2 = null;
        this.check3 = null;
    }

    /**
     * Binds the registration views, prefills them with the restored values and installs focus-loss
     * validators. Short or empty input is rejected locally, while the name and nickname checks
     * also ask the server on a worker thread and report back through messages 11 and 10.
     */
    private void initRegisterControls() {
        this.register_bg = (ImageView) findViewById(R.id.register_bg);
        this.register_zk = (ImageView) findViewById(R.id.username);
        this.register_nickname = (ImageView) findViewById(R.id.usernickname);
        this.register_mima = (ImageView) findViewById(R.id.password);
        this.register_edit_username = (EditText) findViewById(R.id.register_edit_username);
        Debugs.debug("register_edit_username  = " + this.register_name);
        this.register_edit_username.setText(this.register_name);
        this.register_edit_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus, which happens when the user
                // moves on or when the confirm handling moves focus to the password field.
                if (!v.hasFocus()) {
                    final String name = LoginActivity.this.register_edit_username.getText().toString();
                    Debugs.debug("name = " + name + "name.length = " + name.length());
                    if (name.trim().compareTo("") == 0) {
                        LoginActivity.this.unameOk = false;
                        Tool.makeToast(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT, false);
                        LoginActivity.this.check1.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                        LoginActivity.this.check1.setVisibility(View.VISIBLE);
                    } else if (name.trim().length() < 6) {
                        Tool.makeToast(LoginActivity.this, "用户名不能少于6个字符", Toast.LENGTH_SHORT, false);
                        LoginActivity.this.unameOk = false;
                        LoginActivity.this.check1.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                        LoginActivity.this.check1.setVisibility(View.VISIBLE);
                    } else {
                        // The POST sends type "1" for a user-name check; a reply starting with '1'
                        // means available. If the request or read throws, arg1 stays 0 and message
                        // 11 changes nothing.
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 11;
                                Map<String, String> info = new HashMap<>();
                                info.put("uname", name.trim());
                                info.put("type", "1");
                                InputStream inputStreamByPost = Tool.getInputStreamByPost("http://m.mahjong-portal.example/reg/mobile_checkuser.php", info, "UTF-8");
                                try {
                                    String regstr = Tool.InputStreamToString(inputStreamByPost);
                                    Debugs.debug("reg =" + regstr);
                                    char regstate = regstr.charAt(0);
                                    if ('1' == regstate) {
                                        msg.arg1 = 1;
                                        LoginActivity.this.unameOk = true;
                                    } else {
                                        msg.arg1 = 2;
                                        LoginActivity.this.unameOk = false;
                                    }
                                } catch (Exception e) {
                                    Debugs.debug("err in checkname type = 2 " + e.toString());
                                }
                                LoginActivity.this.handler.sendMessage(msg);
                            }
                        }.start();
                    }
                }
            }
        });
        this.register_edit_nickname = (EditText) findViewById(R.id.register_edit_usernickname);
        Debugs.debug("register_edit_nickname  处  nickname = " + this.nickname);
        this.register_edit_nickname.setText(this.nickname);
        this.register_edit_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (!v.hasFocus()) {
                        final String nickname = LoginActivity.this.register_edit_nickname.getText().toString().trim();
                        if (nickname.compareTo("") == 0) {
                            LoginActivity.this.nickOk = false;
                            Tool.makeToast(LoginActivity.this, "用户昵称不能为空", Toast.LENGTH_SHORT, false);
                            LoginActivity.this.check2.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                            LoginActivity.this.check2.setVisibility(View.VISIBLE);
                        } else if (nickname.getBytes("gb2312").length < 6) {
                            Tool.makeToast(LoginActivity.this, "用户昵称不能少于6位", Toast.LENGTH_SHORT, false);
                            LoginActivity.this.nickOk = false;
                            LoginActivity.this.check2.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                            LoginActivity.this.check2.setVisibility(View.VISIBLE);
                        } else {
                            // Same check as the user name but with type "2"; its result arrives as
                            // message 10 and sets nickOk.
                            new Thread() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 10;
                                    Map<String, String> info = new HashMap<>();
                                    info.put("uname", nickname);
                                    info.put("type", "2");
                                    InputStream inputStreamByPost = Tool.getInputStreamByPost("http://m.mahjong-portal.example/reg/mobile_checkuser.php", info, "UTF-8");
                                    try {
                                        char regstate = Tool.InputStreamToString(inputStreamByPost).charAt(0);
                                        if ('1' == regstate) {
                                            msg.arg1 = 1;
                                            LoginActivity.this.nickOk = true;
                                        } else {
                                            msg.arg1 = 2;
                                            LoginActivity.this.nickOk = false;
                                        }
                                    } catch (Exception e) {
                                        Debugs.debug("err in checkname type = 2 " + e.toString());
                                    }
                                    LoginActivity.this.handler.sendMessage(msg);
                                }
                            }.start();
                        }
                    }
                } catch (Exception e2) {
                }
            }
        });
        this.register_edit_pwd = (EditText) findViewById(R.id.register_edit_password);
        this.register_edit_pwd.setText(this.register_pwd);
        this.register_edit_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password check is local only and sets no flag; the confirm button applies
                // its own rule of at least 6 trimmed characters.
                if (!v.hasFocus()) {
                    String pwd = LoginActivity.this.register_edit_pwd.getText().toString();
                    if (pwd.trim().compareTo("") == 0) {
                        Tool.makeToast(LoginActivity.this, "用户密码不能为空", Toast.LENGTH_SHORT, false);
                        LoginActivity.this.check3.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                        LoginActivity.this.check3.setVisibility(View.VISIBLE);
                    } else if (pwd.trim().length() < 6) {
                        Tool.makeToast(LoginActivity.this, "用户密码太过简单", Toast.LENGTH_SHORT, false);
                        LoginActivity.this.check3.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.invalid));
                        LoginActivity.this.check3.setVisibility(View.VISIBLE);
                    } else {
                        LoginActivity.this.check3.setImageBitmap(Tool.CreateBitmapById(LoginActivity.this.getResources(), R.drawable.valid));
                        LoginActivity.this.check3.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.register_imgButton_register = (ImageButton) findViewById(R.id.register_imgButton_ok);
        this.register_imgButton_register.setOnClickListener(this);
        this.register_imgButton_back = (ImageButton) findViewById(R.id.register_imgButton_cancel);
        this.register_imgButton_back.setOnClickListener(this);
        this.shaizi = (ImageButton) findViewById(R.id.shaizi);
        this.shaizi.setOnClickListener(this);
        this.check1 = (ImageView) findViewById(R.id.check1);
        this.check2 = (ImageView) findViewById(R.id.check2);
        this.check3 = (ImageView) findViewById(R.id.check3);
        this.check1.setVisibility(View.INVISIBLE);
        this.check2.setVisibility(View.INVISIBLE);
        this.check3.setVisibility(View.INVISIBLE);
    }

    /**
     * Dispatches every click registered in the two init methods by view id; a null view is ignored
     * and exceptions are logged with the view id.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            Debugs.debug("onClick v is null");
            return;
        }
        try {
            switch (v.getId()) {
                case R.id.shaizi:
                    getNickName();
                    return;
                // The drawable tracks the flag: g when ticked, gzk when unticked.
                case R.id.login_savepwd:
                    if (this.savepwd_flags) {
                        this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
                        this.savepwd_flags = false;
                        return;
                    }
                    this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.g));
                    this.savepwd_flags = true;
                    return;
                // This toggle uses the opposite drawables, showing gzk while autologin_flags is
                // true.
                case R.id.login_auto:
                    if (this.autologin_flags) {
                        this.login_auto.setBackgroundDrawable(getResources().getDrawable(R.drawable.g));
                        this.autologin_flags = false;
                        return;
                    }
                    this.login_auto.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
                    this.autologin_flags = true;
                    return;
                case R.id.login_imgButton_accountManager:
                    showDialog();
                    return;
                // The first tap only reveals the login panel when it is hidden; with it visible,
                // the update states 1, 3, 4 and 5 block login and show the matching toast or
                // dialog before any field is read.
                case R.id.login_imgButton_login1:
                    if (this.loginKuang.getVisibility() == View.VISIBLE) {
                        if (1 == this.loginState) {
                            Tool.makeToast(this, "正在检测更新!", Toast.LENGTH_LONG, true);
                            return;
                        } else if (3 == this.loginState) {
                            Tool.makeToast(this, "正在更新!", Toast.LENGTH_LONG, true);
                            if (this.mUpdateManager != null) {
                                this.mUpdateManager.showDownload();
                                return;
                            }
                            return;
                        } else if (4 == this.loginState) {
                            Tool.makeToast(this, "请选择是否更新!", Toast.LENGTH_LONG, true);
                            if (this.mUpdateManager != null) {
                                this.mUpdateManager.showNoticeDialog();
                                return;
                            }
                            return;
                        } else if (5 == this.loginState) {
                            Tool.makeToast(this, "请安装更新包后重新登陆安装包在sd卡whmj文件夹里面,如不能安装请先卸载本版本", Toast.LENGTH_LONG, true);
                            return;
                        } else {
                            String name = this.login_edit_username.getText().toString();
                            String pwd = this.login_edit_pwd.getText().toString();
                            Debugs.debug("name = " + name);
                            byte result = isUsernamePwdOk(name, pwd);
                            if (1 == result) {
                                Tool.makeToast(this, "用户名不能为空,请输入用户名", Toast.LENGTH_LONG, false);
                                this.login_edit_username.setText("");
                                this.login_edit_username.requestFocus();
                                return;
                            } else if (2 == result) {
                                Tool.makeToast(this, "用户密码不能为空,请输入密码", Toast.LENGTH_LONG, false);
                                this.login_edit_pwd.setText("");
                                this.login_edit_pwd.requestFocus();
                                return;
                            } else if (result == 0) {
                                // The password extra carries a one-character account-type prefix.
                                // When the field shows the asterisk marker, the stored value is
                                // used: a bare 32-character MD5 hex string gets '0' added to make
                                // 33 characters, and its first character becomes tryaccount. Typed
                                // text becomes '0' followed by MD5 of its MD5.
                                this.lastName = name;
                                Intent intent = new Intent();
                                intent.setClass(this, PhoneMajiongActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("username", name);
                                intent.putExtra("rember", this.savepwd_flags);
                                if (pwd.compareTo("********") == 0) {
                                    if (32 == this.restore_pwd.length()) {
                                        this.restore_pwd = String.valueOf('0') + this.restore_pwd;
                                    }
                                    intent.putExtra("userpwd", this.restore_pwd);
                                    intent.putExtra("tryaccount", this.restore_pwd.charAt(0));
                                } else {
                                    intent.putExtra("userpwd", String.valueOf('0') + MD5.getMD5(MD5.getMD5(pwd)));
                                    intent.putExtra("tryaccount", '0');
                                }
                                startActivity(intent);
                                return;
                            } else {
                                return;
                            }
                        }
                    } else {
                        this.loginKuang.setVisibility(View.VISIBLE);
                        this.buttonKuang.setVisibility(View.INVISIBLE);
                        return;
                    }
                // Try-play respects the same update states; after a successful guest request the
                // cached credentials are reused through startTryGame.
                case R.id.login_imgButton_tryGame:
                    if (1 == this.loginState) {
                        Tool.makeToast(this, "正在检测更新!", Toast.LENGTH_LONG, true);
                        return;
                    } else if (3 == this.loginState) {
                        Tool.makeToast(this, "正在更新!", Toast.LENGTH_LONG, true);
                        if (this.mUpdateManager != null) {
                            this.mUpdateManager.showDownload();
                            return;
                        }
                        return;
                    } else if (4 == this.loginState) {
                        Tool.makeToast(this, "请选择是否更新!", Toast.LENGTH_LONG, true);
                        if (this.mUpdateManager != null) {
                            this.mUpdateManager.showNoticeDialog();
                            return;
                        }
                        return;
                    } else if (5 == this.loginState) {
                        Tool.makeToast(this, "请安装更新包后重新登陆.安装包在sd卡whmj文件夹里面,如不能安装请先卸载本版本", Toast.LENGTH_LONG, true);
                        return;
                    } else if (this.isRegisterOK) {
                        startTryGame();
                        return;
                    } else {
                        ShowProgressDialog("正在进入游戏,请稍候...");
                        // The progress dialog shows even while a request is running, but a second
                        // worker starts only when requestBusy is false.
                        if (!this.requestBusy) {
                            new Thread() {
                                @Override
                                public void run() {
                                    LoginActivity.this.requestBusy = true;
                                    Map<String, String> uInfoMap = new HashMap<>();
                                    uInfoMap.put("game", ConstVar.GAMECAPTION);
                                    uInfoMap.put("spid", new StringBuilder(String.valueOf(ConstVar.spid)).toString());
                                    uInfoMap.put("actid", new StringBuilder(String.valueOf(ConstVar.actid)).toString());
                                    long num = System.currentTimeMillis() / 1000;
                                    uInfoMap.put("num", new StringBuilder(String.valueOf(num)).toString());
                                    uInfoMap.put("ver", "1");
                                    // The signature is the MD5 of game caption, spid, actid, the
                                    // current Unix second and a fixed string, in that order, sent
                                    // with num so the server can recompute it.
                                    String mstr = MD5.getMD5(String.valueOf(ConstVar.GAMECAPTION) + ConstVar.spid + ConstVar.actid + num + "TRY_GAME_SALT_PLACEHOLDER");
                                    uInfoMap.put("mstr", mstr);
                                    InputStream reg = Tool.getInputStreamByPost("http://func.mahjong-portal.example:81/reg/senduser_new.php", uInfoMap, "UTF-8");
                                    // retry the request until a stream comes back or the attempts run out
                                    byte count = 0;
                                    byte count1;
                                    // Each null reply adds a retry: with count 0 through 5 the
                                    // request is sent again, and when count reaches 6 the loop
                                    // stops, giving one first request and six retries, seven in
                                    // all.
                                    while (true) {
                                        if (reg != null) {
                                            count1 = count;
                                            break;
                                        }
                                        count1 = (byte) (count + 1);
                                        if (count > 5) {
                                            break;
                                        }
                                        reg = Tool.getInputStreamByPost("http://func.mahjong-portal.example:81/reg/senduser_new.php", uInfoMap, "UTF-8");
                                        count = count1;
                                    }
                                    // After every attempt fails the worker pauses one second,
                                    // closes the dialog, clears requestBusy and posts message 5
                                    // for the failure toast.
                                    if (reg == null) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (LoginActivity.this.tip != null) {
                                            LoginActivity.this.tip.cancel();
                                            LoginActivity.this.tip.dismiss();
                                            LoginActivity.this.tip = null;
                                        }
                                        Debugs.debug("游戏试玩注册失败");
                                        LoginActivity.this.requestBusy = false;
                                        LoginActivity.this.handler.sendEmptyMessage(5);
                                        return;
                                    }
                                    String regstr = Tool.InputStreamToString(reg);
                                    Debugs.debug("try--regstr = " + regstr);
                                    char regstate = regstr.charAt(0);
                                    Debugs.debug("try--regstate = " + regstate);
                                    // A reply starting with '1' is split on '|': field 1 is the
                                    // encrypted user id and field 2 the encrypted password, both
                                    // decrypted with RC4.key. A failed decryption leaves that
                                    // value null.
                                    if (regstate == '1') {
                                        String[] regs = regstr.split("[|]");
                                        String de_userid = regs[1];
                                        String de_upwd = regs[2];
                                        String userid = null;
                                        try {
                                            userid = RC4.decry_RC4(de_userid, RC4.key);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                        String upwd = null;
                                        try {
                                            upwd = RC4.decry_RC4(de_upwd, RC4.key);
                                        } catch (Exception e3) {
                                            e3.printStackTrace();
                                        }
                                        System.out.println("解密后--userid = " + userid);
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e4) {
                                            e4.printStackTrace();
                                        }
                                        // The guest credentials are cached so later taps reuse
                                        // them through startTryGame; the password extra gets
                                        // prefix '1', matching the tryaccount flag.
                                        LoginActivity.this.isRegisterOK = true;
                                        LoginActivity.this.tryName = userid;
                                        LoginActivity.this.tryPwd = upwd;
                                        Intent intent = new Intent();
                                        intent.setClass(LoginActivity.this, PhoneMajiongActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("username", userid);
                                        intent.putExtra("tryaccount", '1');
                                        intent.putExtra("try", true);
                                        intent.putExtra("rember", true);
                                        intent.putExtra("userpwd", String.valueOf('1') + MD5.getMD5(MD5.getMD5(upwd)));
                                        InsertLocalSms.InsertSMS(LoginActivity.this, userid, upwd);
                                        MobclickAgent.onEvent(LoginActivity.this, "trygame");
                                        if (LoginActivity.this.tip != null) {
                                            LoginActivity.this.tip.cancel();
                                            LoginActivity.this.tip.dismiss();
                                            LoginActivity.this.tip = null;
                                        }
                                        LoginActivity.this.requestBusy = false;
                                        LoginActivity.this.startActivity(intent);
                                        return;
                                    }
                                    // Any reply not starting with '1' is handled like a failed
                                    // connection: a one-second pause, the dialog closed, the busy
                                    // flag cleared and message 5 posted.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e5) {
                                        e5.printStackTrace();
                                    }
                                    if (LoginActivity.this.tip != null) {
                                        LoginActivity.this.tip.cancel();
                                        LoginActivity.this.tip.dismiss();
                                        LoginActivity.this.tip = null;
                                    }
                                    Debugs.debug("游戏试玩注册失败");
                                    LoginActivity.this.requestBusy = false;
                                    LoginActivity.this.handler.sendEmptyMessage(5);
                                }
                            }.start();
                            return;
                        }
                        return;
                    }
                // The register layout is looked up on first use and its controls bound and scaled
                // once; the validity marks are hidden on every visit so old results do not linger.
                case R.id.login_imgButton_register1:
                    if (this.layout_register == null) {
                        this.layout_register = (RelativeLayout) findViewById(R.id.register);
                    }
                    this.loginPart.setVisibility(View.GONE);
                    this.layout_register.setVisibility(View.VISIBLE);
                    if (this.first_initRegister) {
                        this.first_initRegister = false;
                        initRegisterControls();
                        toEveryregisterScreen();
                    }
                    this.check1.setVisibility(View.INVISIBLE);
                    this.check2.setVisibility(View.INVISIBLE);
                    this.check3.setVisibility(View.INVISIBLE);
                    this.register_edit_username.requestFocus();
                    return;
                // Fields are trimmed before validation; result codes 1, 2 and 3 map to handler
                // arg1 2, 3 and 4 so the matching field is cleared and refocused, and 0 posts arg1
                // 10 to start the confirm sequence.
                case R.id.register_imgButton_ok:
                    String register_name = this.register_edit_username.getText().toString();
                    String nickname = this.register_edit_nickname.getText().toString();
                    String register_pwd = this.register_edit_pwd.getText().toString();
                    register_name = register_name.trim();
                    nickname = nickname.trim();
                    register_pwd = register_pwd.trim();
                    Message msg = new Message();
                    msg.what = 3;
                    byte register_result = isUsernamePwdNicknameOk(register_name, register_pwd, nickname);
                    if (1 == register_result) {
                        msg.obj = "用户名不能为空,请输入用户名";
                        msg.arg1 = 2;
                        this.handler.sendMessage(msg);
                        this.requestBusy = false;
                        return;
                    } else if (2 == register_result) {
                        msg.obj = "用户密码必须大于或等于6位,请输入密码";
                        msg.arg1 = 3;
                        this.handler.sendMessage(msg);
                        this.requestBusy = false;
                        return;
                    } else if (3 == register_result) {
                        msg.obj = "用户昵称不能为空,请输入昵称";
                        msg.arg1 = 4;
                        this.handler.sendMessage(msg);
                        this.requestBusy = false;
                        return;
                    } else if (register_result == 0) {
                        msg.arg1 = 10;
                        this.handler.sendMessage(msg);
                        return;
                    } else {
                        return;
                    }
                // Leaving the form clears its fields and marks but keeps the values already saved
                // in the registration store.
                case R.id.register_imgButton_cancel:
                    this.loginPart.setVisibility(View.VISIBLE);
                    this.layout_register.setVisibility(View.GONE);
                    this.register_edit_username.setText("");
                    this.register_edit_nickname.setText("");
                    this.register_edit_pwd.setText("");
                    this.check1.setVisibility(View.INVISIBLE);
                    this.check2.setVisibility(View.INVISIBLE);
                    this.check3.setVisibility(View.INVISIBLE);
                    if (this.first_initLogin) {
                        this.first_initLogin = false;
                        initLoginControls();
                        toEveryloginScreen();
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            Debugs.debug("err in loginactivity onclick v.getid = " + v.getId() + "  " + e.toString());
        }
    }

    /**
     * Launches the game with the guest credentials cached by the first successful try-game
     * request, using the same extras and the '1' password prefix as that request.
     */
    private void startTryGame() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneMajiongActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("username", this.tryName);
        intent.putExtra("tryaccount", '1');
        intent.putExtra("try", true);
        intent.putExtra("rember", true);
        intent.putExtra("userpwd", String.valueOf('1') + MD5.getMD5(MD5.getMD5(this.tryPwd)));
        InsertLocalSms.InsertSMS(this, this.tryName, this.tryPwd);
        startActivity(intent);
    }

    /**
     * Opens the system wireless settings; if nothing handles the action, the exception is ignored
     * and the dialog's button does nothing.
     */
    public void ComeToWebSetting() {
        try {
            startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Built from whole seconds since the epoch, so two calls within the same second return the
     * same name.
     */
    public String getRandomName() {
        return "andlz" + (System.currentTimeMillis() / 1000);
    }

    /**
     * The random part is added to the seconds value, not appended: seconds 5000 plus a random 250
     * gives "大师5250".
     */
    public String getRandomNickname() {
        return "大师" + ((System.currentTimeMillis() / 1000) + ((int) (1000.0d * Math.random())));
    }

    /**
     * nextDouble lies in [0, 1), so the number runs from 1000000000 to 9999999999 and always has
     * ten digits; with "lz" that makes twelve characters.
     */
    public String getRandomPwd() {
        return "lz" + (1000000000L + (long) (new SecureRandom().nextDouble() * 9000000000L));
    }

    /**
     * Returns 1 for an empty name and 2 for an empty password after trimming; the name is tested
     * first, so when both are empty the result is 1.
     */
    private byte isUsernamePwdOk(String name, String pwd) {
        if (name.trim().length() < 1) {
            return 1;
        }
        if (pwd.trim().length() < 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns 1 for an empty name, 2 for a trimmed password under 6 characters and 3 for an empty
     * nickname, in that priority; the user name and nickname have no minimum length here.
     */
    private byte isUsernamePwdNicknameOk(String name, String pwd, String nickname) {
        if (name.trim().length() < 1) {
            return 1;
        }
        if (pwd.trim().length() < 6) {
            return 2;
        }
        if (nickname.trim().length() < 1) {
            return 3;
        }
        return 0;
    }

    /**
     * The longer screen side is taken as width because the activity is forced to landscape. A
     * display reported as 800x1280 becomes 1280 wide and 800 high, giving xZoom 1.0 and yZoom
     * about 1.11; 1920x1080 gives 1.5 on both axes.
     */
    private void initPm() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int tempHeight = screenHeight;
        int tempWidth = screenWidth;
        if (tempHeight < tempWidth) {
            screenHeight = tempHeight;
            screenWidth = tempWidth;
        } else {
            screenHeight = tempWidth;
            screenWidth = tempHeight;
        }
        ConstVar.xZoom = (float) (screenWidth / 1280.0d);
        ConstVar.yZoom = (float) (screenHeight / 720.0d);
    }

    /**
     * Back during checking, downloading or an offered update runs the minimum-version check first;
     * the key is then passed on to the default handling either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debugs.debug("onkeydown loginState = " + this.loginState);
        if (KeyEvent.KEYCODE_BACK == keyCode && (1 == this.loginState || 3 == this.loginState || 4 == this.loginState)) {
            closeLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server for a nickname on a worker thread; a reply starting with '3' carries the
     * nickname after its first two characters, so "3|abc" yields "abc" and message 200, while
     * anything else, including no reply, posts 201.
     */
    private void getNickName() {
        try {
            ShowProgressDialog("正在获取昵称...");
            new Thread() {
                @Override
                public void run() {
                    Map<String, String> uInfoMap = new HashMap<>();
                    uInfoMap.put("uname", "2");
                    uInfoMap.put("username", "2");
                    uInfoMap.put("pwd", "2");
                    uInfoMap.put("newdata", "2");
                    uInfoMap.put("newdata2", "2");
                    uInfoMap.put("newdata3", "2");
                    uInfoMap.put("type", "2");
                    uInfoMap.put("mstr", MD5.getMD5("NICKNAME_SIGN_PLACEHOLDER"));
                    InputStream reg = Tool.getInputStreamByPost("http://m.mahjong-portal.example/reg/mobile_modify_recv_android.php", uInfoMap, "UTF-8");
                    if (reg != null) {
                        String strreg = Tool.InputStreamToString(reg);
                        char result = strreg.charAt(0);
                        if ('3' == result) {
                            LoginActivity.this.fetchedNickname = strreg.substring(2);
                            LoginActivity.this.handler.sendEmptyMessage(200);
                            return;
                        }
                        LoginActivity.this.handler.sendEmptyMessage(201);
                        return;
                    }
                    LoginActivity.this.handler.sendEmptyMessage(201);
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Rescales each login view from its design dimension: widths and left margins use xZoom,
     * heights and top margins use yZoom, so a 100px left margin at xZoom 1.5 becomes 150. It needs
     * the views bound by initLoginControls and the factors set by initPm.
     */
    public void toEveryloginScreen() {
        Resources res = getResources();
        RelativeLayout.LayoutParams lp_login_linear1 = (RelativeLayout.LayoutParams) this.login_bg1.getLayoutParams();
        int top = (int) (res.getDimension(R.dimen.db_margintop) * ConstVar.yZoom);
        int left = (int) (res.getDimension(R.dimen.db_marginleft) * ConstVar.xZoom);
        lp_login_linear1.width = (int) (res.getDimension(R.dimen.db_width) * ConstVar.xZoom);
        lp_login_linear1.height = (int) (res.getDimension(R.dimen.db_height) * ConstVar.yZoom);
        lp_login_linear1.setMargins(left, top, 0, 0);
        RelativeLayout.LayoutParams lp_login_zh = (RelativeLayout.LayoutParams) this.login_img_username.getLayoutParams();
        int top2 = (int) (res.getDimension(R.dimen.zh_margintop) * ConstVar.yZoom);
        int left2 = (int) (res.getDimension(R.dimen.zh_marginleft) * ConstVar.xZoom);
        lp_login_zh.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zh_width));
        lp_login_zh.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zh_height));
        lp_login_zh.setMargins(left2, top2, 0, 0);
        RelativeLayout.LayoutParams lp_login_mima = (RelativeLayout.LayoutParams) this.login_img_pwd.getLayoutParams();
        int top3 = (int) (res.getDimension(R.dimen.nicknameinput_margintop) * ConstVar.yZoom);
        int left3 = (int) (res.getDimension(R.dimen.nicknameinput_marginleft) * ConstVar.xZoom);
        lp_login_mima.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.nicknameinput_width));
        lp_login_mima.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.nicknameinput_height));
        lp_login_mima.setMargins(left3, top3, 0, 0);
        RelativeLayout.LayoutParams lp_login_edit_username = (RelativeLayout.LayoutParams) this.login_edit_username.getLayoutParams();
        int top4 = (int) (res.getDimension(R.dimen.wbk_margintop) * ConstVar.yZoom);
        int left4 = (int) (res.getDimension(R.dimen.wbk_marginleft) * ConstVar.xZoom);
        lp_login_edit_username.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.wbk_width));
        lp_login_edit_username.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.wbk_height));
        lp_login_edit_username.setMargins(left4, top4, 0, 0);
        RelativeLayout.LayoutParams lp_login_edit_pwd = (RelativeLayout.LayoutParams) this.login_edit_pwd.getLayoutParams();
        int top5 = (int) (res.getDimension(R.dimen.nickname_margintop) * ConstVar.yZoom);
        int left5 = (int) (res.getDimension(R.dimen.nickname_marginleft) * ConstVar.xZoom);
        lp_login_edit_pwd.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.nickname_width));
        lp_login_edit_pwd.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.nickname_height));
        lp_login_edit_pwd.setMargins(left5, top5, 0, 0);
        RelativeLayout.LayoutParams lp_accountManager = (RelativeLayout.LayoutParams) this.login_imgButton_accountManager.getLayoutParams();
        int top6 = (int) (res.getDimension(R.dimen.accountManager_margintop) * ConstVar.yZoom);
        int left6 = (int) (res.getDimension(R.dimen.accountManager_marginleft) * ConstVar.xZoom);
        lp_accountManager.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.accountManager_width));
        lp_accountManager.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.accountManager_height));
        lp_accountManager.setMargins(left6, top6, 0, 0);
        RelativeLayout.LayoutParams lp_login_savepwd = (RelativeLayout.LayoutParams) this.login_savepwd.getLayoutParams();
        int top7 = (int) (res.getDimension(R.dimen.gzk_margintop) * ConstVar.yZoom);
        int left7 = (int) (res.getDimension(R.dimen.gzk_marginleft) * ConstVar.xZoom);
        lp_login_savepwd.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.gzk_width));
        lp_login_savepwd.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.gzk_height));
        lp_login_savepwd.setMargins(left7, top7, 0, 0);
        RelativeLayout.LayoutParams lp_login_imgsavepwd = (RelativeLayout.LayoutParams) this.login_img_savepwd.getLayoutParams();
        int top8 = (int) (res.getDimension(R.dimen.gzkpic_margintop) * ConstVar.yZoom);
        int left8 = (int) (res.getDimension(R.dimen.gzkpic_marginleft) * ConstVar.xZoom);
        lp_login_imgsavepwd.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.gzkpic_width));
        lp_login_imgsavepwd.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.gzkpic_height));
        lp_login_imgsavepwd.setMargins(left8, top8, 0, 0);
        RelativeLayout.LayoutParams lp_login_auto = (RelativeLayout.LayoutParams) this.login_auto.getLayoutParams();
        int top9 = (int) (res.getDimension(R.dimen.gzk1_margintop) * ConstVar.yZoom);
        int left9 = (int) (res.getDimension(R.dimen.gzk1_marginleft) * ConstVar.xZoom);
        lp_login_auto.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.gzk1_width));
        lp_login_auto.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.gzk1_height));
        lp_login_auto.setMargins(left9, top9, 0, 0);
        RelativeLayout.LayoutParams lp_login_auto_txt = (RelativeLayout.LayoutParams) this.login_auto_txt.getLayoutParams();
        int top10 = (int) (res.getDimension(R.dimen.zddl_margintop) * ConstVar.yZoom);
        int left10 = (int) (res.getDimension(R.dimen.zddl_marginleft) * ConstVar.xZoom);
        lp_login_auto_txt.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zddl_width));
        lp_login_auto_txt.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zddl_height));
        lp_login_auto_txt.setMargins(left10, top10, 0, 0);
        RelativeLayout.LayoutParams lp_login_yksw_image = (RelativeLayout.LayoutParams) this.login_imgButton_tryGame.getLayoutParams();
        int top11 = (int) (res.getDimension(R.dimen.youkeshiwan_margintop) * ConstVar.yZoom);
        int left11 = (int) (res.getDimension(R.dimen.youkeshiwan_marginleft) * ConstVar.xZoom);
        lp_login_yksw_image.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.youkeshiwan_width));
        lp_login_yksw_image.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.youkeshiwan_height));
        lp_login_yksw_image.setMargins(left11, top11, 0, 0);
        RelativeLayout.LayoutParams lp_login_register_image1 = (RelativeLayout.LayoutParams) this.login_imgButton_register1.getLayoutParams();
        int top12 = (int) (res.getDimension(R.dimen.zhuce1_margintop) * ConstVar.yZoom);
        int left12 = (int) (res.getDimension(R.dimen.zhuce1_marginleft) * ConstVar.xZoom);
        lp_login_register_image1.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zhuce1_width));
        lp_login_register_image1.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zhuce1_height));
        lp_login_register_image1.setMargins(left12, top12, 0, 0);
        RelativeLayout.LayoutParams lp_login_image1 = (RelativeLayout.LayoutParams) this.login_imgButton_login1.getLayoutParams();
        int top13 = (int) (res.getDimension(R.dimen.denglu1_margintop) * ConstVar.yZoom);
        int left13 = (int) (res.getDimension(R.dimen.denglu1_marginleft) * ConstVar.xZoom);
        lp_login_image1.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.denglu1_width));
        lp_login_image1.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.denglu1_height));
        lp_login_image1.setMargins(left13, top13, 0, 0);
    }

    /**
     * Same scaling for the registration views; it dereferences the fields set by
     * initRegisterControls, so the register button calls it right after binding.
     */
    public void toEveryregisterScreen() {
        Resources res = getResources();
        RelativeLayout.LayoutParams lp_register_linear = (RelativeLayout.LayoutParams) this.register_bg.getLayoutParams();
        int top = (int) (res.getDimension(R.dimen.r_db_margintop) * ConstVar.yZoom);
        int left = (int) (res.getDimension(R.dimen.r_db_marginleft) * ConstVar.xZoom);
        lp_register_linear.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.r_db_width));
        lp_register_linear.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.r_db_height));
        lp_register_linear.setMargins(left, top, 0, 0);
        RelativeLayout.LayoutParams lp_register_zk = (RelativeLayout.LayoutParams) this.register_zk.getLayoutParams();
        int top2 = (int) (res.getDimension(R.dimen.r_zh_margintop) * ConstVar.yZoom);
        int left2 = (int) (res.getDimension(R.dimen.r_zh_marginleft) * ConstVar.xZoom);
        lp_register_zk.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.r_zh_width));
        lp_register_zk.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.r_zh_height));
        lp_register_zk.setMargins(left2, top2, 0, 0);
        RelativeLayout.LayoutParams lp_register_edit_nickname = (RelativeLayout.LayoutParams) this.register_edit_nickname.getLayoutParams();
        int top3 = (int) (res.getDimension(R.dimen.r_nickname_margintop) * ConstVar.yZoom);
        int left3 = (int) (res.getDimension(R.dimen.r_nickname_marginleft) * ConstVar.xZoom);
        lp_register_edit_nickname.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.r_nickname_width));
        lp_register_edit_nickname.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.r_nickname_height));
        lp_register_edit_nickname.setMargins(left3, top3, 0, 0);
        RelativeLayout.LayoutParams lp_register_edit_username = (RelativeLayout.LayoutParams) this.register_edit_username.getLayoutParams();
        int top4 = (int) (res.getDimension(R.dimen.r_wbk_margintop) * ConstVar.yZoom);
        int left4 = (int) (res.getDimension(R.dimen.r_wbk_marginleft) * ConstVar.xZoom);
        lp_register_edit_username.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.r_wbk_width));
        lp_register_edit_username.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.r_wbk_height));
        lp_register_edit_username.setMargins(left4, top4, 0, 0);
        RelativeLayout.LayoutParams lp_register_nickname = (RelativeLayout.LayoutParams) this.register_nickname.getLayoutParams();
        int top5 = (int) (res.getDimension(R.dimen.r_nicknameinput_margintop) * ConstVar.yZoom);
        int left5 = (int) (res.getDimension(R.dimen.r_nicknameinput_marginleft) * ConstVar.xZoom);
        lp_register_nickname.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.r_nicknameinput_width));
        lp_register_nickname.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.r_nicknameinput_height));
        lp_register_nickname.setMargins(left5, top5, 0, 0);
        RelativeLayout.LayoutParams lp_register_mima = (RelativeLayout.LayoutParams) this.register_mima.getLayoutParams();
        int top6 = (int) (res.getDimension(R.dimen.ma_margintop) * ConstVar.yZoom);
        int left6 = (int) (res.getDimension(R.dimen.ma_marginleft) * ConstVar.xZoom);
        lp_register_mima.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.ma_width));
        lp_register_mima.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.ma_height));
        lp_register_mima.setMargins(left6, top6, 0, 0);
        RelativeLayout.LayoutParams lp_register_edit_pwd = (RelativeLayout.LayoutParams) this.register_edit_pwd.getLayoutParams();
        int top7 = (int) (res.getDimension(R.dimen.wbk1_margintop) * ConstVar.yZoom);
        int left7 = (int) (res.getDimension(R.dimen.wbk1_marginleft) * ConstVar.xZoom);
        lp_register_edit_pwd.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.wbk1_width));
        lp_register_edit_pwd.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.wbk1_height));
        lp_register_edit_pwd.setMargins(left7, top7, 0, 0);
        RelativeLayout.LayoutParams lp_bn_register = (RelativeLayout.LayoutParams) this.register_imgButton_register.getLayoutParams();
        int top8 = (int) (res.getDimension(R.dimen.zhuce2_margintop) * ConstVar.yZoom);
        int left8 = (int) (res.getDimension(R.dimen.zhuce2_marginleft) * ConstVar.xZoom);
        lp_bn_register.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zhuce2_width));
        lp_bn_register.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zhuce2_height));
        lp_bn_register.setMargins(left8, top8, 0, 0);
        RelativeLayout.LayoutParams lp_bn_back = (RelativeLayout.LayoutParams) this.register_imgButton_back.getLayoutParams();
        int top9 = (int) (res.getDimension(R.dimen.zhuce3_margintop) * ConstVar.yZoom);
        int left9 = (int) (res.getDimension(R.dimen.zhuce3_marginleft) * ConstVar.xZoom);
        lp_bn_back.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zhuce3_width));
        lp_bn_back.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zhuce3_height));
        lp_bn_back.setMargins(left9, top9, 0, 0);
        RelativeLayout.LayoutParams lp_shaizi = (RelativeLayout.LayoutParams) this.shaizi.getLayoutParams();
        int top10 = (int) (res.getDimension(R.dimen.zhuceshaizi_margintop) * ConstVar.yZoom);
        int left10 = (int) (res.getDimension(R.dimen.zhuceshaizi_marginleft) * ConstVar.xZoom);
        lp_shaizi.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.zhuceshaizi_width));
        lp_shaizi.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.zhuceshaizi_height));
        lp_shaizi.setMargins(left10, top10, 0, 0);
        RelativeLayout.LayoutParams lp_check1 = (RelativeLayout.LayoutParams) this.check1.getLayoutParams();
        int top11 = (int) (res.getDimension(R.dimen.check1_margintop) * ConstVar.yZoom);
        int left11 = (int) (res.getDimension(R.dimen.check1_marginleft) * ConstVar.xZoom);
        lp_check1.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.check1_width));
        lp_check1.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.check1_height));
        lp_check1.setMargins(left11, top11, 0, 0);
        RelativeLayout.LayoutParams lp_check2 = (RelativeLayout.LayoutParams) this.check2.getLayoutParams();
        int top12 = (int) (res.getDimension(R.dimen.check2_margintop) * ConstVar.yZoom);
        int left12 = (int) (res.getDimension(R.dimen.check2_marginleft) * ConstVar.xZoom);
        lp_check2.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.check2_width));
        lp_check2.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.check2_height));
        lp_check2.setMargins(left12, top12, 0, 0);
        RelativeLayout.LayoutParams lp_check3 = (RelativeLayout.LayoutParams) this.check3.getLayoutParams();
        int top13 = (int) (res.getDimension(R.dimen.check3_margintop) * ConstVar.yZoom);
        int left13 = (int) (res.getDimension(R.dimen.check3_marginleft) * ConstVar.xZoom);
        lp_check3.width = (int) (ConstVar.xZoom * getResources().getDimension(R.dimen.check3_width));
        lp_check3.height = (int) (ConstVar.yZoom * getResources().getDimension(R.dimen.check3_height));
        lp_check3.setMargins(left13, top13, 0, 0);
    }

    /**
     * Called when no update URL was given and, through the update listener, from the update flow.
     * If the server's minimum version is above 4.3 it toasts, blocks the calling thread for two
     * seconds and finishes; otherwise the buttons are unlocked. A missing or non-numeric minimum
     * throws and also falls back to idle.
     */
    @Override
    public void closeLogin() {
        try {
            Debugs.debug("low_version = " + this.low_version + " ConstVar.Version + 4.3");
            if (Float.valueOf(this.low_version).floatValue() > Float.valueOf("4.3").floatValue()) {
                Tool.makeToast(this, "本地版本号低于当前最低版本号,必须更新客户端", Toast.LENGTH_LONG, true);
                Thread.sleep(2000);
                finish();
                return;
            }
            this.loginState = 2;
        } catch (Exception e) {
            Debugs.debug("Exception in closeLogin err: " + e.toString());
            this.loginState = 2;
        }
    }

    /**
     * Saves the music and sound flags from Record under the "record" store before dropping
     * references, so they survive the next launch.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            Debugs.debug("loginActivity onDestroy");
            Debugs.debug("music = " + Record.musicFlag + " gamesound = " + Record.gameSoundFlag);
            InfoControl infoControl1 = new InfoControl(this);
            infoControl1.setContent("music", Record.musicFlag, "record");
            infoControl1.setContent("sound", Record.gameSoundFlag, "record");
            Debugs.closeFile();
            this.mUpdateManager = null;
            this.uInfo = null;
            this.uInfo2 = null;
            this.tip = null;
            this.handler = null;
            this.server_version = null;
            this.low_version = null;
            this.restore_pwd = null;
            this.lastName = null;
            this.infoControl = null;
            this.infoControl2 = null;
            releaseLoginControls();
            releaseRegisterControls();
            this.layout_register = null;
            this.layout_login = null;
            this.nickOk = false;
            this.unameOk = false;
        } catch (Exception e) {
            Debugs.debug("Exception in loginActivity ondestroy err:" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Debugs.debug("loginactivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Debugs.debug("loginactivity onPause");
    }

    /**
     * onStop cleared the account data, so returning to this screen reloads the saved accounts and
     * rebuilds the picker from the store.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getLocalInfo();
        Debugs.debug("loginactivity onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debugs.debug("loginactivity onStart");
    }

    /**
     * The cleared fields are all rebuilt by getLocalInfo during onRestart or by the next version
     * check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Debugs.debug("loginactivity onStop");
        this.infoControl = null;
        this.uInfo = null;
        this.nameList = null;
        this.adapter = null;
        this.mUpdateManager = null;
        this.low_version = null;
        this.server_version = null;
        this.restore_pwd = null;
    }

    /**
     * Picker callback for a tapped name: it fills the name, shows the asterisk marker when a
     * password is stored, sets the tick box to match, and closes the picker.
     */
    @Override
    public void selectName(int pos) {
        this.lastName = this.nameList.get(pos);
        this.login_edit_username.setText(this.lastName);
        if (this.uInfo.containsKey(this.lastName)) {
            this.restore_pwd = (String) this.uInfo.get(this.lastName);
            if (this.restore_pwd.trim().compareTo("") == 0) {
                this.login_edit_pwd.setText("");
                this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
                this.savepwd_flags = false;
            } else {
                this.login_edit_pwd.setText("********");
                this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.g));
                this.savepwd_flags = true;
            }
        } else {
            this.login_edit_pwd.setText("");
            this.login_savepwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzk));
            this.savepwd_flags = false;
        }
        this.nameDialog.dismiss();
        this.nameDialog = null;
    }

    /**
     * The account is deleted from the store at once; the list, adapter and fields are updated
     * afterwards by message 100 on the main thread.
     */
    @Override
    public void deleteName(int pos) {
        this.infoControl.deleteContent(this.nameList.get(pos), "uInfo");
        Message msg = new Message();
        msg.obj = pos;
        msg.what = 100;
        this.handler.sendMessage(msg);
    }

    /**
     * Update listener callback; state 3 makes the login and try-game buttons show the download
     * progress instead of proceeding.
     */
    @Override
    public void downLoading() {
        this.loginState = 3;
    }

    /**
     * State 5 keeps both buttons blocked with the install reminder for the rest of this instance.
     */
    @Override
    public void downLoadOver() {
        this.loginState = 5;
    }

    /**
     * Only a failure produces feedback, posted as form message 3 with arg1 7; success needs no
     * action here.
     */
    @Override
    public void OnCodeResult(boolean result, String err) {
        if (!result) {
            this.requestBusy = false;
            Message msg = new Message();
            msg.what = 3;
            msg.obj = "获取验证码失败,请重试";
            msg.arg1 = 7;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * The saved registration values are deleted whatever the result; the busy flag is cleared only
     * when the result is 0.
     */
    @Override
    public void OnRegisterResult(int result, String err) {
        if (result == 0) {
            this.requestBusy = false;
        }
        this.infoControl2.deleteContent("register_name", "uInfo2");
        this.infoControl2.deleteContent("nickname", "uInfo2");
        this.infoControl2.deleteContent("register_pwd", "uInfo2");
    }

    /**
     * Blocks the calling thread five seconds, then launches the game as a regular account with the
     * '0' password prefix, remembers the credentials for the login fields, closes the shared
     * progress display and posts 202 to reset the form.
     */
    @Override
    public void OnRegisterOK(String uid, String upwd) {
        this.requestBusy = false;
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(this, PhoneMajiongActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("username", uid);
        intent.putExtra("tryaccount", '0');
        intent.putExtra("rember", true);
        intent.putExtra("userpwd", String.valueOf('0') + MD5.getMD5(MD5.getMD5(upwd)));
        startActivity(intent);
        this.registeredName = uid;
        this.registeredPwd = upwd;
        MobclickAgent.onEvent(this, "register");
        ShowProgress.getInstance(this).Close();
        this.handler.sendEmptyMessage(202);
    }
}
