/*
 * Entry activity. It records itself as the process-wide instance that other classes use for
 * preferences, assets, files and cache, then starts CustomService, opens MainActivity and closes.
 */
package tgl.gaming.stage.nusatogel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity0 extends AppCompatActivity {
    private static SplashActivity0 instance;

    public static SplashActivity0 getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before MainActivity is started, because MainActivity reads preferences through
        // getInstance. The reference is still held after finish().
        instance = this;

        startService(new Intent(this, CustomService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
