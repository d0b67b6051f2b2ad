package ringo.pizza;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {
    // Shown at once so that its own layout, with text_progress, replaces the default one.
    static public ProgressDialog prgDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.custom_progress);
        return dialog;
    }
}
