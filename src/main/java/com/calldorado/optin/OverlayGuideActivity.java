package com.calldorado.optin;

import android.app.Activity;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.calldorado.optin.databinding.ActivityOverlayGuideBinding;

/**
 * Shown over the system's overlay settings: tells the user to switch the app on there. A tap
 * anywhere closes it.
 */
public class OverlayGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityOverlayGuideBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_overlay_guide, null, false);
        setContentView(binding.getRoot());
        binding.rootLayout.setOnClickListener(v -> finish());
    }
}
