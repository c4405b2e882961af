/*
 * A started service that refuses binding and stops itself when the app's task is removed.
 */
package tgl.gaming.stage.nusatogel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CustomService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }
}
