// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp), a billing service that can't be
// had here. createPayment never pays: it answers the calling activity's onActivityResult with request
// code REQUEST_CODE_PAYMENT, RESULT_OK and the extras pay_result "invalid" (no payment channel is
// installed), error_msg and extra_msg.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1000;

    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        data.putExtra("pay_result", "invalid");
        data.putExtra("error_msg", "no payment channel");
        data.putExtra("extra_msg", "");
        if (PingppLog.DEBUG) {
            Log.d("Pingpp", "charge: " + charge + " -> " + data.getStringExtra("pay_result"));
        }
        // The stub answers later on the main looper by calling onActivityResult directly, whereas
        // Ping++ starts its own payment activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
