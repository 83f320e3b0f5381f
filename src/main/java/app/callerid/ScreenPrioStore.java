package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.data.Setting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches the screen priority and legacy spid and backs both with a SharedPreferences file.
 */
public class ScreenPrioStore {
  private static final String logTag = ScreenPrioStore.class.getSimpleName();
  private final String prefName = "calldorado.screenPrio";
  private ScreenPriority screenPrio = null;
  private Context context;

  private Object lock = new Object();
  String legacySpid;

  public ScreenPrioStore(Context con) {
    context = con;
  }

  /**
   * Each screen flag is on only when both client and server settings allow it; location comes from
   * the client setting alone.
   */
  public Setting getActualSetting() {
    final Setting clientSetting = CalldoradoApplication.getInstance(context).getClientConfig().getClientSetting();
    final Setting serverSetting = CalldoradoApplication.getInstance(context).getClientConfig().getServerSetting();

    Setting actualSetting = new Setting(clientSetting.isWic() && serverSetting.isWic(),
        clientSetting.isWicInContacts() && serverSetting.isWicInContacts(),
        clientSetting.isNoAnswer() && serverSetting.isNoAnswer(),
        clientSetting.isNoAnswerInContacts() && serverSetting.isNoAnswerInContacts(),
        clientSetting.isMissedCall() && serverSetting.isMissedCall(),
        clientSetting.isMissedCallInContacts() && serverSetting.isMissedCallInContacts(),
        clientSetting.isCompletedCall() && serverSetting.isCompletedCall(),
        clientSetting.isCompletedCallInContacts() && serverSetting.isCompletedCallInContacts(),
        clientSetting.isUnknownCaller() && serverSetting.isUnknownCaller(),
        clientSetting.isLocationEnabled());

    Logger.info(logTag, "clientSetting = " + clientSetting.toString());
    Logger.info(logTag, "serverSetting = " + serverSetting.toString());
    Logger.info(logTag, "actualSetting = " + actualSetting.toString());
    return actualSetting;
  }

  public String getScreenPrioId() {
    final String res;
    final ScreenPriority prio = getScreenPrio();
    if (prio != null) {
      res = prio.getId();
    } else {
      // "0" stands for no stored priority.
      res = "0";
    }
    return res;
  }

  public void setScreenPrio(ScreenPriority prio) {
    synchronized (lock) {
      screenPrio = prio;
      SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
      SharedPreferences.Editor editor = preferences.edit();
      if (screenPrio != null) {
        editor.putString("screenPrio", screenPrio.toJson(prio) + "");
      } else {
        // An empty string is what getScreenPrio treats as no stored priority.
        editor.putString("screenPrio", "");
      }
      // commit() writes synchronously, so the value is on disk before the lock is released.
      editor.commit();
    }
  }

  public ScreenPriority getScreenPrio() {
    synchronized (lock) {
      // Loads lazily from preferences; an unparsable value stays null and is read again on the
      // next call.
      if (screenPrio == null) {
        try {
          SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
          String v = preferences.getString("screenPrio", "");
          if (v != null && !v.isEmpty()) {
            screenPrio = ScreenPriority.fromJson(new JSONObject(v));
          }
        } catch (JSONException e) {
          e.printStackTrace();
          screenPrio = null;
        }
      }
    }
    return screenPrio;
  }

  public String getLegacySpid() {
    if (legacySpid == null) {
      SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
      // Defaults to "0" when nothing was stored; not guarded by the lock, unlike the priority.
      legacySpid = preferences.getString("legacySpid", "0");
    }
    return legacySpid;
  }

  public void setLegacySpid(String legacySpid) {
    this.legacySpid = legacySpid;
    SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString("legacySpid", legacySpid);
    editor.commit();
  }
}
