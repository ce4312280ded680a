/*
 * Registration dialog shown by LoginActivity, with two panels chosen by a radio group: a quick
 * mode that sends only a password, and a phone mode. The phone mode takes two round trips through
 * QMUser. First, the send-code request (register in tele mode) checks the number and password, and
 * on success starts a 60-second TimeCount and reveals the commit button. Then the commit uploads
 * the number with the SMS code. Either reply can set mCheckFlag, which decides whether the image
 * captcha row is shown and is sent back in the next send-code request. A finished registration
 * dismisses this dialog and hands the new id and password to LoginActivity.setLoginDialogParam.
 */
package com.galvirix.qmzsmarket.account.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.DialogHelp;
import com.galvirix.qmzsmarket.account.QMUser;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.RegChkInfo;
import com.galvirix.qmzsmarket.encrypt.info.RegInfo;
import com.galvirix.qmzsmarket.encrypt.info.RegServerInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.ui.dialog.BaseDialog;

public class DialogReg extends BaseDialog
{
    private static final String TAG = "DialogReg";

    private static final String TAG_FAST_USER_NAME = "TAG_FAST_USER_NAME";
    private static final String TAG_FAST_PASSWORD = "TAG_FAST_PASSWORD";

    private static final String TAG_TEL_PHONENUM = "TAG_TEL_PHONENUM";
    private static final String TAG_TEL_PHONECODE = "TAG_TEL_PHONECODE";

    private ViewGroup mRegFastContainer;
    private EditText mEditRegFastPwd;
    private Button mBtnRegFastCommit;

    private ViewGroup mRegTelContainer;
    private AutoCompleteTextView mEditRegTelNumber;
    private EditText mEditRegTelCode;
    private EditText mEditRegTelPwd;
    private Button mBtnRegTelCommit;
    private Button mBtnRegTelSendCode;

    private View mRegTelCaptchaContainer;
    private ImageView mImgRegTelCaptcha;
    private EditText mEditRegTelCaptcha;

    private ImageView mImgBack;

    /**
     * Captcha image address from the last reply whose flag was 1; refreshCaptcha does nothing
     * while it is null or empty.
     */
    private String mCaptchaUrl;
    private String mFastRegQMId;

    /**
     * Captcha flag from the last server reply, where 1 means the image captcha must be shown and
     * filled in. It starts at 0 and is sent inside RegInfo with each send-code request.
     */
    private int mCheckFlag = 0;

    public DialogReg(Context context) {
        super(context, R.style.progress_dialog);
    }

    private void showCaptchaView(boolean bShow)
    {
        mRegTelCaptchaContainer.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Captcha state is read from the row's visibility, so onSendPhoneCode requires and sends a
     * captcha only while the row is on screen.
     */
    private boolean isCaptchaShow()
    {
        return mRegTelCaptchaContainer.getVisibility() == View.VISIBLE ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qm_dialog_reg);

        setImmerseLayout(findViewById(R.id.layout_title));

        // Must run after setContentView, because every findViewById in initViews looks up this
        // layout.
        initViews();

        calculateDialogSize();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Only the Enter key on release is handled here; other keys and other actions go to the
        // base class.
        boolean bRet = true;

        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            if(keyCode == KeyEvent.KEYCODE_ENTER)
            {
                // Enter submits whichever panel is visible, the phone panel only once its commit
                // button shows. The key is reported as consumed even if nothing is submitted.
                if(mRegFastContainer.getVisibility() == View.VISIBLE)
                {
                    OnRegFast();
                }
                else if(mRegTelContainer.getVisibility() == View.VISIBLE && mBtnRegTelCommit.getVisibility() == View.VISIBLE)
                {
                    onRegPhone();
                }
            }
            else
            {
                bRet = super.onKeyUp(keyCode, event);
            }
        }
        else
        {
            bRet = super.onKeyUp(keyCode,event);
        }

