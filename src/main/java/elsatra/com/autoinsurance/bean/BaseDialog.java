/*
 * Builds a dialog with no title bar from base_dialog. Builder collects the title, the message, and
 * each button's text and click listener, then create() writes them into the layout's views.
 * create() only builds the dialog; the caller still has to show it.
 */
package elsatra.com.autoinsurance.bean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;

/**
 * 带标题、内容和两个按钮的提示框
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder so calls can be chained. Any value left unset reaches
     * setText or setOnClickListener as null.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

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

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(context);
            // This must run before setContentView, because Android refuses window features that
            // are requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.base_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            Button positive = dialog.findViewById(R.id.positive_btn);
            positive.setText(positiveText);
            // A click does not dismiss the dialog by itself; any dismissal has to come from the
            // listener passed in.
            positive.setOnClickListener(positiveListener);
            Button negative = dialog.findViewById(R.id.negative_btn);
            negative.setText(negativeText);
            negative.setOnClickListener(negativeListener);
            return dialog;
        }
    }
}
