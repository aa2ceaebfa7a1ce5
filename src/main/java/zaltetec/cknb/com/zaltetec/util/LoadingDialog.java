/*
 * Loading popup on a black background with a progress bar, a GPS-loading message and two buttons
 * from popup_gpsloading. The constructor is protected, so it is created from this package or a
 * subclass. A listener stored in clickListener before the dialog is first shown is attached to
 * both buttons in onCreate; one set afterwards is not applied.
 */
package zaltetec.cknb.com.zaltetec.util;

import Cknb.HiddenTag.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	Context context;
	ProgressBar progressBar;
	TextView contentView;
	Button leftButton, rightButton;

	protected LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Read once in onCreate and shared by both buttons, so it has to tell them apart by the
	 * clicked View.
	 */
	View.OnClickListener clickListener;

	private void setButtonListener(View.OnClickListener mClickListener) {
		leftButton.setOnClickListener(mClickListener);
		rightButton.setOnClickListener(mClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; setCancelable(false) keeps
		// Back and outside touches from closing the popup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setCancelable(false);

		setContentView(R.layout.popup_gpsloading);

		progressBar = findViewById(R.id.loading_progress);
		contentView = findViewById(R.id.gps_content);
		leftButton = findViewById(R.id.btn_left);
		rightButton = findViewById(R.id.btn_right);
		contentView.setText(context.getString(R.string.txt_scan_gpsload_content));

		progressBar.setVisibility(View.VISIBLE);

		if (clickListener != null) {
			setButtonListener(clickListener);
		}
	}
}
