package com.calldorado.android.ui;

import android.app.Activity;

public class CallerIdActivity extends Activity {
}
