/*
 * Receiver run on package upgrade. It calls UpgradeHelper.onUpgrade, copies Calldorado's EULA and
 * privacy-policy conditions into the opt-in PreferencesManager, and reapplies three colours after
 * a package replace. It then decides whether to mark the user as accepted and start third parties.
 * A one-time migration flag in default preferences separates the first run of this logic from
 * later ones.
 */
package com.quamerel.todo.genericOptin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.PreferencesManager;

import java.util.Map;

public class UpgradeReceiver extends BroadcastReceiver {

  private static final String TAG = UpgradeReceiver.class.getSimpleName();
  /**
   * Per receiver instance, it starts false and is set only from the condition map below.
   */
  boolean conditionsAccepted = false;
  SharedPreferences checkerPreferences;

  @Override
  public void onReceive(Context context, Intent intent) {
    UpgradeHelper.onUpgrade(context);
    Log.d("splash", "upgrade");
    if (intent != null) {
      Log.d("splash", "action = " + intent.getAction());
    }
    PreferencesManager pm = PreferencesManager.getInstance(context);

    Map<Calldorado.Condition, Boolean> conditionMap = Calldorado.a(context);

    // A null entry means the condition is missing from the map, so the stored flag stays
    // untouched. The Boolean is unboxed only after this check.
    if (conditionMap.get(Calldorado.Condition.EULA) != null) {
      pm.setOptinEulaAccepted(conditionMap.get(Calldorado.Condition.EULA));
      conditionsAccepted = conditionMap.get(Calldorado.Condition.EULA);
    }
    if (conditionMap.get(Calldorado.Condition.PRIVACY_POLICY) != null) {
      pm.setOptinPpAccepted(conditionMap.get(Calldorado.Condition.PRIVACY_POLICY));
      // When both entries exist, the privacy-policy value overwrites the EULA value. For example,
      // EULA true and policy false gives false.
      conditionsAccepted = conditionMap.get(Calldorado.Condition.PRIVACY_POLICY);
    }

    if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
      Calldorado.a(context, Color.parseColor("#FFFFFF"), Color.parseColor("#83ddff"), Color.parseColor("#4784dd"));
    }

    checkerPreferences = context.getSharedPreferences("checker", 0);
    if (checkerPreferences.getBoolean("firstrun", true)) {
      checkerPreferences.edit().putBoolean("firstrun", false).apply();
    }

    // One-time migration of the third-party consent state
    android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // On the first pass, a granted coarse location permission or accepted conditions count as
    // consent and are saved as accepted_key. The reloaded flag is set either way, so this branch
    // runs only once.
    if (!prefs.getBoolean("dau_3rd_party_user_reloaded", false)) {
      Log.d(TAG, "onReceive: migrating user ");
      if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || conditionsAccepted){
        // commit writes synchronously, so accepted_key is stored before third parties start.
        prefs.edit().putBoolean("accepted_key", true).commit();
        Log.d(TAG, "onReceive: conditions accepted");
        OptinApi.Legality.a(context, true);
        OptinHelper.startThirdParties(context, "upgrade");
      }
      prefs.edit().putBoolean("dau_3rd_party_user_reloaded", true).apply();
    } else {
      Log.d(TAG, "onReceive: no need for migration, trying to start third parties");
      // Later runs reuse the stored accepted_key, and third parties are started even when it is
      // false.
      if(prefs.getBoolean("accepted_key", false)){
        OptinApi.Legality.a(context, true);
      }
      OptinHelper.startThirdParties(context, "upgrade");
    }
  }
}
