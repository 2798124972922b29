/*
 * The progress dialog of the local file list: a spinner with the wait message, not cancelable by
 * a touch outside.
 */
package jalsarel.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.sys.cardvr.R;

public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.wait));
        setCanceledOnTouchOutside(false);
    }
}
