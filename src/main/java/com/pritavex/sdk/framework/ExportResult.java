package com.pritavex.sdk.framework;

import android.os.Bundle;

/**
 * The flags an export leaves, with the parameters it ran on.
 */
class ExportResult {

    final Bundle bundle;
    final ExportParams params;

    ExportResult(Bundle bundle, ExportParams params) {
        this.bundle = bundle;
        this.params = params;
    }
}
