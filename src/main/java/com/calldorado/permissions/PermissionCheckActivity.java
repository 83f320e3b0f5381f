package com.calldorado.permissions;

import android.app.Activity;

public class PermissionCheckActivity extends Activity {
}
