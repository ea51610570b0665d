/*
 * A modal confirm dialog built from comfirm_dialog, with a content text and two buttons whose
 * clicks both go through one onClick. Callers set text, visibility and callbacks, then call
 * showDialog. When a button has a callback, that callback receives the dialog and decides whether
 * to close it.
 */
package com.belrero.gst.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.gst.R;

/**
 * 确认对话框：内容加一或两个按钮（btnCancel 在左、btnOk 在右），按钮无回调时点击即关闭
 */
public class ComfirmDialog extends Dialog implements View.OnClickListener {

	public interface DialogOnclick {
		void PerDialogclick(ComfirmDialog dialog);
	}

	TextView tvContent;
	Button btnCancel, btnOk;
	DialogOnclick okClick, cancelClick;

	public ComfirmDialog(Context context) {
		// Views are looked up right after setContentView, so they exist before any setter runs.
		super(context, R.style.common_dialog);
		setContentView(R.layout.comfirm_dialog);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	/** 空文字保留默认的“取消”/“确定” */
	public void setButtonText(String cancelText, String okText) {
		if (!TextUtils.isEmpty(cancelText))
			btnCancel.setText(cancelText);
		if (!TextUtils.isEmpty(okText))
			btnOk.setText(okText);
	}

	public void setshowButton(boolean showOk, boolean showCancel) {
		btnOk.setVisibility(showOk ? View.VISIBLE : View.GONE);
		// Hidden buttons use GONE, so they take no space in the layout.
		btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	public void setperClick(DialogOnclick okClick, DialogOnclick cancelClick) {
		// Either callback may be null, which makes that button close the dialog on click.
		this.okClick = okClick;
		this.cancelClick = cancelClick;
	}

	public void showDialog(String content) {
		tvContent.setText(content);
		show();
	}

	public void hideDialog() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Any view other than btnOk counts as cancel; only the two buttons are registered with
		// this listener.
		DialogOnclick click = v == btnOk ? okClick : cancelClick;
		// hideDialog runs only when no callback is set; otherwise closing is the callback's job.
		if (click != null)
			click.PerDialogclick(this);
		else
			hideDialog();
	}
}
