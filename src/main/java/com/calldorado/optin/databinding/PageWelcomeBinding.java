/*
 * Abstract binding for the welcome page of the opt-in flow. It exposes as public final fields the
 * four content texts, the two "more" texts, the header, the accept button, the progress bar, the
 * theme image and the root layout. The constructor takes twenty-two views in a fixed order,
 * including two barriers, two LinearLayout groups, seven guidelines and a RelativeLayout. It
 * stores only the eleven it exposes, so the order of arguments in the implementation class must
 * match this parameter list exactly.
 */
package com.calldorado.optin.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.progressbar.StateProgressBar;

public abstract class PageWelcomeBinding extends ViewDataBinding {

    @NonNull
    public final TextView content1Text;
    @NonNull
    public final TextView content22Text;
    @NonNull
    public final TextView content32Text;
    @NonNull
    public final TextView content4Text;
    /**
     * The button named acceptButton here is the view with id content_accept_btn in the
     * implementation's id table.
     */
    @NonNull
    public final Button acceptButton;
    @NonNull
    public final TextView contentMore1Text;
    @NonNull
    public final TextView contentMore2Text;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final StateProgressBar progressBar;
    @NonNull
    public final AppCompatImageView themeImage;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Barriers, groups, guidelines and the RelativeLayout named scrollView are received but never
     * stored. Layout code that needs them has to find them another way.
     */
    protected PageWelcomeBinding(Object localField, View root, int localFieldCount
        , Barrier barrier, Barrier barrier2, TextView content1Text, TextView content22Text
        , TextView content32Text, TextView content4Text, Button acceptButton
        , TextView contentMore1Text, TextView contentMore2Text, LinearLayout group1
        , LinearLayout group2, Guideline guideline, Guideline guideline2, Guideline guideline3
        , Guideline guideline4, Guideline guideline5, Guideline guideline6, Guideline guideline7
        , TextView headerText
        , StateProgressBar progressBar, AppCompatImageView themeImage,
        ConstraintLayout rootLayout, RelativeLayout scrollView) {
        // The base class must be initialised first, because it takes ownership of the root view
        // and sets up the binding's local field count.
        super(localField, root, localFieldCount);
        this.content1Text = content1Text;
        this.content22Text = content22Text;
        this.content32Text = content32Text;
        this.content4Text = content4Text;
        this.acceptButton = acceptButton;
        this.contentMore1Text = contentMore1Text;
        this.contentMore2Text = contentMore2Text;
        this.headerText = headerText;
        this.progressBar = progressBar;
        this.themeImage = themeImage;
        this.rootLayout = rootLayout;
    }

}
