/*
 * Compares the update info in the locally saved start data with the installed version code and
 * asks the user to update. It then downloads the APK over the shared OkHttp client into app
 * storage and opens the system installer. checkUpdate needs an Activity context, because the
 * permission request casts to Activity. When storage permission is missing, the download does not
 * start here; showDownloadDialog must be called once the grant arrives. Progress, failure and the
 * installer launch are all posted back to the main thread.
 */
package com.alrira.niangao.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alrira.niangao.bean.UpdateBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 检查更新，下载apk并交给系统安装
 */
public class UpdateManager {
    private final Context context;
    private final String apkUrl;
    private final String apkName;

    /**
     * apkName is the file name inside the app's external files directory, or inside the cache
     * directory when that is unavailable.
     */
    public UpdateManager(Context context, String apkUrl, String apkName) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.apkName = apkName;
    }

    /**
     * 启动数据里的apkVersion比应用的versionCode新时提示更新，强制更新时不能取消
     */
    public void checkUpdate() {
        // The update info comes from start data saved earlier; no request is made here.
        UpdateBean updateBean = Utils.getStartBean(context).updateBean;
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: apkVersion 12 against installed versionCode 11 shows the dialog, while 11 or
        // less returns. A failed package lookup leaves the version at 0, so any positive
        // apkVersion prompts.
        if (updateBean.apkVersion <= versionCode) {
            return;
        }
        // With forceUpdate the dialog ignores back and outside taps and has no negative button, so
        // 立即更新 is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(updateBean.updateTitle)
                .setMessage(updateBean.updateDesc)
                .setCancelable(!updateBean.forceUpdate)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // 没有存储权限先申请，结果由MainActivity.onRequestPermissionsResult处理
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        showDownloadDialog();
                    }
                });
        if (!updateBean.forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /**
     * 显示下载进度，下载完成后打开安装界面
     */
    public void showDownloadDialog() {
        // The maximum of 100 makes each progress value a whole percent.
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The dialog cannot be cancelled, so only the failure and success paths below dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("正在下载")
                .setView(progressBar)
                .setCancelable(false)
                .show();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final File file = new File(dir, apkName);
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(apkUrl).build();
        OkHttpClientManager.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> {
                    dialog.dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Opening the FileOutputStream truncates an earlier APK of the same name; a
                // failure to open it is an IOException and takes the failure path.
                try (ResponseBody body = response.body(); FileOutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; progress is then never
                    // posted, and the bar stays at 0 until the download ends.
                    long total = body.contentLength();
                    long sum = 0;
                    InputStream in = body.byteStream();
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: 4,194,304 of 8,388,608 bytes gives 50; the product is
                            // computed in long, so it does not wrap for large files.
                            final int progress = (int) (sum * 100 / total);
                            // One post per chunk of up to 8 KB; copying progress into a final
                            // local gives each posted runnable its own value.
                            handler.post(() -> progressBar.setProgress(progress));
                        }
                    }
                } catch (IOException e) {
                    // An HTTP error, a read error and a write error all dismiss the dialog and
                    // show 下载失败; return skips the installer launch.
                    onFailure(call, e);
                    return;
                }
                // This runs after try-with-resources has closed the file, so the installer sees
                // the complete APK.
                handler.post(() -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // NEW_TASK allows the start even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                });
            }
        });
    }
}
