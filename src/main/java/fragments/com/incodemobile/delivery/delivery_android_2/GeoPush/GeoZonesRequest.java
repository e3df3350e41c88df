package fragments.com.incodemobile.delivery.delivery_android_2.GeoPush;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the geo zones of the app, as a form POST of application=1 and
 * query=geo_zones like the other requests to GetRequestURLValue. The listener gets the JSON
 * answer as text.
 */
public class GeoZonesRequest extends StringRequest {

    public GeoZonesRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("application", "1");
        params.put("query", "geo_zones");
        return params;
    }
}
