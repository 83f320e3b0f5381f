package app.callerid;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    public static void showSnackbar(Context context, ViewGroup container, String message) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
    }
}
