// Stand-in for the Android support library's FragmentManager: Glide 3.7.0 names it; the app hands it none.
package android.support.v4.app;

public class FragmentManager {
}
