/*
 * A themed dialog with a message and a single confirm button, put together by the nested Builder.
 * Callers set the message, the button text and the listener, then call create. create inflates the
 * confirm layout, wires the button and returns the dialog without showing it.
 */
package com.talnonia.anyframe.control.mydialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

public class ConfiremDialog extends Dialog {


	public ConfiremDialog(Context context, int theme) {
		super(context, theme);
	}

	public ConfiremDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;

		private String positiveButtonText;

		/**
		 * Package-visible; create's click handler reads it when the button is pressed.
		 */
		View.OnClickListener positiveClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 */
		public Builder setMessage(int message) {
			// The text is resolved right away through the builder's context, so later changes to
			// the resource do not reach an already configured builder.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 */
		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("InflateParams")
		public ConfiremDialog create() {
			// Uses the Dialog style; the variable is final so the click handler can dismiss this
			// same dialog.
			final ConfiremDialog dialog = new ConfiremDialog(context,R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_confirm_layout, null);
			dialog.setContentView(layout);
			// set the dialog button
			TextView positiveButton = (TextView) layout
					.findViewById(R.id.txtv_confirm);
			// A null text hides the button. A text with no listener shows the button, but pressing
			// it neither runs code nor dismisses the dialog.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (positiveClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Dismissal comes first, so the caller's listener runs after the
							// dialog has started closing.
							dialog.dismiss();
							positiveClickListener.onClick(v);
						}
					});
				}
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			// set the info message
			if (message != null) {
				((TextView) layout.findViewById(R.id.txtv_info)).setText(message);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
