/*
 * Shows a full-screen menu whose five buttons each open XqActivity with a different label in the
 * "xq" extra. It also has a back button and an overlay panel that can be opened and closed.
 * onCreate prepares the window before inflating the layout and sends every clickable view to the
 * single onClick handler. The resume and pause hooks report the screen to MobclickAgent.
 */
package com.alrira.niangao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrira.niangao.R;
import com.umeng.analytics.MobclickAgent;

public class CqxqActivity extends Activity implements View.OnClickListener {

    /**
     * cqglView is the overlay panel that cqxq_gl shows and cqgl_exit hides.
     */
    private View cqglView, xqView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window changes come before setContentView, because the title feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreen(this);
        setContentView(R.layout.activity_cqxq);

        findViewById(R.id.cqxq_back).setOnClickListener(this);
        findViewById(R.id.cqxq_gl).setOnClickListener(this);

        cqglView = findViewById(R.id.cqxq_cqgl);
        findViewById(R.id.cqgl_exit).setOnClickListener(this);

        findViewById(R.id.cqxq_333).setOnClickListener(this);
        findViewById(R.id.cqxq_12).setOnClickListener(this);
        findViewById(R.id.cqxq_30).setOnClickListener(this);
        findViewById(R.id.cqxq_365).setOnClickListener(this);
        findViewById(R.id.cqxq_52).setOnClickListener(this);
    }

    /**
     * Makes the status bar see-through. On Lollipop and later the layout extends under a
     * transparent status bar, on KitKat the translucent-status flag is set, and older versions are
     * left unchanged.
     */
    private void fullScreen(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = activity.getWindow();
                // LAYOUT_STABLE keeps the insets given to the layout the same when system bars
                // hide or show. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor
                // to take effect.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }else{
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTransparentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // ORs the flag into the existing attributes so that other window flags are kept,
                // then writes the attributes back.
                attributes.flags |= flagTransparentStatus;
                window.setAttributes(attributes);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cqxq_back) finish();
        else if(id == R.id.cqxq_gl) cqglView.setVisibility(View.VISIBLE);
        else if(id == R.id.cqgl_exit) cqglView.setVisibility(View.GONE);
        else if(id == R.id.cqxq_333){
            // Each launch branch differs only in the label it puts in the "xq" extra, so the same
            // target screen is opened for all five buttons.
            Intent intent = new Intent(this, XqActivity.class);
            intent.putExtra("xq", "333星球");
            startActivity(intent);
        }
        else if(id == R.id.cqxq_12){
            Intent intent = new Intent(this, XqActivity.class);
            intent.putExtra("xq", "12星球");
            startActivity(intent);
        }
        else if(id == R.id.cqxq_30){
            Intent intent = new Intent(this, XqActivity.class);
            intent.putExtra("xq", "30倒计星球");
            startActivity(intent);
        }
        else if(id == R.id.cqxq_365){
            Intent intent = new Intent(this, XqActivity.class);
            intent.putExtra("xq", "365星球");
            startActivity(intent);
        }
        else if(id == R.id.cqxq_52){
            Intent intent = new Intent(this, XqActivity.class);
            intent.putExtra("xq", "52星球");
            startActivity(intent);
        }
    }
}
