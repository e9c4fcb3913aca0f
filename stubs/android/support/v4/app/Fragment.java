// Stand-in for the Android support library's Fragment: Glide 3.7.0 names it in its overloads; the app passes none.
package android.support.v4.app;

public class Fragment {
}
