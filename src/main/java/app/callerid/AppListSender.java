package app.callerid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppListSender {


    static Map<InfoKey, String> infoMap = new HashMap<InfoKey, String>();

    // Sends the app list in the background until the server has confirmed it once
    public static void sendAppList(final Context context) {
        // Runs only while FTO_APPS is still empty; it is set to "1" once the server answers
        // "success", so until then every call starts another send thread.
        final PrefStore prefStore = new PrefStore(context);

        if (prefStore.get(PrefKeys.FTO_APPS).equals("")) {
            try {
                String ua = new DeviceInfo(context).getInfo();
                // Keeps the previous UA in the shared static map when this lookup yields an empty
                // string.
                if (!ua.equals("")) {
                    infoMap.put(InfoKey.UA, ua);
                }
                final EventSender eventSender = new EventSender(context);

                // Exceptions thrown inside this thread are not caught by the outer catch; it only
                // covers setup on the calling thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        RequestBuilder requestBuilder = new RequestBuilder(context);
                        Map<String, String> params;
                        String data;
                        infoMap.put(InfoKey.METHOD, RequestMethod.SET_APPS.toString());
                        params = requestBuilder.buildParams(infoMap);
                        data = StringEncoder.encode(requestBuilder.build(params));
                        try {
                            data = TextUtil.truncate(data, 5);
                        } catch (Exception e) {
                        }
                        final String response;
                        response = eventSender.send(EventType.EVENTS, data);
                        if (response != null) {
                            // Any other answer, or null, leaves the flag empty so the next call
                            // sends again.
                            if (response.equals("success")) {
                                prefStore.set(PrefKeys.FTO_APPS, "1");
                            }
                        }


                    }
                });
                thread.start();

            } catch (Exception e) {
                String errorType = Messages.GENERIC_ERROR;
                String errorMsg = "";
                try {
                    if (e.getMessage() != null) {
                        errorMsg = e.getMessage();
                    }
                    ErrorReporter.report(context, AppListSender.class, errorType, e, false);

                } catch (Exception e2) {
                    errorMsg = "Fail To Catch Exception";
                    ErrorReporter.report(context, AppListSender.class, errorType, errorMsg, false);
                }
            }

        }
    }
}
