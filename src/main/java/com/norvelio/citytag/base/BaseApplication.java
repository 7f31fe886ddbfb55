/*
 * Sets up process-wide state when the app starts: the locale's country, a static self reference,
 * the Presenter host, crash handling, LitePal storage and two Bluetooth receivers. A foreground
 * watcher then clears the background flag when the app returns to the foreground. When the app
 * leaves the foreground, the watcher disconnects the BLE manager and ends the process. The public
 * fields are mutable state that other code can reach directly or through the setters.
 */
package com.norvelio.citytag.base;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.presenter.Presenter;

import ble.BleStateReceiver;
import ble.GattStateReceiver;
import bluetooth.connect.BleGattManager;

import org.litepal.LitePal;

import app.util2.AppForegroundWatcher;
import app.util2.CrashHandler;

public class BaseApplication extends Application {

    public final String tag = BaseApplication.class.getSimpleName();

    public static BaseApplication getInstance(){return instance;}
    /**
     * Null until onCreate assigns it, so getInstance cannot be relied on before the Application
     * has been created.
     */
    public static BaseApplication instance;

    public String country;
    public boolean isOnline;
    public String status = "";
    public boolean background = false;

    public boolean isRunning = false;

    public boolean isRunning() {
        return isRunning;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Takes the two-letter region of the current configuration locale, e.g. "US" for en_US, or
        // an empty string when the locale has no region.
        country = getResources().getConfiguration().locale.getCountry();
        L.d("country="+country);
        // Must come before the next call, which passes getInstance() to Presenter and would
        // otherwise hand it null.
        instance=this;
        String ip = "http://api.device-locator.example";
        Presenter.getInstance(getInstance()).setIp(ip);

        CrashHandler.getInstance().init(getApplicationContext());
        LitePal.initialize(this);
        // Receives Bluetooth adapter state changes for as long as the process lives.
        registerReceiver(new BleStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Registered on the in-process LocalBroadcastManager, so it only hears GATT-disconnect
        // intents sent through that same manager, never system broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(new GattStateReceiver(), new IntentFilter(GattStateReceiver.ACTION_GATT_DISCONNECTED));

        AppForegroundWatcher watcher = new AppForegroundWatcher();
        watcher.register(this, new AppForegroundWatcher.ForegroundListener() {
            @Override
            public void onForeground() {
                L.e("onFront");
                background = false;
            }
            @Override
            public void onBackground() {
                L.e("onBack");
                // drop the BLE connection and quit the process once the app leaves the foreground
                BleGattManager manager = BleGattManager.getInstance(getApplicationContext());
                manager.disconnect();
                System.exit(0);
            }
        });

    }
}
