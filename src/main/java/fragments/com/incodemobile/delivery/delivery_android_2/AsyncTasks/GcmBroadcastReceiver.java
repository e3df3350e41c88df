package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to {@code GcmIntentService}, holding a partial wake lock
 * until the service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent itself goes to the service, so getMessageType there reads it.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
