package com.calldorado.android.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdLoadingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
