/*
 * Login dialog that collects an account, a password and an optional captcha, and hands the attempt
 * to the hosting LoginActivity's mAccountCenter. If a remembered account is paired with the
 * PASSWORD placeholder in the password field, it starts an automatic login with that account's
 * stored data. Otherwise it sends a password login, and the server reply decides whether the
 * captcha row is shown for that account. Two text watchers keep the remembered account and the
 * placeholder in step, and a popup lists saved accounts to pick or delete. Several methods cast
 * mContext to LoginActivity, so the dialog must be created with one.
 */
package com.galvirix.qmzsmarket.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.DialogHelp;
import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.db.DBCommonDef;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMCode;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.LoginInfo;
import com.galvirix.qmzsmarket.encrypt.info.LoginServerInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.ui.activity.HtmlActivity;
import com.galvirix.qmzsmarket.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆账号
 */

public class DialogLogin extends BaseDialog {

    private static final String TAG = "DialogLogin";
    private AutoCompleteTextView mEditAccount;
    private EditText                 mEditPwd;

    private ImageView        mImgDropAccount;
    private EditText                 mEditCaptcha;
    private ImageView                mImgCaptcha;

    private Button mBtnForgetPwd;
    private View                     mCaptchaContainer;
    private Button                   mBtnQuickReg;
    private Button                   mBtnLogin;
    private ImageView                mImgBack;

    /**
     * Sent in every LoginInfo. It starts at 0 and is replaced by the flag from each failed login's
     * response, where 1 means a captcha is required.
     */
    private int                mCheckFlag = 0;     //是否需要验证码
    private String             mCheckUrl;          //验证码获取路径
    private List<AccountInfo>  mAccounts;
    private AccountAdapter     mAccountAdapter;
    private View               mPopupView;
    private ListView           mAccountListView;
    private PopupWindow        mAccountWindow;
    private AccountInfo        mCurrentAccount;

    /**
     * Accounts whose last failed login asked for a captcha. onLogin adds an account only if it is
     * absent, so an entry never appears twice. mAccountWatcher reads the list on each edit.
     */
    private List<String>                mAccountNeedShowCaptcha = new ArrayList<String>();
    /**
     * Runs the delayed auto login from onStart. onStop clears everything queued on it.
     */
    private Handler                     mHandler                = new Handler();

    /**
     * Attached to both the account and password fields. Any edit to either field while a
     * remembered account is paired with the placeholder forgets the account and blanks the
     * password. mCurrentAccount is cleared before setText, so the nested watcher call on the
     * password field finds it null and does not recurse.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence editable, int arg1, int arg2, int arg3) {
            if (mCurrentAccount != null && mEditPwd.getText().toString().equals(PASSWORD)) {
                mCurrentAccount = null;
                mEditPwd.setText("");
            }
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    TextWatcher mAccountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable account) {
            // The match is exact on the whole text. Typing an account that earlier needed a
            // captcha shows the row again, and any other text hides it.
            if (mAccountNeedShowCaptcha.contains(account.toString()))
                showCaptchaView(true);
            else
                showCaptchaView(false);
        }
    };
    public static final String TAG_USER_NAME     = "TAG_USER_NAME";
    public static final String TAG_PASSWORD      = "TAG_PASSWORD";
    public static final String TAG_AUTO_COMMIT   = "TAG_AUTO_COMMIT";
    /**
     * Text put in the password field to mean "log in with the remembered account". onLogin checks
     * for this exact string.
     */
    public static final String PASSWORD          = "QMPassWord";
    /**
     * Optional prefill set by setDialogParam before the dialog starts. It holds TAG_USER_NAME,
     * TAG_PASSWORD and TAG_AUTO_COMMIT, and onStart consumes it.
     */
    private Bundle mLoginParam;


    public DialogLogin(Context context) {
        super(context, R.style.progress_dialog);
    }


    /**
     * Needs mCaptchaContainer, so it only works after initViews has run. Its visibility is also
     * the captcha state read by isCaptchaShow.
     */
    public void showCaptchaView(boolean bShow) {
        mCaptchaContainer.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }


    public void setDialogParam(Bundle bundle) {
        mLoginParam = bundle;
    }

