package com.alrira.niangao.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alrira.niangao.activity.MainActivity;
import com.alrira.niangao.activity.StartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

/**
 * Base of the app's tests: one server replacement on 127.0.0.1 for the whole run, the app pointed
 * at it, and helpers that wait for the app's requests and read its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static AppServer server;
    /**
     * Each newUser takes the next 11-digit number (the first is 13900000001), which the server's
     * get_code requires.
     */
    private static final AtomicLong phones = new AtomicLong(13900000000L);

    protected Context context;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = AppServer.start(0);
            // Set before any activity starts, so the app's requests go to this server.
            System.setProperty("niangao.head", "http://127.0.0.1:" + server.port() + "/aping/");
        }
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until no request of the app is in flight and its replies are handled. */
    protected static void settle() {
        // Gives up after 10 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (OkHttpClientManager.client.dispatcher().runningCallsCount() == 0) {
                // A reply handled by the first idle can start another request, so the looper is
                // idled and the count is checked again before returning.
                shadowOf(Looper.getMainLooper()).idle();
                if (OkHttpClientManager.client.dispatcher().runningCallsCount() == 0) {
                    return;
                }
            }
            try {
                // A short pause lets OkHttp's threads finish calls that are still running.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("the app's requests did not finish");
    }

    /** Starts an activity as the app does, and waits for its first requests. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Starts the launcher, which saves the start data, and the main screen it opens. */
    protected static MainActivity launch() {
        return start(MainActivity.class, started(start(StartActivity.class)));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so a second call on the same activity gives
        // the one before, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All the texts shown under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are not VISIBLE are skipped, along with everything under a hidden group.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The non-empty texts of each row a list's adapter makes, joined by spaces. */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            row.removeIf(String::isEmpty);
            out.add(String.join(" ", row));
        }
        return out;
    }

    /** A server reply for a direct call, the app's start params added. */
    protected String call(String url, String postData) throws Exception {
        Request.Builder builder = new Request.Builder().url(ApiUtils.addStartParams(context, url));
        if (postData != null) {
            builder.post(new FormBody.Builder().add("postData", postData).build());
        }
        // Runs synchronously; try-with-resources closes the response after the body is read.
        try (Response response = OkHttpClientManager.client.newCall(builder.build()).execute()) {
            return response.body().string();
        }
    }

    /** Registers a new phone user on the server (code from the SMS stand-in) and logs the app in. */
    protected String newUser() throws Exception {
        String phone = String.valueOf(phones.incrementAndGet());
        // Uses the same key as the server's REG_KEY; line breaks are removed so the Base64 stays
        // one query value.
        String enPhone = AesUtil.encrypt(phone, "YOUR_AES_KEY_16B").replace("\n", "");
        call(NetConstant.GET_CODE + "?enPhoneNum=" + android.net.Uri.encode(enPhone), null);
        // No SMS is sent, so the code is read back from the server.
        JSONObject post = new JSONObject().put("enPhoneNum", enPhone).put("code", server.lastCode(phone));
        // Saved under userToken so that the app's later requests run as this user.
        String token = new JSONObject(call(NetConstant.USER_REG, post.toString())).getString("token");
        SharedPreferencesUtils.setParam(context, "userToken", token);
        return phone;
    }

    /** Adds a record for the logged-in user through the server. */
    protected void addRecord(String chose, String money, String date, String type, String desc) throws Exception {
        JSONObject post = new JSONObject().put("chose", chose).put("money", money).put("date", date)
                .put("type", type).put("desc", desc);
        // The reply is not checked, so a rejected record fails silently here.
        call(NetConstant.ADD_RECORD, post.toString());
    }
}
