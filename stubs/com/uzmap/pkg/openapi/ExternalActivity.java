/*
 * Stand-in for the APICloud engine's ExternalActivity (not served by any registry). It hosts no HTML5 app:
 * it keeps the listeners by event name, lets a caller raise an HTML5 event with dispatchHtml5Event, and logs
 * what is sent to the HTML5 side under the log tag "Html5".
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExternalActivity extends Activity {

    private final List<Html5EventListener> html5Listeners = new ArrayList<>();

    public void addHtml5EventListener(Html5EventListener listener) {
        html5Listeners.add(listener);
    }

    public void sendEventToHtml5(String name, JSONObject extra) {
        Log.i("Html5", name + " " + extra);
    }

    public void dispatchHtml5Event(String name, Object extra) {
        for (Html5EventListener listener : new ArrayList<>(html5Listeners)) {
            if (listener.getName().equals(name)) {
                listener.onReceive(null, extra);
            }
        }
    }
}
