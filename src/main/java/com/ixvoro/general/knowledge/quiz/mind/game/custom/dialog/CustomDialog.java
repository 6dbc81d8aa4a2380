/*
 * Builds a titleless dialog from the custom_dialog layout. The Builder collects a title, a message
 * and up to two button texts with listeners, and create() inflates the layout, fills both text
 * views and wires each button. Each wired button forwards its click to its listener, passing the
 * dialog and the matching DialogInterface button constant.
 */
package com.ixvoro.general.knowledge.quiz.mind.game.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.general.knowledge.quiz.mind.game.R;

/**
 * A dialog with a title, a message and up to two buttons, laid out by custom_dialog. A button calls
 * its listener with the dialog, and the listener dismisses it. A button without a listener is not
 * shown.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// Must run before setContentView, since Android rejects window features requested
			// after content is added. Without it the platform title bar would appear above the
			// layout's own title view.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			// Both buttons go through the same helper. Passing BUTTON_POSITIVE or BUTTON_NEGATIVE
			// lets one listener shared by both buttons tell them apart.
			setButton(dialog, R.id.dialog_positive, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.dialog_negative, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * A null listener hides the button with GONE, so a one-button dialog leaves no space for
		 * the other, and any text given for it is ignored. A listener with null text still shows
		 * the button, because setText(null) gives it empty text.
		 */
		private void setButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The anonymous class captures dialog, listener and which, which is why those
			// parameters are final.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
