/*
 * Provides a dialog that is built in one of two ways. The three-argument constructor with strings
 * uses the Diy_Dialog style to show an influence and a suggestion text. The four-argument
 * constructor shows a string resource and a single confirm button, and forwards that button's
 * clicks to the ClickListenerInterface given through setClickListener.
 */
package com.jalnerel.weather.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnerel.weather.R;

/**
 * 带一个按钮的对话框
 *
 */
public class OneBtnTipsDialog extends Dialog implements View.OnClickListener {

	private TextView tvContent;
	private TextView tv_btn;
	private String content;
	private String confirm;

	/**
	 * Receives doConfirm when the confirm button is clicked; it is set only through
	 * setClickListener.
	 */
	private ClickListenerInterface listener;  

	public interface ClickListenerInterface { 
		void doConfirm();
	}

	public OneBtnTipsDialog(Context context, int theme) {
		super(context, theme);
	}

	public OneBtnTipsDialog(Context context, String influence, String suggest) {

		super(context, R.style.Diy_Dialog);
		init(context, influence, suggest);
	}

	public OneBtnTipsDialog(Context context, int theme, int content, String confirm) {
		super(context, theme);
		this.content = context.getString(content);
		this.confirm = confirm;

		// Touching outside the dialog does not dismiss this variant.
		setCanceledOnTouchOutside(false); 
		setContentView(R.layout.one_btn_tips_dialog);
		// initView must run after setContentView, since it looks up the views in the
		// one_btn_tips_dialog layout.
		initView();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_one_btn_tips_dialog_confirm:
			listener.doConfirm(); 
			break;
		}
	}

	/**
	 * 加载布局并显示影响和建议
	 */
	public void init(Context context, String influence, String suggest){

		// Inflated with a null parent and then set as the whole content of the dialog.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_diy_dialog, null);
		this.setContentView(view);

		TextView influencetxt = (TextView) view.findViewById(R.id.influence);
		TextView suggesttxt = (TextView) view.findViewById(R.id.suggest);

		influencetxt.setText(influence);
		suggesttxt.setText(suggest);

	} 

	/**
	 * 初始化控件
	 */
	private void initView() {

		tvContent = (TextView) findViewById(R.id.tv_one_btn_tips_dialog_content);
		tv_btn = (TextView) findViewById(R.id.tv_one_btn_tips_dialog_confirm);
		tv_btn.setOnClickListener(this);
		tvContent.setText(content);
		tv_btn.setText(confirm);
	} 

	/** 
	 * 设置监听
	 */
	public void setClickListener(ClickListenerInterface listener) {
		this.listener = listener;
	}

}
