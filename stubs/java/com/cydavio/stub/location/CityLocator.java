// Stand-in for the device's location service (a location SDK that turns the phone's position into a
// city code): the city code is the system property "park.cityCode". It is checked at once and then
// every 2 s until it is set, and the listener hears it once, on the main thread.
package com.cydavio.stub.location;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class CityLocator {

    public static final String CITY_CODE_PROPERTY = "park.cityCode";
    private static final long RETRY_MILLIS = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnCityListener {
        void onCity(String cityCode);
    }

    public void start(final OnCityListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String cityCode = System.getProperty(CITY_CODE_PROPERTY);
                if (TextUtils.isEmpty(cityCode)) {
                    mHandler.postDelayed(this, RETRY_MILLIS);
                } else {
                    listener.onCity(cityCode);
                }
            }
        });
    }
}
