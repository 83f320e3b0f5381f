/*
 * For a "ccpaOptinCalldorado" broadcast, matched case-insensitively and carrying a "ccpaState"
 * extra, it starts third parties through OptinHelper and passes Calldorado the negation of
 * OptinApi.Legality.b. The extra's value itself is never read.
 */
package com.quamerel.todo.genericOptin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.Calldorado;
import com.calldorado.optin.OptinApi;

public class CCPABroadcastReceiver extends BroadcastReceiver{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if(intent != null && "ccpaOptinCalldorado".equalsIgnoreCase(intent.getAction()))
    {
      if(intent.hasExtra("ccpaState"))
      {
        OptinHelper.startThirdParties(context, "CCPA receiver");
        Calldorado.a(context, !OptinApi.Legality.b(context));
      }
    }
  }
}