        return bRet;
    }

    /**
     * Saves the quick-mode password and the phone number and SMS code typed so far; the phone-mode
     * password and the captcha text are not stored.
     */
    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle args = super.onSaveInstanceState();
        args = (args == null) ? new Bundle() : args;
        args.putString(TAG_FAST_PASSWORD, mEditRegFastPwd.getText().toString());

        args.putString(TAG_TEL_PHONENUM, mEditRegTelNumber.getText().toString());
        args.putString(TAG_TEL_PHONECODE, mEditRegTelCode.getText().toString());
        return args;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the same three fields. getString returns null for a missing key, and the field
        // then shows empty text.
        mEditRegFastPwd.setText(savedInstanceState.getString(TAG_FAST_PASSWORD));

        mEditRegTelNumber.setText(savedInstanceState.getString(TAG_TEL_PHONENUM));
        mEditRegTelCode.setText(savedInstanceState.getString(TAG_TEL_PHONECODE));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed()
    {
        // The cast requires the dialog to have been created from a LoginActivity; any other
        // context throws ClassCastException. The login dialog opens in place of this one.
        LoginActivity activity = (LoginActivity)mContext;
        dismiss();
        activity.showDialogLogin();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        mRegFastContainer = (ViewGroup)findViewById(R.id.qmRegFastContainer);
        mRegTelContainer = (ViewGroup)findViewById(R.id.qmRegTelContainer);
        RadioGroup regRadioGroup = (RadioGroup)findViewById(R.id.qmRegRadioGroup);
        // Toggles which panel is visible, so that one is GONE whenever the other is VISIBLE;
        // onKeyUp relies on this to decide what Enter submits.
        regRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.qmRegFastRadio) {
                    mRegFastContainer.setVisibility(View.VISIBLE);
                    mRegTelContainer.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.qmRegTelRadio) {
                    mRegFastContainer.setVisibility(View.GONE);
                    mRegTelContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        mImgBack = (ImageView)findViewById(R.id.img_back);
        mImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // Both panels' views must exist before the phone radio is checked below, because checking
        // it fires the listener above, which shows the phone panel and hides the quick one.
        initRegFastViews();
        initRegTelViews();

        ((RadioButton)findViewById(R.id.qmRegTelRadio)).setChecked(true);
    }

    private void initRegFastViews()
    {
        mEditRegFastPwd = (EditText)findViewById(R.id.qmRegFastPwd);
        hideHintWhenFocus(mEditRegFastPwd);

        mBtnRegFastCommit = (Button)findViewById(R.id.qmRegFastCommit);
        mBtnRegFastCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                OnRegFast();
            }
        });
    }

    private void initRegTelViews()
    {
        Context context = mContext.getApplicationContext();
        mEditRegTelNumber = (AutoCompleteTextView)findViewById(R.id.qmRegTelAccount);
        hideHintWhenFocus(mEditRegTelNumber);

        mEditRegTelCode = (EditText)findViewById(R.id.qmRegTelCode);
        hideHintWhenFocus(mEditRegTelCode);

        mEditRegTelPwd = (EditText)findViewById(R.id.qmRegTelPwd);
        hideHintWhenFocus(mEditRegTelPwd);

        mBtnRegTelSendCode = (Button)findViewById(R.id.qmRegSendTelCode);
        mBtnRegTelSendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSendPhoneCode();
            }
        });

        mRegTelCaptchaContainer = findViewById(R.id.qmRegTelCaptchaConainer);
        mEditRegTelCaptcha = (EditText)findViewById(R.id.qmRegTelEditCaptcha);
        hideHintWhenFocus(mEditRegTelCaptcha);

        mImgRegTelCaptcha = (ImageView)findViewById(R.id.qmRegTelCaptchaView);
        mImgRegTelCaptcha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                refreshCaptcha();
            }
        });

        mBtnRegTelCommit = (Button)findViewById(R.id.qmRegTelCommit);
        mBtnRegTelCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRegPhone();
            }
        });
        // Hidden until a send-code request succeeds, so the SMS code can't be committed before one
        // was requested; onKeyUp checks this visibility too.
        mBtnRegTelCommit.setVisibility(View.GONE);

        if(mEditRegTelNumber != null)
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null)
            {
                // Pre-fills the device's own number when the system reports one; getLine1Number
                // can return null or an empty string, which leaves the field blank.
                String strPhoneNum = telephonyManager.getLine1Number();
                mEditRegTelNumber.setText(strPhoneNum);
            }
        }
    }

    /**
     * Quick registration sends only the password, with an empty phone, flag 0 and an empty
     * captcha. The wait dialog can't be cancelled and is dismissed first in the reply, whatever
     * the result. Success needs both the success code and a non-empty id. The id is shown in the
     * toast and passed with the password to LoginActivity, so the login dialog opens pre-filled
     * with auto-commit off.
     */
    private void OnRegFast()
    {
        final String strPwd = mEditRegFastPwd.getText().toString();
        if(TextUtils.isEmpty(strPwd))
        {
            TheUtil.ShowToastInfo(getContext(),"密码不能为空");
        }
        else
        {
            final ProgressDialog progressDialog = DialogHelp.getWaitDialog(getContext(), "正在注册");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RegInfo regInfo = new RegInfo("", strPwd, 0, "");

            QMUser.getInstance().register(QMUser.REG_MODE_FAST, regInfo, new IResponse<RegServerInfo>()
            {
                @Override
                public void onResponse(int code, String msg, RegServerInfo data)
                {
                    progressDialog.dismiss();
                    if (code == QMServerCode.code_success && !TextUtils.isEmpty(data.getQmId()))
                    {
                        TheUtil.ShowToastInfo(mContext,"注册成功，您的全民账号为:\n"+data.getQmId());

                        dismiss();

                        LoginActivity activity = (LoginActivity)mContext;
                        activity.setLoginDialogParam(data.getQmId(), strPwd, false);
                    }
                    else
                        TheUtil.ShowToastInfo(mContext,msg);
                }
            });
        }
    }

    /**
     * Requests an SMS code by calling register in tele mode. The checks run in order: empty
     * number, number format, empty password, and then the captcha, but only while its row is
     * visible. The first failure shows a toast and nothing is sent.
     */
    private void onSendPhoneCode()
    {
        final String strPhoneNumber = mEditRegTelNumber.getText().toString();
        final String strPwd = mEditRegTelPwd.getText().toString();

        String strCaptcha = "";
        boolean bIsCaptchaShow = isCaptchaShow();
        if(bIsCaptchaShow)
            strCaptcha = mEditRegTelCaptcha.getText().toString();

        // String.matches needs the whole text to match 11 digits starting with 1. For example,
        // 13812345678 passes, while +8613812345678 or a 10-digit number fails.
        if(TextUtils.isEmpty(strPhoneNumber))
            TheUtil.ShowToastInfo(getContext(),"手机号码不能为空");
        else if (!strPhoneNumber.matches("[1]\\d{10}"))
            TheUtil.ShowToastInfo(getContext(),"手机号码格式错误");
        else if(TextUtils.isEmpty(strPwd))
            TheUtil.ShowToastInfo(getContext(),"密码不能为空");
        else if(bIsCaptchaShow && TextUtils.isEmpty(strCaptcha))
            TheUtil.ShowToastInfo(getContext(),"图片验证码不能为空");
        else
        {
            final ProgressDialog progressDialog = DialogHelp.getWaitDialog(getContext(), "正在请求");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // mCheckFlag carries whatever the previous reply set; with flag 1, the typed captcha
            // goes along with it.
            RegInfo regInfo = new RegInfo(strPhoneNumber, strPwd, mCheckFlag, strCaptcha);

            QMUser.getInstance().register(QMUser.REG_MODE_TELE, regInfo, new IResponse<RegServerInfo>()
            {
                @Override
                public void onResponse(int code, String msg, RegServerInfo data)
                {
                    progressDialog.dismiss();

                    // The flag is updated before the result is judged, so even a failed reply can
                    // turn the captcha on, and any reply with flag 1 reloads the captcha image.
                    // Flag 0 leaves mCaptchaUrl as it was.
                    if(data != null)
                    {
                        mCheckFlag = data.getCheckFlag();
                        if(mCheckFlag == 1) {
                            mCaptchaUrl = data.getCheckUrl();
                            refreshCaptcha();
                        }
                    }

                    if(code == QMServerCode.code_success)
                    {
                        // Counts 60000 ms in 1000 ms steps; TimeCount keeps the number, the
                        // password and the send button locked until it ends.
                        TimeCount timeCount = new TimeCount(60000, 1000);
                        timeCount.start();

                        mBtnRegTelCommit.setVisibility(View.VISIBLE);

                        TheUtil.ShowToastInfo(mContext,"发送成功");

                    }
                    else
                    {
                        // On failure the captcha row follows the current flag and its text is
                        // cleared, so the next attempt needs a fresh entry.
                        showCaptchaView(mCheckFlag == 1);
                        mEditRegTelCaptcha.setText("");
                        TheUtil.ShowToastInfo(mContext,msg);
                    }
                }
            });
        }
    }

    /**
     * Clears the old bitmap first, so the previous image is not shown while the new one loads. The
     * cache key is the MD5 of the URL, and a fresh timestamp is passed on each call. It also runs
     * when the user taps the image.
     */
    private void refreshCaptcha()
    {
        if(!TextUtils.isEmpty(mCaptchaUrl))
        {
            mImgRegTelCaptcha.setImageBitmap(null);
            ImageLoaderEx.instance().displayImage(Long.toString(Protocol.getTimeStamp()),
                    mCaptchaUrl, ImageLoaderUtils.toMD5(mCaptchaUrl),
                    mImgRegTelCaptcha, new ImageLoaderEx.DisplayOptions(), null);
        }
    }

    /**
     * Final phone step: uploads the number and SMS code through uploadChkCode after the same
     * number-format check as the send-code step. The password is read only to pass on to
     * LoginActivity after success.
     */
    private void onRegPhone()
    {
        final String strPhoneNumber = mEditRegTelNumber.getText().toString();
        final String strPhoneCode = mEditRegTelCode.getText().toString();
        final String strPwd = mEditRegTelPwd.getText().toString();

        if(TextUtils.isEmpty(strPhoneNumber))
            TheUtil.ShowToastInfo(getContext(),"手机号码不能为空");
        else if (!strPhoneNumber.matches("[1]\\d{10}"))
            TheUtil.ShowToastInfo(getContext(),"手机号码格式错误");
        else if(TextUtils.isEmpty(strPhoneCode))
            TheUtil.ShowToastInfo(getContext(),"短信验证码不能为空");
        else
        {
            final ProgressDialog progressDialog = DialogHelp.getWaitDialog(getContext(), "正在注册");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RegChkInfo regChkInfo = new RegChkInfo(strPhoneNumber,strPhoneCode);

            QMUser.getInstance().uploadChkCode(regChkInfo, new IResponse<RegServerInfo>()
            {
                @Override
                public void onResponse(int code, String msg, RegServerInfo data)
                {
                    progressDialog.dismiss();

                    // Same flag handling as in the send-code reply: a flag of 1 reloads the
                    // captcha even when the commit fails.
                    if(data != null)
                    {
                        mCheckFlag = data.getCheckFlag();
                        if(mCheckFlag == 1) {
                            mCaptchaUrl = data.getCheckUrl();
                            refreshCaptcha();
                        }
                    }

                    if(code == QMServerCode.code_success)
                    {
                        TheUtil.ShowToastInfo(mContext,"注册成功");
                        dismiss();

                        LoginActivity activity = (LoginActivity)mContext;
                        // Opens the login dialog pre-filled with the new id and password, with
                        // auto-commit off.
                        activity.setLoginDialogParam(data.getQmId(), strPwd, false);
                    }
                    else
                    {
                        showCaptchaView(mCheckFlag == 1);
                        // A rejected SMS code is cleared, while the number and password stay for
                        // another try.
                        mEditRegTelCode.setText("");
                        TheUtil.ShowToastInfo(mContext,msg);
                    }
                }
            });
        }
    }

    /**
     * Makes the dialog window match its parent in both directions by rewriting the window's layout
     * attributes; onCreate calls it after initViews.
     */
    protected void calculateDialogSize()
    {
        Point imgSize = new Point(800,600);

        WindowManager windowManager = ((Activity)mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        Point dlgSize = new Point();
        float fImageScale = (float) (imgSize.x * 1.0 / imgSize.y);
        float fScreenScale = (float) (screenSize.x * 1.0 / screenSize.y);
        if (fImageScale > fScreenScale)
        {
            dlgSize.x = screenSize.x * 95 / 100;
            dlgSize.y = (int) (dlgSize.x / fImageScale);
        } else
        {
            dlgSize.y = screenSize.y * 95 / 100;
            dlgSize.x = (int) (dlgSize.y * fImageScale);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);

    }

    /**
     * Countdown started after each successful send-code reply. While it runs, it keeps the number
     * and password fields and the send button disabled; onFinish re-enables them and re-applies
     * the captcha flag.
     */
    private class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished)
        {
            mEditRegTelNumber.setEnabled(false);
            mEditRegTelPwd.setEnabled(false);

            mBtnRegTelSendCode.setEnabled(false);
            // Shows whole seconds left, rounded down: 59400 ms remaining reads as 59.
            mBtnRegTelSendCode.setText((millisUntilFinished / 1000) + "秒后重试");

        }
        @Override
        public void onFinish() {
            mEditRegTelNumber.setEnabled(true);
            mEditRegTelPwd.setEnabled(true);

            mBtnRegTelSendCode.setEnabled(true);
            mBtnRegTelSendCode.setText("发送验证码");

            // Re-syncs the captcha row with the flag from the latest reply, since a commit attempt
            // during the countdown may have changed it.
            showCaptchaView(mCheckFlag == 1);
        }
    }
}
