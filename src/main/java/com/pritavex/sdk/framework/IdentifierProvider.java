package com.pritavex.sdk.framework;

import android.content.Context;

/**
 * The identifier an upload is filed under: the reporting app's package.
 */
class IdentifierProvider {

    static String getIdentifier(Context context) {
        return context.getPackageName();
    }
}
