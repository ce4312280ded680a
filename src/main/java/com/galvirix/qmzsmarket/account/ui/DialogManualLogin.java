/*
 * Shows a progress-style dialog with the given id while a manual login is in progress. It has no
 * buttons or callbacks, and closing it is left to the code that showed it.
 */
package com.galvirix.qmzsmarket.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.ui.dialog.BaseDialog;

/**
 *  手动登陆中
 */

public class DialogManualLogin extends BaseDialog {
    private TextView mTvAccount;
    private String mQmId;

    /**
     * The id is kept until onCreate writes it to the text view.
     */
    public DialogManualLogin(Context context, String qmId) {
        super(context, R.style.progress_dialog);
        mQmId = qmId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qm_dialog_manual_login);
        mTvAccount = (TextView) this.findViewById(R.id.qm_tv_manual_login_account);
        mTvAccount.setText(mQmId);
    }
}
