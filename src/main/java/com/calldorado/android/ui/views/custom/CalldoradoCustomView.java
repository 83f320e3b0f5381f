/*
 * Base view for custom screens: subclasses get empty lifecycle hooks to override, key-value
 * storage in the private shared preferences file "feature_config", and small UI helpers. saveItem
 * and findItem choose the preferences call by the runtime type of the value or default, and
 * getPhoneNumber and getContactName read two string keys through findItem. Feedback messages go to
 * a snackbar in a container set beforehand, or to a toast when none is set.
 */
package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.callerid.SnackbarUtil;
import app.callerid.UiUtils;

public class CalldoradoCustomView extends View {
    public static String TAG = CalldoradoCustomView.class.getName();

    /**
     * Only stored and returned; nothing in this class reads it, and it is kept apart from
     * getContext().
     */
    private Context calldoradoContext;
    private ViewGroup container;

    public CalldoradoCustomView(Context context) {
        super(context);
    }

    public void executeOnStart() {
    }

    public void executeOnResume() {
    }

    public void executeOnPause() {
    }

    public void executeOnStop() {
    }

    public void executeOnDestroy() {
    }

    /**
     * Each call returns a new, empty, unattached layout on this view's context.
     */
    public RelativeLayout getRelativeViewGroup() {
        return new RelativeLayout(getContext());
    }

    public LinearLayout getLinearViewGroup() {
        return new LinearLayout(getContext());
    }

    /**
     * Only Integer, String, Boolean, Long and Float are written; any other type or null writes
     * nothing, yet commit still runs, synchronously, with its result ignored.
     */
    public void saveItem(String key, Object value) {

        SharedPreferences spf = getContext().getSharedPreferences("feature_config", 0);
        final SharedPreferences.Editor editor = spf.edit();
        if (value instanceof Integer) {
            editor.putInt(key, ((int) value));
        } else if (value instanceof String) {
            editor.putString(key, ((String) value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((boolean) value));
        } else if (value instanceof Long) {
            editor.putLong(key, ((long) value));
        } else if (value instanceof Float) {
            editor.putFloat(key, ((float) value));
        }
        editor.commit();
    }

    /**
     * The default's type picks the getter, and a null or unsupported default returns null. A
     * stored value of another type makes the getter throw ClassCastException, e.g. saveItem("k",
     * 5L) then findItem("k", 0).
     */
    public Object findItem(String key, Object def) {

        Object returnItem = null;
        SharedPreferences spf = getContext().getSharedPreferences("feature_config", 0);
        if (def instanceof Integer) {
            returnItem = spf.getInt(key, ((int) def));
        } else if (def instanceof String) {
            returnItem = spf.getString(key, ((String) def));
        } else if (def instanceof Boolean) {
            returnItem = (spf.getBoolean(key, ((boolean) def)));
        } else if (def instanceof Long) {
            returnItem = spf.getLong(key, ((long) def));
        } else if (def instanceof Float) {
            returnItem = spf.getFloat(key, ((float) def));
        }
        return returnItem;
    }

    public Context getCalldoradoContext() {
        return calldoradoContext;
    }

    public void setCalldoradoContext(Context calldoradoContext) {
        this.calldoradoContext = calldoradoContext;
    }

    protected String getPhoneNumber() {
        // The String default makes findItem use getString, so the cast holds unless the key was
        // saved with another type.
        return (String) findItem("phone_number", "");
    }

    protected String getContactName() {
        return (String) findItem("contact_name", "");
    }

    public void setSnackBarContainer(ViewGroup container) {
        this.container = container;
    }

    protected void showFeedbackMessage(String message) {

        if (container != null) {
            SnackbarUtil.showSnackbar(getContext(), container, message);
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void dismissKeyboard(EditText editText) {
        UiUtils.hideKeyboard(getContext(), editText);
    }

    protected int convertDpToPixel(int dp) {
        return UiUtils.convertDpToPixel(dp, getContext());
    }

}
