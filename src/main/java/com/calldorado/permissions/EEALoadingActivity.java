/*
 * Shows a scrollable loading screen while the stored "sdkIsInitialized" flag in the "calldorado"
 * preferences is false, and otherwise hands off straight to DynamicOptIn. onCreate builds every
 * view in code, and onResume starts one Timer running two tasks. The background task polls the
 * flag and the network, then either calls Calldorado.startCalldorado, opens the opt-in, or
 * finishes. The UI task advances a percentage and switches between the spinner and the error/retry
 * views through setLoadingVisible. onPause cancels the Timer, so each resume restarts polling from
 * zero.
 */
package com.calldorado.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callerid.BaseStrings;
import callerid.LinkTextBuilder;
import app.callerid.Logger;
import app.callerid.UiUtils;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;

import java.util.Timer;
import java.util.TimerTask;

public class EEALoadingActivity extends Activity
{
	/**
	 * Created fresh in each onResume and cancelled then nulled in onPause; a cancelled
	 * java.util.Timer cannot schedule again, which is why it is never reused.
	 */
	Timer timer;
	
	/**
	 * Percentage shown in percentText; reset to 0 on every resume and raised by 10 per UI tick up
	 * to 100, so it reaches 100 on the tenth tick, about 10 s after resume.
	 */
	int timerCounter = 0;
	
	/**
	 * Fetched in onCreate; its opt-in-ready flag is cleared on create and on resume, and the
	 * background task finishes this Activity once it reads it as set.
	 */
	ClientConfig clientConfig;
	
	public static final String TAG = EEALoadingActivity.class.getSimpleName();
	/**
	 * Assigned only in onCreate's view-building branch; onResume and setLoadingVisible dereference
	 * these views, so they need that branch to have completed.
	 */
	TextView percentText;
	private TextView statusText;
	private        TextView        errorText;
	private RelativeLayout retryLayout;
	private RelativeLayout spinnerLayout;
	
