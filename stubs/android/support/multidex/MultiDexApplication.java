// Stand-in for the Android support library's MultiDexApplication: from API 21 the platform loads
// every dex file itself, so it is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
