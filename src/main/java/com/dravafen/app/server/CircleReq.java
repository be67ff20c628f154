/*
 * Fetches every circle from the server with an authorized Volley GET and reports the outcome to
 * EventBus subscribers under TAGCIRCLE. Being offline or having the request fail both post
 * ServerStatus.ServerError. A null or "[]" reply posts ServerStatus.Empty.
 */
package com.dravafen.app.server;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/*
* 圈子相关请求
* */
public class CircleReq {
    /**
     * EventBus tag attached to every status this class posts.
     */
    public static final String TAGCIRCLE = "TAGCIRCLE";
    private final RequestManager mRequestManager;
    private final AccountReq mAccountReq;

    /**
     * Both collaborators are kept for the object's lifetime and used on every request and error.
     */
    protected CircleReq(RequestManager requestManager, AccountReq accountReq) {
        mRequestManager = requestManager;
        mAccountReq = accountReq;
    }

    public void pullAllCircles() {
        // Offline, subscribers get the same ServerError event as on a failed request, a centered
        // toast is shown, and nothing is queued.
        if (!AppUtil.isNetworkAvailable(DravaFenApplication.INSTANCE)) {
            EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError, TAGCIRCLE);
            ToastUtil.showCenter(R.string.check_network);
            return;
        }
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A successful reply is logged and passed to parseCircle.
                VolleyLog.e("response=%s", response);
                parseCircle(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures go to RequestManager first, then are announced as ServerError.
                mRequestManager.reportError(error);
                EventBus.getDefault().post(HealthKitReq.ServerStatus.ServerError, TAGCIRCLE);
            }
        };

        // The constructor without a method argument makes Volley send a GET.
        StringRequest strReq = new StringRequest("https://m.wearable.example/api/circle/get-all-circles", listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mAccountReq.getmAcceessToken());
                return params;
            }
        };
        DravaFenApplication.INSTANCE.addToRequestQueue(strReq, getClass().getName());
    }

    private void parseCircle(String response) {
        // The case-insensitive check matters only for the literal "[]"; any other non-null reply
        // posts no event from here.
        if (response == null || response.equalsIgnoreCase("[]")) {
            EventBus.getDefault().post(HealthKitReq.ServerStatus.Empty, TAGCIRCLE);
        }
    }
}