	/**
	 * Starts the opt-in Activity and finishes this one
	 *
	 * @param intentExtra where the call came from, used for logging
	 */
	private void startDynamicOptIn(String intentExtra)
	{
		// The extra records the caller for the opt-in's own logging; finishing afterwards takes
		// this screen off the back stack.
		Logger.log(TAG, "Starting dynamic opt-in from " +intentExtra);
		Intent intent = new Intent(EEALoadingActivity.this, DynamicOptIn.class);
		intent.putExtra("from", "startingDynamicOptIn() in " + EEALoadingActivity.class.getSimpleName());
		startActivity(intent);
		EEALoadingActivity.this.finish();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		clientConfig = CalldoradoApplication.getInstance(this).getClientConfig();
		// Cleared so a ready state left from an earlier opt-in cannot end this screen immediately.
		clientConfig.setOptInReady(false);
		Logger.log(TAG, "Started from " + getIntent().getStringExtra("from"));
		Logger.log(TAG, "onCreate()");
		
		SharedPreferences preferences = getSharedPreferences("calldorado", Context.MODE_PRIVATE);
		// The key defaults to false when absent, so a fresh install builds the loading screen;
		// true skips all UI and goes to the opt-in.
		boolean initFailed = preferences.getBoolean("sdkIsInitialized", false);
		if (!initFailed)
		{
			try
			{
				// Sizes are derived from dp so they scale with screen density: 32 dp padding, 48
				// dp section margin and a 72 dp logo and spinner box.
				int padding = UiUtils.dpToPx(32, this);
				int margin = UiUtils.dpToPx(48, this);
				int logoSize = UiUtils.dpToPx(72, this);
				
				LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);
				ScrollView scrollView = new ScrollView(this);
				scrollView.setLayoutParams(
						scrollViewLayoutParams
				);
				scrollView.setBackgroundColor(Color.WHITE);
				
				LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				// Vertical padding is doubled, giving 64 dp above and below the content.
				linearLayout.setPadding(padding, padding * 2, padding, padding * 2);
				scrollView.addView(
						linearLayout,
						linearLayoutLayoutParams
				);
				
				// Children added to linearLayout after this still appear, because it is already
				// attached to the content view.
				setContentView(scrollView);
				
				
				
				XMLAttributes xmlAttributes = XMLAttributes.getInstance(this);
				byte[] logoByte = xmlAttributes.getLogoBytes();
				
				// If the bytes are null or cannot be decoded, this line throws and the catch below
				// finishes the Activity.
				Bitmap logoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(logoByte, 0, logoByte.length), logoSize, logoSize, true);
				LinearLayout.LayoutParams logoLayoutParams = new
						LinearLayout.LayoutParams(
						
						logoSize,
						logoSize
				);
				logoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				
				ImageView logo = new ImageView(this);
				logo.setImageBitmap(logoBitmap);
				logo.setScaleType(ImageView.ScaleType.FIT_XY);
				linearLayout.addView(logo, logoLayoutParams);
				
				// The divider is twice the logo width (144 dp) and 2 px tall.
				LinearLayout.LayoutParams lineLayoutParams = new
						LinearLayout.LayoutParams(
						
						(logoSize * 2),
						2
				);
				lineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				lineLayoutParams.topMargin = padding;
				
				View line = new View(this);
				line.setBackgroundColor(Color.GRAY);
				linearLayout.addView(line, lineLayoutParams);
				
				LinearLayout.LayoutParams welcomeToLayoutParams = new
						LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				welcomeToLayoutParams.topMargin = margin;
				
				TextView welcomeTo = new TextView(this);
				welcomeTo.setTextSize(16);
				welcomeTo.setTextColor(Color.BLACK);
				welcomeTo.setGravity(Gravity.CENTER_HORIZONTAL);
				welcomeTo.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				
				// The same alternate-strings switch picks the welcome, description and status
				// texts below.
				if(clientConfig.useAlternateStrings())
				{
					welcomeTo.setText(BaseStrings.getInstance(this).welcomeTextAlternate);
				}
				else
				{
					welcomeTo.setText(BaseStrings.getInstance(this).welcomeText);
				}
				
				
				linearLayout.addView(welcomeTo, welcomeToLayoutParams);
				
				LinearLayout.LayoutParams descriptionLayoutParams = new
						LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				descriptionLayoutParams.topMargin = padding;
				
				
				LinkTextBuilder linkTextBuilder = new LinkTextBuilder(this);
				
				TextView description = new TextView(this);
				description.setTextSize(18);
				description.setTextColor(Color.BLACK);
				description.setGravity(Gravity.CENTER_HORIZONTAL);
				description.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				String text;
				String link;
				if(clientConfig.useAlternateStrings())
				{
					text = BaseStrings.getInstance(this).descriptionTextAlternate;
					link = BaseStrings.getInstance(this).descriptionLinkAlternate;
				}
				else
				{
					text = BaseStrings.getInstance(this).descriptionText;
					link = BaseStrings.getInstance(this).descriptionLink;
				}
				// LinkTextBuilder turns the link part into a span; SPANNABLE keeps the spans
				// intact in the TextView.
				description.setText(linkTextBuilder.build(null, text, link, LinkTextBuilder.LinkState.Enabled), TextView.BufferType.SPANNABLE);
				
				linearLayout.addView(description, descriptionLayoutParams);
				
				
				spinnerLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams spinnerLayoutParams = new
						RelativeLayout.LayoutParams(
						logoSize, logoSize
				);
				// Spinner and percentText both use CENTER_IN_PARENT in one RelativeLayout, so the
				// percentage overlays the spinner's centre; being added later, it is drawn on top.
				spinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				LinearLayout spinner = (LinearLayout) View.inflate(this, R.layout.spinner, null);
				
				spinnerLayout.addView(spinner, spinnerLayoutParams);
				
				
				percentText = new TextView(this);
				percentText.setText(timerCounter + "%");
				percentText.setTextSize(12);
				percentText.setTextColor(Color.BLACK);
				percentText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				
				RelativeLayout.LayoutParams percentTextParams = new
						RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				percentTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// percentText has not been laid out yet, so getHeight() returns 0 and this sets
				// the description margin to margin / 2 (24 dp), after the description was already
				// added.
				descriptionLayoutParams.topMargin = (margin / 2) - (percentText.getHeight() / 2);
				spinnerLayout.addView(percentText, percentTextParams);
				
				LinearLayout.LayoutParams spinnerLayoutParamsLinear = new
						LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				spinnerLayoutParamsLinear.gravity = Gravity.CENTER_HORIZONTAL;
				spinnerLayoutParamsLinear.topMargin = margin;
				
				spinnerLayout.setVisibility(View.VISIBLE);
				linearLayout.addView(spinnerLayout, spinnerLayoutParamsLinear);
				
				LinearLayout.LayoutParams statusLayoutParams = new
						LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				);
				// These params are shared with errorText further down, so status and error text
				// occupy the same slot.
				statusLayoutParams.topMargin = padding / 2;
				