    private boolean isCaptchaShow() {
        return mCaptchaContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The captcha is always cleared. With bOnlyCaptcha true the password is kept and focus goes to
     * the captcha. Otherwise the password is also cleared and takes focus.
     */
    private void resetForm(boolean bOnlyCaptcha) {
        mEditCaptcha.setText("");
        if (!bOnlyCaptcha) {
            mEditPwd.setText("");
            mEditPwd.requestFocus();
        } else {
            mEditCaptcha.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qm_dialog_login);
        // initViews must run after setContentView, because it looks up views in the inflated
        // layout.
        setImmerseLayout(findViewById(R.id.layout_title));
        initViews();
        calculateDialogSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The param bundle is applied only once. It is cleared right away, or after the delayed
        // login when TAG_AUTO_COMMIT is true, so a later onStart neither refills nor resubmits.
        // onStop drops a delayed login that has not run, and the next onStart posts it again.
        if (mLoginParam != null) {
            onRestoreInstanceState(mLoginParam);
            mEditPwd.requestFocus();
            boolean bAutoCommit = mLoginParam.getBoolean(TAG_AUTO_COMMIT, false);
            if (bAutoCommit) {
                // Submits 3000 ms after the dialog starts, using whatever the fields hold at that
                // moment.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                        mLoginParam = null;
                    }
                }, 3000);
            } else
                mLoginParam = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, including a queued auto login.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            onLogin();
        } else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void onBackPressed() {
        // Dismisses first, then tells the account center the login failed. The back image and the
        // deletion of the last saved account also reach this method.
        LoginActivity activity = (LoginActivity) mContext;
        dismiss();
        activity.mAccountCenter.loginFailed();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The base may return null, so a fresh Bundle is used and the two field texts are always
        // added.
        Bundle result = super.onSaveInstanceState();
        if (result == null)
            result = new Bundle();

        result.putString(TAG_USER_NAME, mEditAccount.getText().toString());
        // The raw password text is stored, whether it is typed input or the placeholder.
        result.putString(TAG_PASSWORD, mEditPwd.getText().toString());
        return result;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Setting these fields runs the text watcher, which drops the remembered account; it is
        // kept when the account field gets its id again (onLogin uses it only with the placeholder).
        // Without it the placeholder is cleared, so it is never sent as a password.
        AccountInfo current = mCurrentAccount;
        mEditAccount.setText(savedInstanceState.getString(TAG_USER_NAME));
        mEditPwd.setText(savedInstanceState.getString(TAG_PASSWORD));
        if (current != null && current.getQmId().equals(mEditAccount.getText().toString()))
            mCurrentAccount = current;
        else if (PASSWORD.equals(mEditPwd.getText().toString()))
            mEditPwd.setText("");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mEditAccount = (AutoCompleteTextView) this.findViewById(R.id.qmLoginAccount);
        // The account field gets both watchers. The order means the placeholder check runs before
        // the captcha visibility check.
        mEditAccount.addTextChangedListener(mTextWatcher);
        mEditAccount.addTextChangedListener(mAccountWatcher);
        hideHintWhenFocus(mEditAccount);
        mEditPwd = (EditText) this.findViewById(R.id.qmLoginPwd);
        mEditPwd.addTextChangedListener(mTextWatcher);
        hideHintWhenFocus(mEditPwd);
        mEditCaptcha = (EditText) this.findViewById(R.id.qmLoginCaptcha);
        hideHintWhenFocus(mEditCaptcha);

        mImgCaptcha = (ImageView) this.findViewById(R.id.qmLoginCaptchaView);
        mImgCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
        // The captcha image's parent view is what showCaptchaView toggles.
        mCaptchaContainer = (View) mImgCaptcha.getParent();

        mBtnQuickReg = (Button) this.findViewById(R.id.qmLoginReg);
        mBtnQuickReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the activity is asked to show its registration
                // dialog.
                DialogLogin.this.dismiss();
                ((LoginActivity) mContext).delayShowDialog(LoginActivity.DIALOG_REG);
            }
        });
        mBtnLogin = (Button) this.findViewById(R.id.qmLoginEnter);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });

        mImgDropAccount = (ImageView) this.findViewById(R.id.dropAccountList);
        mImgDropAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountWindow();
            }
        });

        mBtnForgetPwd = (Button) this.findViewById(R.id.qmLoginForgetPwd);
        mBtnForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HtmlActivity with a fixed forgot-password page and title. The login dialog
                // stays open.
                Intent i = new Intent(mContext, HtmlActivity.class);
                i.putExtra("url", "http://web.appmarket.example/pages/sdk/forgotpassword.html");
                i.putExtra("title","忘记密码");
                mContext.startActivity(i);
            }
        });

        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // load account
        AccountInfo info = DBCenter.getInstance().loadDefaultAccount();
        if (info != null) {
            // Only accounts with the auto or used status get the placeholder. For any other status
            // only the id is filled in, and the user must type a password.
            if (info.getStatus() == DBCommonDef.ACCOUNT_STATUS_AUTO || info.getStatus() == DBCommonDef.ACCOUNT_STATUS_USED) {
                mEditAccount.setText(info.getQmId());
                mEditPwd.setText(PASSWORD);
                mCurrentAccount = info;
            } else {
                mEditAccount.setText(info.getQmId());
            }
        }
    }

    /**
     * The account list, adapter, popup view and list view are each created once and then reused.
     * The PopupWindow is rebuilt on every call. mAccounts is the same list the adapter edits, so
     * deletions show up when the popup opens again.
     */
    private void showAccountWindow() {
        if (mAccounts == null) {
            mAccounts = ((LoginActivity) mContext).mAccountCenter.getAutoLoginAccount();
        }

        if (mAccountAdapter == null) {
            mAccountAdapter = new AccountAdapter(mContext, R.layout.qm_list_item_account, mAccounts);
        }

        if (mPopupView == null) {
            mPopupView = LayoutInflater.from(mContext).inflate(R.layout.qm_window_account, null);
        }
        if (mAccountListView == null) {
            mAccountListView = (ListView) mPopupView.findViewById(R.id.qmAccountListView);
            mAccountListView.setAdapter(mAccountAdapter);
            mAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Guards against a click arriving before the list or window exists.
                    if (mAccounts == null || mAccountWindow == null)
                        return;
                    // mCurrentAccount is set after the placeholder is written, for the same
                    // watcher reason as in initViews.
                    mEditAccount.setText(mAccounts.get(position).getQmId());
                    mEditPwd.setText(PASSWORD);
                    mCurrentAccount = mAccounts.get(position);
                    mAccountWindow.dismiss();
                }
            });
        } else {
            mAccountListView.setAdapter(mAccountAdapter);
        }

        int horizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.default_list_padding);
        int listItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.default_list_item_height);
        // Example: with items 48 px high and padding 8 px, 3 accounts give 3*48+16=160. Zero
        // accounts give 16, which is raised to the minimum 48+16=64. Seven accounts give 352,
        // which is capped at 6*48=288. The cap does not include the padding.
        int height = mAccounts.size() * listItemHeight + 2 * horizontalPadding;
        int minHeight = listItemHeight + 2 * horizontalPadding;
        int maxHeight = 6 * listItemHeight;
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight)
            height = minHeight;
        // The width spans the account field plus the drop arrow. Both widths are 0 until the
        // layout has been measured.
        mAccountWindow = new PopupWindow(mPopupView, mEditAccount.getWidth() + mImgDropAccount.getWidth(), height);
        mAccountWindow.setOutsideTouchable(true);
        // With a background, outside touch and focus all set, touching outside the popup closes
        // it.
        mAccountWindow.setBackgroundDrawable(new BitmapDrawable());
        mAccountWindow.setFocusable(true);
        View parent = (View) mEditAccount.getParent();
        mAccountWindow.showAsDropDown(parent, 2, 2);
    }

    private void refreshCaptcha() {

        // Does nothing until a failed login has supplied a captcha URL. The old image is cleared
        // first so a stale captcha is not shown while loading.
        if (!TextUtils.isEmpty(mCheckUrl)) {
            mImgCaptcha.setImageBitmap(null);
            // The first argument is the current Protocol timestamp as a string, so each call
            // passes a fresh value. The third is the MD5 of the URL.
            ImageLoaderEx.instance().displayImage(Long.toString(Protocol.getTimeStamp()), mCheckUrl, ImageLoaderUtils.toMD5(mCheckUrl), mImgCaptcha, new ImageLoaderEx.DisplayOptions(), null);
        }
    }

    private void onLogin() {
        final String account = mEditAccount.getText().toString();
        String pwd = mEditPwd.getText().toString();
        String captcha = mEditCaptcha.getText().toString();

        // Checks run in order: account, password, then captcha only when its row is visible. The
        // first failure shows a toast and stops.
        if (TextUtils.isEmpty(account)) {
            TheUtil.ShowToastInfo(mContext, "帐号不能为空");
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            TheUtil.ShowToastInfo(mContext, "密码不能为空");
            return;
        }
        if (isCaptchaShow() && TextUtils.isEmpty(captcha)) {
            TheUtil.ShowToastInfo(mContext, "验证码不能为空");
            return;
        }

        // Placeholder path: the password field is not sent. The dialog closes and the remembered
        // account's id and stored data go to loginAutoType.
        if (mCurrentAccount != null && mEditPwd.getText().toString().equals(PASSWORD)) {
            dismiss();
            ((LoginActivity) mContext).mAccountCenter.loginAutoType(mCurrentAccount.getQmId(), mCurrentAccount.getQt(), false);
            return;
        }

        // The captcha text is sent only while its row is visible, otherwise an empty string.
        // mCheckFlag is the flag from the previous failed response.
        final LoginInfo info = new LoginInfo(account, pwd, mCheckFlag, isCaptchaShow() ? captcha : "");

        ((LoginActivity) mContext).mAccountCenter.loginPwdType(info, new IResponse<LoginServerInfo>() {
            @Override
            public void onResponse(int code, String msg, LoginServerInfo response) {
                // On success the dialog only dismisses itself. The rest of the login is left to
                // mAccountCenter.
                if (code == QMServerCode.code_success) {
                    DialogLogin.this.dismiss();
                } else {
                    TheUtil.ShowToastInfo(mContext, msg);
                    boolean bCaptchaError = false;
                    if (code == QMServerCode.code_chkCode_err)
                        bCaptchaError = true;

                    // With no network the form is left intact. A captcha error clears only the
                    // captcha. Any other failure clears the captcha and the password.
                    if (code != QMCode.CODE_NO_NETWORK)
                        resetForm(bCaptchaError);

                    // A null response leaves the captcha state as it was.
                    if (response != null) {
                        mCheckFlag = response.getCheckFlag();
                        // Flag 1 stores the new captcha URL, shows the row, records the account
                        // and loads a new image. Any other flag removes the account (a no-op if it
                        // was absent) and hides the row.
                        if (mCheckFlag == 1) {
                            mCheckUrl = response.getCheckUrl();
                            showCaptchaView(true);
                            if (!mAccountNeedShowCaptcha.contains(account)) {
                                mAccountNeedShowCaptcha.add(account);
                            }
                            refreshCaptcha();
                        } else {
                            mAccountNeedShowCaptcha.remove(account);
                            showCaptchaView(false);
                        }
                    }
                }
            }
        });
    }

    protected void calculateDialogSize() {
        Point imgPoint = new Point(800, 600);
        // mContext must be an Activity, or this cast fails while the dialog is being created.
        Activity activity = (Activity) mContext;
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        Point windowPoint = new Point();
        float imgRatio = (float) (imgPoint.x * 1.0 / imgPoint.y);
        float screenRatio = (float) (screenPoint.x * 1.0 / screenPoint.y);
        if (imgRatio > screenRatio) {
            windowPoint.x = screenPoint.x * 95 / 100;
            windowPoint.y = (int) (windowPoint.x / imgRatio);
        } else {
            windowPoint.y = screenPoint.y * 95 / 100;
            windowPoint.x = (int) (windowPoint.y * imgRatio);
        }
        // The dialog window is set to fill its parent in both width and height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Holds the very list passed in, which is mAccounts, so removing an item here also changes the
     * dialog's list.
     */
    class AccountAdapter extends ArrayAdapter<AccountInfo> {
        private Context                 mContext;
        private int                     mResId;
        private List<AccountInfo>       mItems;

        class ViewHolder {

            TextView mQMId;
            Button   mBtnDel;
        }

        public AccountAdapter(Context context, int textViewResourceId, List<AccountInfo> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mResId = textViewResourceId;
            mItems = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no view to recycle. The holder stored as the
            // tag saves repeated findViewById calls.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(mResId, parent, false);
                holder.mQMId = (TextView) convertView.findViewById(R.id.item_lv_qmid);
                holder.mBtnDel = (Button) convertView.findViewById(R.id.item_btn_del);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // The row shows AccountInfo.toString(). The same string is the key given to
            // removeAccount on delete.
            holder.mQMId.setText(getItem(position).toString());

            holder.mBtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks for confirmation first. The position captured when the row was
                    // bound picks the item.
                    DialogHelp.getConfirmDialog(mContext, "删除之后将无法自动登陆该账号\n是否确认？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The account is removed from the database first, then from
                                    // the shared list, and the popup is refreshed.
                                    DBCenter.getInstance().removeAccount(getItem(position).toString());
                                    mItems.remove(position);
                                    notifyDataSetChanged();
                                    // When no saved account is left, this calls the dialog's
                                    // onBackPressed, which closes the login dialog and reports a
                                    // failed login.
                                    if (mItems.size() == 0)
                                        onBackPressed();

                                }
                            }, new DialogInterface.OnClickListener() {
                                // Cancel does nothing, so the account stays.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }
            });


            return convertView;
        }

    }
}
