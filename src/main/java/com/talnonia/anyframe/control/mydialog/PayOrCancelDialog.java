/*
 * A themed dialog with a message, a pay button and a cancel button, built by the nested Builder.
 * The Builder stores the message and each button's text and listener. create inflates the
 * pay-cancel layout, sets the message and wires each button independently. It returns the dialog
 * unshown for the caller to display.
 */
package com.talnonia.anyframe.control.mydialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

public class PayOrCancelDialog extends Dialog {

	public PayOrCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	public PayOrCancelDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;

		private String positiveButtonText;
		private String cancelButtonText;

		/**
		 * Package-visible; read by create's click handlers when a button is pressed.
		 */
		View.OnClickListener positiveClickListener;
		View.OnClickListener cancelClickListener;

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
			// Looks up the resource text immediately through the context passed to the Builder.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the positive button listener
		 * 
		 */
		public Builder setPositiveButton(String positiveButtonText,
				View.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveClickListener = listener;
			return this;
		}

		/**
		 * Set the cancel button listener
		 * 
		 */
		public Builder setCancelButton(String cancelButtonText,
				View.OnClickListener listener) {
			this.cancelButtonText = cancelButtonText;
			this.cancelClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressLint("InflateParams")
		public PayOrCancelDialog create() {
			// Uses the Dialog style; final because the click handlers below dismiss this instance.
			final PayOrCancelDialog dialog = new PayOrCancelDialog(context,R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_paycancel_layout, null);
			dialog.setContentView(layout);
			// set the info message
			((TextView) layout.findViewById(R.id.txtv_info)).setText(this.message);
			// set the positive button
			TextView positiveButton = (TextView) layout
					.findViewById(R.id.txtv_pay);
			// A null text hides the pay button; for example, setting only a cancel text yields a
			// message with a single cancel button.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				// With text but no listener the button is visible yet inert, and pressing it does
				// not close the dialog.
				if (positiveClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Dismissing first means the dialog is closing before the pay
							// listener's code runs.
							dialog.dismiss();
							positiveClickListener.onClick(v);
						}
					});
				}
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			// set the cancel button
			TextView cancelButton = (TextView) layout
					.findViewById(R.id.txtv_cancel);
			// Handled exactly like the pay button and independently of it, so both, one or neither
			// may show.
			if (cancelButtonText != null) {
				cancelButton.setText(cancelButtonText);
				if (cancelClickListener != null) {
					cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							// The view passed on is the cancel TextView that was pressed.
							cancelClickListener.onClick(v);
						}
					});
				}
			} else {
				cancelButton.setVisibility(View.GONE);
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