				statusText =
						new TextView(this);
				statusText.setTextSize(14);
				statusText.setTextColor(Color.BLACK);
				statusText.setGravity(Gravity.CENTER_HORIZONTAL);
				statusText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
				if(clientConfig.useAlternateStrings())
				{
					statusText.setText(BaseStrings.getInstance(this).statusTextAlternate);
				}
				else {
					statusText.setText(BaseStrings.getInstance(this).statusText);
				}
				statusText.setVisibility(View.VISIBLE);
				linearLayout.addView(statusText, statusLayoutParams);
				
				
				Button retry = new Button(this);
				retry.setBackgroundColor(Color.LTGRAY);
				retry.setTextColor(Color.BLACK);
				retry.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
				retry.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				retry.setText(BaseStrings.getInstance(this).retryButtonText);
				retry.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Retrying needs both a network and a non-null Activity context from
						// CalldoradoPermissionHandler; otherwise it only logs and the error view
						// stays shown.
						if (UiUtils.isNetworkAvailable(EEALoadingActivity.this) && CalldoradoPermissionHandler.getActivityContext() != null)
						{
							SharedPreferences preferences = getSharedPreferences("calldorado", Context.MODE_PRIVATE);
							boolean initFailed = preferences.getBoolean("sdkIsInitialized", false);
							// A set flag goes to the opt-in; otherwise the SDK is started again
							// and the spinner is shown while the timer keeps polling.
							if (initFailed)
							{
								Logger.log(TAG, "Starting dynamic opt-in from try again");
								startDynamicOptIn("try again button");
							} else
							{
								Logger.log(TAG, "Finishing from try again");
								Calldorado.startCalldorado(CalldoradoPermissionHandler.getActivityContext(), null);
								setLoadingVisible(true);
							}
						}
						else
						{
							Logger.log(TAG, "No network available");
						}
					}
					
				});
				
				errorText = new TextView(this);
				errorText.setTextSize(14);
				errorText.setTextColor(Color.RED);
				errorText.setGravity(Gravity.CENTER_HORIZONTAL);
				errorText.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
				errorText.setText("Error connecting, please check your internet connection and try again.");
				errorText.setVisibility(View.GONE);
				
				retryLayout = new RelativeLayout(this);
				
				// Reusing percentTextParams centres the button, and sharing
				// spinnerLayoutParamsLinear gives it the spinner's spot; setLoadingVisible keeps
				// exactly one of the two visible.
				retryLayout.addView(retry, percentTextParams);
				retryLayout.setVisibility(View.GONE);
				linearLayout.addView(retryLayout, spinnerLayoutParamsLinear);
				linearLayout.addView(errorText, statusLayoutParams);
				
				
				LinearLayout.LayoutParams termsLayoutParams = new
						LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);
				termsLayoutParams.topMargin = margin;
				
				TextView terms =
						new TextView(this);
				terms.setTextSize(14);
				terms.setTextColor(Color.BLACK);
				terms.setGravity(Gravity.CENTER_HORIZONTAL);
				terms.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
				terms.setText(BaseStrings.getInstance(this).termsText);
				linearLayout.addView(terms, termsLayoutParams);
				
				// Offline at creation, the error and retry views show at once instead of waiting
				// for the first UI tick at 1 s.
				if(!UiUtils.isNetworkAvailable(this))
				{
					setLoadingVisible(false);
				}
			}
			catch (Exception e)
			{
				// Any exception during view building ends the Activity rather than leaving a
				// half-built screen.
				Logger.log(TAG, "Finishing from onCreate catch");
				e.printStackTrace();
				EEALoadingActivity.this.finish();
			}
		}
		else
		{
			startDynamicOptIn("onCreate()");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.log(TAG, "onResume()");
		SharedPreferences preferences = getSharedPreferences("calldorado", Context.MODE_PRIVATE);
		// Re-read because the flag can change while the Activity is paused.
		boolean initFailed = preferences.getBoolean("sdkIsInitialized", false);
		if (!initFailed)
		{
			clientConfig.setOptInReady(false);
			timer = new Timer();
			timerCounter = 0;
			percentText.setText(timerCounter + "%");
			TimerTask timerTask = new TimerTask()
			{
				// Runs on the Timer thread. Offline, it only logs. With the flag false, it
				// re-reads the flag: if it is now true, it opens the opt-in, or hides loading when
				// offline; otherwise it starts the SDK. With the flag true, it finishes if opt-in
				// is ready, else opens the opt-in.
				public void run()
				{
					// do in background thread
					if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
					{
						try
						{
							SharedPreferences preferences = getSharedPreferences("calldorado", Context.MODE_PRIVATE);
							boolean initFailed = preferences.getBoolean("sdkIsInitialized", false);
							if (!initFailed)
							{
								Logger.log(TAG, "backgroundInitializerTask running, sdkIsInitialized false");
								boolean initFailed2 = getSharedPreferences("calldorado", Context.MODE_PRIVATE).getBoolean("sdkIsInitialized", false);
								if (initFailed2)
								{
									Logger.log(TAG, "checkForFailure timerTask canceled, initFailed");
									// Network is checked again because it can drop between the
									// outer check and here.
									if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
									{
										startDynamicOptIn("checkForFailure()");
									}
									else
									{
										// View changes from the Timer thread are posted to the UI
										// thread.
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												setLoadingVisible(false);
											}
										});
									}
								}
								else
								{
									if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
									{
										Calldorado.startCalldorado(CalldoradoPermissionHandler.getActivityContext(), null);
									}
									else
									{
										Logger.log(TAG, "checkForFailure CDO not started yet and no network available");
									}
								}
							}
							else
							{
								if (clientConfig.isOptInReady())
								{
									Logger.log(TAG, "backgroundInitializerTask canceled, optin ready");
									// cancel() stops only this task; the UI task keeps ticking
									// until finish leads to onPause, which cancels the whole
									// Timer.
									cancel();
									finish();
								}
								else
								{
									if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
									{
										startDynamicOptIn("timer1");
									}
									else
									{
										Logger.log(TAG, "backgroundInitializerTask running");
										boolean initFailed2 = getSharedPreferences("calldorado", Context.MODE_PRIVATE).getBoolean("sdkIsInitialized", false);
										if (initFailed2)
										{
											Logger.log(TAG, "checkForFailure timerTask canceled, initFailed");
											if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
											{
												startDynamicOptIn("checkForFailure()");
											}
											else
											{
												runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														setLoadingVisible(false);
													}
												});
											}
										}
										else
										{
											if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
											{
												Calldorado.startCalldorado(CalldoradoPermissionHandler.getActivityContext(), null);
											}
											else
											{
												Logger.log(TAG, "checkForFailure CDO not started yet and no network available");
											}
										}
									}
								}
							}
						}
						catch (Exception e)
						{
							Logger.log(TAG, "backgroundInitializerTask canceled, exception " + e.getMessage());
							e.printStackTrace();
							// Read into a local because onPause can null the field concurrently
							// between the check and the cancel.
							Timer currentTimer = timer;
							if (currentTimer != null)
							{
								currentTimer.cancel();
							}
							EEALoadingActivity.this.finish();
						}
					}
					else
					{
						Logger.log(TAG, "backgroundInitializerTask running, No network, returning");
					}
				}
			};
			TimerTask uiUpdaterTask = new TimerTask()
			{
				public void run()
				{
					// views are updated on the UI thread
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (UiUtils.isNetworkAvailable(EEALoadingActivity.this))
							{
								setLoadingVisible(true);
								// Capped so repeated ticks hold at 100; for example, the twelfth
								// tick still shows 100%.
								timerCounter += 10;
								if (timerCounter > 100)
								{
									timerCounter = 100;
								}
								Logger.log(TAG, "uiUpdaterTask running, timerCounter = " + timerCounter);
								if (percentText != null)
								{
									percentText.setText(timerCounter + "%");
								}
							}
							else
							{
								// Losing the network shows retry and error each second; regaining
								// it switches back to the spinner on the next tick.
								setLoadingVisible(false);
								Logger.log(TAG, "uiUpdaterTask running, No network, returning");
							}
						}
					});
				}
			};
			
			// Background polling first runs at 3 s and then every 2 s; UI ticks start at 1 s and
			// repeat every 1 s. Both share the Timer's single thread, so a slow poll delays the
			// ticks.
			timer.schedule(timerTask, 3000, 2000); //delay in milliseconds
			timer.schedule(uiUpdaterTask, 1000, 1000);
		}
		else
		{
			startDynamicOptIn("onResume()");
		}
		
	}
	
	@Override
	protected void onPause()
	{
		Logger.log(TAG, "onPause()");
		if (timer != null)
		{
			timer.cancel();
			// purge drops the cancelled tasks; nulling the field lets onResume create a new Timer
			// and tells the background task's local check there is none.
			timer.purge();
			timer = null;
			System.gc();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Empty permission and result arrays are reported to the handler before the default back
		// handling closes the screen.
		CalldoradoPermissionHandler.sendCallback(new String[]{ }, new int[]{ });
		super.onBackPressed();
	}
	
	/**
	 * Toggles two exclusive groups, spinner with status or retry with error. It touches views, so
	 * callers on the Timer thread post it through runOnUiThread.
	 */
	private void setLoadingVisible(boolean isLoading) {
		
		if(isLoading) {
			errorText.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			spinnerLayout.setVisibility(View.VISIBLE);
		} else {
			retryLayout.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.VISIBLE);
			spinnerLayout.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}
	}
}
