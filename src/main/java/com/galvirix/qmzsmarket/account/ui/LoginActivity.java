/*
 * Hosts the login and registration dialogs and decides which flow runs at start. The login type
 * from the intent, which defaults to USER_LOGIN, selects doLogin for the plain and floating-view
 * logins and doSwitch for either account switch. doLogin tries an automatic login with the saved
 * account through AccountCenter and otherwise shows DialogLogin. doSwitch first stores the current
 * session as a used account. DialogReg returns here through setLoginDialogParam or
 * showDialogLogin.
 */
package com.galvirix.qmzsmarket.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.account.AccountCenter;
import com.galvirix.qmzsmarket.account.QMUser;
import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.db.DBCommonDef;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.model.PreferenceUtil;
import com.galvirix.qmzsmarket.ui.activity.BaseActivity;

public class LoginActivity extends BaseActivity
{
    public final static String ARGUMENT_LOGIN_TYPE="LoginType";  //登陆类型

    public static final int	DIALOG_REG = 1;
    public static final int	DIALOG_LOGIN = 2;

    public final static int USER_LOGIN = 1;
    public final static int USER_SWITCH_ACCOUNT = 2;
    public final static int USER_INTERNAL_SWITCH_ACCOUNT = 3;
    public final static int USER_FLOAT_VIEW_LOGIN = 4;

    public AccountCenter mAccountCenter;
    public int mLoginType;

    /**
     * Application context, used here only to read preferences.
     */
    private Context mContext;
    private Handler mHandler = new Handler();
    /**
     * Login parameters waiting for the managed-dialog path; onPrepareDialog applies them once and
     * clears them, so a later showing starts empty.
     */
    private Bundle mLoginDialogParam;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mLoginType = getIntent().getIntExtra(ARGUMENT_LOGIN_TYPE, USER_LOGIN);
        mContext = getApplicationContext();

        setContentView(R.layout.qm_activity_login);

        switch (mLoginType)
        {
            case USER_LOGIN:
            {
                doLogin();
            }
            break;
            case USER_SWITCH_ACCOUNT:
            {
                doSwitch();
            }
            break;
            case USER_INTERNAL_SWITCH_ACCOUNT:
            {
                doSwitch();
            }
            break;
            case USER_FLOAT_VIEW_LOGIN:
            {
                doLogin();
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected Dialog onCreateDialog(int	id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_REG:
            {
                dialog = new DialogReg(this);
            }
            break;
            case DIALOG_LOGIN:
            {
                dialog = new DialogLogin(this);
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id)
        {
            case DIALOG_LOGIN:
                if(mLoginDialogParam != null)
                {
                    ((DialogLogin)dialog).setDialogParam(mLoginDialogParam);
                    mLoginDialogParam = null;
                }
                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    /**
     * Builds the bundle that DialogLogin reads and shows a new login dialog with it at once. It
     * then clears the field, so onPrepareDialog won't apply the same values again. DialogReg calls
     * this with bAutoLogin false.
     */
    public void setLoginDialogParam(final String strQMId, final String strPwd, boolean bAutoLogin)
    {
        mLoginDialogParam = new Bundle();
        mLoginDialogParam.putBoolean(DialogLogin.TAG_AUTO_COMMIT, bAutoLogin);
        mLoginDialogParam.putString(DialogLogin.TAG_USER_NAME, strQMId);
        mLoginDialogParam.putString(DialogLogin.TAG_PASSWORD, strPwd);

        DialogLogin dialog = new DialogLogin(this);
        dialog.setDialogParam(mLoginDialogParam);
        mLoginDialogParam = null;
        dialog.show();
    }

    public void delayShowDialog(final int nDlgType)
    {
        // Posts the request to run 10 ms later on the handler, so the dialog is created after the
        // current event finishes; an unknown type does nothing.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                switch (nDlgType)
                {
                    case DIALOG_REG:
                        showDialogReg();
                        break;
                    case DIALOG_LOGIN:
                        showDialogLogin();
                        break;
                    default:
                        break;
                }
            }
        }, 10);
    }

    public void doLogin()
    {
        mAccountCenter = new AccountCenter(this);

        AccountInfo accountInfo = DBCenter.getInstance().loadAutoAccount();
        // Auto login defaults to true when the preference was never saved. It also needs a stored
        // account marked ACCOUNT_STATUS_AUTO; otherwise the login dialog is shown.
        boolean autologin = PreferenceUtil.getPrefBoolean(mContext, "autologin", true);

        if(autologin && accountInfo != null && accountInfo.getStatus() == DBCommonDef.ACCOUNT_STATUS_AUTO)
            mAccountCenter.loginAutoType(accountInfo.getQmId(),
                    accountInfo.getQt(), true);
        else
            showDialogLogin();
    }

    public void doSwitch()
    {
        mAccountCenter = new AccountCenter(this);
        // When a session is active, the current account is saved as ACCOUNT_STATUS_USED with its
        // qt and the current timestamp. The login dialog is shown either way.
        if(QMUser.getInstance().getCurrentLoginServerInfo() != null)
            DBCenter.getInstance().saveAccount(new AccountInfo(QMUser.getInstance().getQmId(),
                    QMUser.getInstance().getCurrentLoginServerInfo().getQt(), DBCommonDef.ACCOUNT_STATUS_USED, Protocol.getTimeStamp()));
        showDialogLogin();
    }

    public void showDialogLogin()
    {
        DialogLogin dlg = new DialogLogin(this);
        dlg.show();
    }

    public void showDialogReg()
    {
        DialogReg dlg = new DialogReg(this);
        dlg.show();
    }
}
