/*
 * Abstract binding for the generic opt-in page that exposes nine of its views as final public
 * fields. These include the header and body texts, the call-to-action button, the theme image, the
 * progress bar, a CCPA section and the root layout. The constructor receives every mapped view,
 * including six guidelines and a scroll view, in a fixed parameter order. It keeps only the nine
 * it exposes, so a subclass must pass its arguments in exactly that order.
 */
package com.calldorado.optin.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.progressbar.StateProgressBar;

public abstract class PageGenericBinding extends ViewDataBinding {

    @NonNull
    public final TextView headerText;
    /**
     * Typed as plain View, so callers can only use generic View operations such as visibility on
     * it without casting.
     */
    @NonNull
    public final View ccpaSection;
    @NonNull
    public final StateProgressBar progressBar;
    @NonNull
    public final TextView bodyContent;
    @NonNull
    public final TextView bodyContentOptional;
    @NonNull
    public final TextView bodyTitle;
    @NonNull
    public final Button ctaButton;
    @NonNull
    public final AppCompatImageView themeImage;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The guideline parameters and the ScrollView are accepted only to match the argument list the
     * implementation passes. None of them is stored, so no field gives access to them.
     */
    protected PageGenericBinding(Object localField, View root, int localFieldCount
        , Guideline guideline, Guideline guideline14, Guideline guideline15
        , Guideline guideline2, Guideline guideline3, Guideline guideline4
        , TextView headerText, View ccpaSection
        , StateProgressBar progressBar, TextView bodyContent, TextView bodyContentOptional
        , TextView bodyTitle, Button ctaButton, AppCompatImageView themeImage,
        ConstraintLayout rootLayout, ScrollView scrollView) {
        // Hands the root and the local field count to ViewDataBinding before any view field is
        // assigned.
        super(localField, root, localFieldCount);
        this.headerText = headerText;
        this.ccpaSection = ccpaSection;
        this.progressBar = progressBar;
        this.bodyContent = bodyContent;
        this.bodyContentOptional = bodyContentOptional;
        this.bodyTitle = bodyTitle;
        this.ctaButton = ctaButton;
        this.themeImage = themeImage;
        this.rootLayout = rootLayout;
    }

}
