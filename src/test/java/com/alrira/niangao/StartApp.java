package com.alrira.niangao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alrira.niangao.activity.MainActivity;
import com.alrira.niangao.activity.StartActivity;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.DateUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): the server replacement with a user who has
 * recorded a few things today, then the launcher as a phone opens it, followed to the screen it opens,
 * whose texts are printed and whose picture is saved to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void startApp() throws Exception {
        newUser();
        String today = DateUtil.getNowDateDF();
        // Dated today so the records fall in the current month.
        addRecord("expend", "25.5", today, "美食饮品", "午饭");
        addRecord("income", "3000", today, "工资", "");
        System.out.println("server replacement on port " + server.port());

        StartActivity launcher = start(StartActivity.class);
        // The launcher's Intent is followed by hand, so the next screen opens with exactly what
        // the launcher sent.
        Intent next = started(launcher);
        System.out.println("the launcher opened " + next.getComponent().getClassName());
        Activity screen = start(MainActivity.class, next);
        // 40 rounds of 25 ms give background loads about a second to post back before the picture
        // is taken.
        for (int i = 0; i < 40; i++) {
            // Glide loads the category icons on its own threads
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("screen texts: " + texts(root));
        // 720x1280 px is the configured 360x640dp at xhdpi, which has density 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist; FileOutputStream does not create directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }
}
