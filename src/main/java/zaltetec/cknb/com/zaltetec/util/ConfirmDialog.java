/*
 * Modal message dialog with an OK button and an optional cancel button, inflated from
 * dialog_alert. The constructor only stores the text and listeners; onCreate, which runs when the
 * dialog is first shown, sets up the window, wires the buttons and fills in the message. Key
 * presses, Back included, are consumed, so closing is left to the listeners, which must dismiss
 * the dialog themselves.
 */
package zaltetec.cknb.com.zaltetec.util;

import Cknb.HiddenTag.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	Context context;
	String message;
	String cancelText = null;
	String okText;
	RelativeLayout okButton;
	RelativeLayout cancelButton;
	View.OnClickListener okListener = null;
	View.OnClickListener cancelListener = null;
	TextView messageView;
	
	public ConfirmDialog(Context context, String message, String okText, String cancelText, 
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes; FLAG_DIM_BEHIND with dimAmount 0.8
		// darkens whatever lies behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_alert);
		
		// With a null okListener the OK button has no click handler.
		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(okListener);
		
		// The cancel button is made visible only when a cancel listener exists; otherwise it keeps
		// the visibility the layout gives it.
		if(cancelListener != null) {
			cancelButton = findViewById(R.id.btn_cancel);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(cancelListener);	
		}
		
		messageView = findViewById(R.id.text_body);
		messageView.setText(message);
	}
	
	/**
	 * Returning true marks every key event as handled, so Back cannot dismiss the dialog.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true; 
    }
}
