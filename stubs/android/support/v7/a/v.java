// Stand-in for the support library's AlertDialog.Builder (shrunk names), over the framework's.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class v {
    private final AlertDialog.Builder builder;

    public v(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Title. */
    public v a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Message. */
    public v b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Positive button. */
    public v a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Negative button. */
    public v b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public v a(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /** Creates the dialog. */
    public AlertDialog b() {
        return builder.create();
    }
}
