// Stand-in for the Android support library's ViewCompat (not served by Maven Central): the member hellocharts calls.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    /**
     * Calls View's method directly, which needs API 16; the library also serves older levels.
     */
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
