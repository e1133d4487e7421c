/*
 * Runs an update check and, when the user agrees, downloads and installs a new APK. onCreate
 * starts the dot animation and asks UpgradeRepo for upgrade info, and the callback switches the
 * screen to "update available", "up to date" or an error text. The action button leads from an
 * update dialog to a progress dialog, while a worker thread streams the APK into the external
 * cache directory. The worker talks to the UI only through the handler's what codes (1 progress, 2
 * download finished, 3 dot tick) and the shared fields progress and cancelled. After a signature
 * check, the install dialog hands the file to the system installer.
 */
package cn.alteza.stzapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.UpgradeEntity;
import cn.alteza.stzapp.repo.UpgradeRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class STZCVersionCheckActivity extends STZCBaseTitleActivity {

    /**
     * Index of the next dot string in the checking animation, kept in 0..3 by updateCheckingDots.
     */
    int dotCount = 0;

    private TextView titleView = null;
    private TextView pointView = null;
    private TextView descView = null;
    private TextView actionButton = null;

    private ProgressBar progressBar = null;
    /**
     * Volatile because the dialog's cancel button and onDestroy set it on the UI thread while the
     * download thread reads it after each chunk it writes.
     */
    private volatile boolean cancelled = false;
    private UpgradeEntity upgradeEntity = null;
    private AlertDialog dialog = null;

    /**
     * Percent of the APK downloaded, written by the worker thread just before it sends message 1.
     */
    private int progress;

    /**
     * Runs on the thread that built the activity, so the worker thread only posts what codes here
     * and never touches views itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Update progress bar.
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    showInstallDialog();
                    break;
                case 3:
                    updateCheckingDots();
                    break;
            }
            return true;
        }
    });

    private void initViews() {
        setTitle("检查更新");
        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, new STZTitleBar.TitleLeftCallback() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        titleView = findViewById(R.id.stz_sdk_upgrade_title);
        descView = findViewById(R.id.stz_sdk_upgrade_desc);
        actionButton = findViewById(R.id.stz_sdk_upgrade_btn);
        pointView = findViewById(R.id.stz_sdk_upgrade_title_point);
        if (UpgradeRepo.getInstance().getPackageInfo(this) != null) {
            descView.setText("当前版本：" + UpgradeRepo.getInstance().getPackageInfo(this).versionName);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateDialog();
            }
        });
    }

    private void showMessage(String message) {
        // Dropping the pending message 3 ends the dot animation, because each tick only
        // reschedules itself from inside the handler.
        handler.removeMessages(3);
        titleView.setText(message);
        pointView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    private void showUpdateAvailable(UpgradeEntity entity) {
        handler.removeMessages(3);
        titleView.setText("检查到更新");
        pointView.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        if (UpgradeRepo.getInstance().getPackageInfo(this) != null && entity != null) {
            descView.setText("当前版本：" + UpgradeRepo.getInstance().getPackageInfo(this).versionName);
        }
    }

    private void showUpToDate(UpgradeEntity entity) {
        handler.removeMessages(3);
        titleView.setText("已经是最新版本");
        pointView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        if (UpgradeRepo.getInstance().getPackageInfo(this) != null && entity != null) {
            descView.setText("当前版本：" + UpgradeRepo.getInstance().getPackageInfo(this).versionName);
        }
    }

    private void downloadApk() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no URL, or an empty one, the thread ends at once and no dialog follows,
                    // so the progress dialog stays open.
                    if (null != upgradeEntity && null != upgradeEntity.getUrl() && !"".equals(upgradeEntity.getUrl())) {
                        // Create new URL.
                        URL url = new URL(upgradeEntity.getUrl());
                        // Open the connection.
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // Download size.
                        int fileLength = connection.getContentLength();
                        // Get res.
                        InputStream inputStream = connection.getInputStream();
                        File fileDir = new File(getExternalCacheDir().getPath());
                        if (!fileDir.exists()) {
                            fileDir.mkdir();
                        }
                        // installApk rebuilds this same path, so the two must stay in step. Each
                        // download overwrites the previous file.
                        String apkFilename = getExternalCacheDir().getPath() + "/stz_app.apk";
                        File apkFile = new File(apkFilename);
                        FileOutputStream outputStream = new FileOutputStream(apkFile);
                        int downLoad = 0;
                        byte[] buffer = new byte[1024];
                        int res = 0;
                        // Example: with a content length of 2048 the first 1024-byte read sets
                        // progress to 50. When read returns 0 or less, message 2 opens the install
                        // dialog. If the loop instead stops on cancelled, no message 2 is sent.
                        do {
                            res = inputStream.read(buffer);
                            downLoad += res;
                            //The current download progress.
                            progress = (int) (((float) downLoad / fileLength) * 100);
                            handler.sendEmptyMessage(1);
                            if (res <= 0) {
                                handler.sendEmptyMessage(2);
                                break;
                            }
                            outputStream.write(buffer, 0, res);
                        } while (!cancelled);
                        // Clean.
                        outputStream.close();
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void installApk() {
        try {
            File apkFile = new File(getExternalCacheDir().getPath() + "/stz_app.apk");
            // Hands the file to the installer only when it has this app's package name and the
            // same signatures.
            if (!isSignedLikeThisApp(apkFile)) {
                Log.e("STZCVersionActivity", "installApk: package signature does not match");
                return;
            }
            // Install.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK starts the installer in a task of its own, away from this activity's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "cn.alteza.stzapp.provider.STZCFileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

            startActivity(intent);
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "installApk: ", e);
        }
    }

    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            // An archive that fails to parse, or has no signatures, counts as not matching.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two Signature arrays element by element and in order. Any
            // exception, such as a missing file, gives false.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "isSignedLikeThisApp: ", e);
            return false;
        }
    }

    private void showChecking() {
        titleView.setText("正在检查更新");
        pointView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    private void showDownloadDialog() {
        try {
            // Build dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("软件版本更新");
            // Create loading dialog.
            View view = LayoutInflater.from(this).inflate(R.layout.stz_sdk_upgrade_progress, null);
            // Set before downloadApk starts, so the progress messages (what 1) have a bar to
            // update.
            progressBar = view.findViewById(R.id.stz_sdk_progress);
            builder.setView(view);
            // Cancel stops the download.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                    // Once the worker thread sees the flag it stops the loop, closes both streams
                    // and sends no install message.
                    cancelled = true;
                }
            });

            // Kept in the field so showInstallDialog can dismiss this progress dialog once the
            // download ends.
            dialog = builder.create();
            dialog.show();
            // A new download clears the cancel of an earlier one.
            cancelled = false;
            // Start download.
            downloadApk();
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "showDownloadDialog: ", e);
        }
    }

    private void showInstallDialog() {
        try {
            // Relies on showDownloadDialog having stored the progress dialog, because message 2
            // only comes from a download it started.
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("下载完成");
            builder.setMessage("是否立即安装");

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                        if (!hasInstallPermission) {
                            installApk();
                        } else {
                            installApk();
                        }
                    } else {
                        installApk();
                    }
                }
            });

            builder.create().show();
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "showDownloadDialog: ", e);
        }
    }

    /**
     * Reached from the action button. "Download" leads to the progress dialog and the download,
     * and the negative button only closes the dialog.
     */
    private void showUpdateDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("软件版本更新");
            builder.setMessage("");

            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                    showDownloadDialog();
                }
            });
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "showNoticeDialog: ", e);
        }
    }

    /**
     * Each call schedules the next one, so after the first message 3 the text cycles "", ".",
     * "..", "..." once per second until the check is over.
     */
    private void updateCheckingDots() {
        try {
            String text = "";
            if (dotCount <= 0) {
                text = "";
            } else if (dotCount == 1) {
                text = ".";
            } else if (dotCount == 2) {
                text = "..";
            } else {
                text = "...";
            }
            // Example: dotCount 3 shows "..." and wraps to 0, so the next tick clears the text.
            dotCount = (dotCount + 1) % 4;
            pointView.setText(text);
            handler.sendEmptyMessageDelayed(3, 1000);
        } catch (Exception e) {
            Log.e("STZCVersionActivity", "checkingUpdate: ", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_version_upgrade);
        initViews();
        // The first tick starts the self-rescheduling dot animation, which runs until a show
        // method or onDestroy removes message 3.
        handler.sendEmptyMessage(3);
        showChecking();
        UpgradeRepo.getInstance().fetchUpgradeInfo(new UpgradeRepo.UpgradeCallback() {
            @Override
            public void onUpgradeInfo(UpgradeEntity entity) {
                try {
                    // Stored for downloadApk, which reads the download URL from it.
                    upgradeEntity = entity;

                    // If the package info or the entity is null, the error text is shown.
                    // needUpgrade then chooses between the two result screens.
                    if (UpgradeRepo.getInstance().getPackageInfo(STZCVersionCheckActivity.this) != null && entity != null) {
                        if (UpgradeRepo.getInstance().needUpgrade(STZCVersionCheckActivity.this)) {
                            showUpdateAvailable(entity);
                        } else {
                            showUpToDate(entity);
                        }
                    } else {
                        showMessage("网络错误，请稍后再试");
                    }
                } catch (Exception e) {
                    // Any exception while picking the result screen also leads to the error text.
                    showMessage("网络错误，请稍后再试");
                }
            }

            @Override
            public void onUpgradeError(ErrorEntity error) {
                showMessage("网络错误，请稍后再试");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running download loop so the worker thread writes nothing after its current
        // read, and the dots and any pending message.
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

}
