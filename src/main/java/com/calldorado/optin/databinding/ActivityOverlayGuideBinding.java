package com.calldorado.optin.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityOverlayGuideBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    protected ActivityOverlayGuideBinding(Object localField, View root, int localFieldCount, ConstraintLayout rootLayout) {
        super(localField, root, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
