/*
 * Shows a full-screen popup built from the umeng_update_dialog layout, in which every part starts
 * hidden. Callers switch on only the parts they need through the show methods, each of which also
 * sets that part's text or image. They fetch the buttons through the getters to attach their own
 * click handling. Title icon, title text and close button sit in a title bar container that any of
 * their show methods reveals. onClick dismisses the window when a view with the close id is
 * clicked.
 */
package com.galvirix.qmzsmarket.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;

public class PromptWindow extends PopupWindow implements View.OnClickListener
{
	private Context context;
	private ImageView titleIcon;
	private LinearLayout parentFrame;
	private TextView tvContent;
	private CheckBox cb;
	private Button btnOk, btnCancel, btnIgnore, btnClose;
	private TextView title;
	private View line;
	private RelativeLayout titleParent;

	public PromptWindow(Context context)
	{
		this.context = context;
		// The layout is inflated with no parent, so its root layout parameters are not applied;
		// the size settings below decide the popup's size.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.umeng_update_dialog, null);
		setContentView(view);
		// Both dimensions fill the parent, so the popup covers the area it is shown in.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// PopupWindow dismisses on outside touches and the back key only when it has a background
		// drawable, so an empty BitmapDrawable is set for that purpose.
		setBackgroundDrawable(new BitmapDrawable());
		// Views are looked up after the content view is set, and all of them stay hidden until a
		// show method is called.
		initView(view);
	}

	/**
	 * 初始化views，默认全部隐藏
	 * @param view 
	 */
	private void initView(View view)
	{
		parentFrame = (LinearLayout) view.findViewById(R.id.umeng_update_frame);
		titleIcon = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);
		btnClose = (Button) view.findViewById(R.id.umeng_update_id_close);
		tvContent = (TextView) view.findViewById(R.id.umeng_update_content);
		cb = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
		btnOk = (Button) view.findViewById(R.id.umeng_update_id_ok);
		btnCancel = (Button) view.findViewById(R.id.umeng_update_id_cancel);
		btnIgnore = (Button) view.findViewById(R.id.umeng_update_id_ignore);
		title = (TextView) view.findViewById(R.id.title);
		line = view.findViewById(R.id.line);
		titleParent = (RelativeLayout) view.findViewById(R.id.title_parent);
		// The title bar container is hidden along with its children, so showing a child alone
		// would leave it invisible; this is why the title-related show methods reveal it as well.
		titleParent.setVisibility(View.GONE);
		titleIcon.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		tvContent.setVisibility(View.GONE);
		cb.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
		btnIgnore.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}

	/**
	 * 显示title左边的icon
	 * @param iconResId 目标icon的id
	 */
	public void showTitleIcon(int iconResId){
		titleIcon.setVisibility(View.VISIBLE);
		titleParent.setVisibility(View.VISIBLE);
		titleIcon.setImageResource(iconResId);
	}
	/**
	 * 显示标题
	 * @param titleTxt
	 */
	public void showTitle(String titleTxt){
		title.setVisibility(View.VISIBLE);
		titleParent.setVisibility(View.VISIBLE);
		title.setText(titleTxt);
	}
	/**
	 * 显示titlebar的按钮
	 * @param btnTxt
	 */
	public void showBtnClose(String btnTxt){
		btnClose.setVisibility(View.VISIBLE);
		titleParent.setVisibility(View.VISIBLE);
		btnClose.setText(btnTxt);
	}
	/**
	 * 
	 * @Title: showTvContent 
	 * @Description: 显示内容文字
	 * @param contentTxt
	 */
	public void showTvContent(String contentTxt){
		// Unlike the title-bar parts, this does not touch titleParent.
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(contentTxt);
	}
	/**
	 * 
	 * @Title: showCheckBox 
	 * @Description: 显示打勾复选按钮
	 */
	public void showCheckBox(){
		cb.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示确定按钮并设置内容
	 * @param btnTxt
	 */
	public void showBtnOk(String btnTxt){
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setText(btnTxt);
	}
	/**
	 * 显示取消按钮并设置内容
	 * @param btnTxt
	 */
	public void showBtnCancel(String btnTxt){
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(btnTxt);
	}
	/**
	 * 显示忽略按钮，并设置内容
	 * @param btnTxt
	 */
	public void showBtnIgnore(String btnTxt){
		btnIgnore.setVisibility(View.VISIBLE);
		btnIgnore.setText(btnTxt);
	}
	/**
	 * 显示中间横线
	 */
	public void showLine(){
		line.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// Only the close id is handled; clicks from any other view do nothing here.
		int id = v.getId();
		switch (id)
		{
		case R.id.umeng_update_id_close:
			this.dismiss();
			break;

		}

	}
	/**
	 * Android calls onClick only for views that have this window registered as their listener, so
	 * the close button needs that listener for a click on it to dismiss the window.
	 */
	public Button getBtnClose(){
		return this.btnClose;
	}
	public Button getBtnOk(){
		return this.btnOk;
	}
	public Button getBtnCancel(){
		return this.btnCancel;
	}
	public Button getBtnIgnore(){
		return this.btnIgnore;
	}
}
