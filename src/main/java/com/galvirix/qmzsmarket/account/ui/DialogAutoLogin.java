/*
 * Shows a progress-style dialog while an automatic login runs. It displays the given id and offers
 * a switch-account button. A click calls the registered OnSwitchAccountListener, or does nothing
 * if none is set. The listener is read at click time, so it can be set before or after the dialog
 * is shown.
 */
package com.galvirix.qmzsmarket.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.ui.dialog.BaseDialog;

/**
 *  自动登陆中...提示框
 *  点击切换账号按钮时回调 {@link OnSwitchAccountListener}
 */

public class DialogAutoLogin extends BaseDialog {
    public interface OnSwitchAccountListener {
        void onSwitch();
    }

    private TextView mTvAccount;
    private Button mBtnSwitchAccount;
    private OnSwitchAccountListener mOnSwitchAccountListener;
    private String mQmId;

    /**
     * The id is only stored here. The view that shows it exists once onCreate has run.
     */
    public DialogAutoLogin(Context context, String qmId) {
        super(context, R.style.progress_dialog);
        mQmId = qmId;
    }

    public void setOnSwitchAccountListener(OnSwitchAccountListener onSwitchAccountListener) {
        this.mOnSwitchAccountListener = onSwitchAccountListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qm_dialog_auto_login);
        mTvAccount = (TextView) this.findViewById(R.id.qm_tv_auto_login_account);
        mTvAccount.setText(mQmId);
        mBtnSwitchAccount = (Button) this.findViewById(R.id.qm_btn_switch_account);
        mBtnSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the click is ignored.
                if(mOnSwitchAccountListener != null){
                    mOnSwitchAccountListener.onSwitch();
                }
            }
        });

    }
}
