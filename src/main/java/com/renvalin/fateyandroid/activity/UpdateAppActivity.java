/*
 * Downloads an update APK and hands it to the system installer. initData reads the download URL
 * from the stored app config and starts a DownloadApkTask. The task writes the body to
 * Download/Fatey.apk on external storage and publishes percent progress to the loading text.
 * onPostExecute turns the task's three-way result into an outcome: finish with an error, ask about
 * the network and retry, or check the signature and launch the installer. The shared cancel flag
 * lets cancelDownloadTask stop both the download loop and this result handling.
 */
package com.renvalin.fateyandroid.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.security.ProviderInstaller;
import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.data.network.model.AppConfig;
import com.renvalin.fateyandroid.data.prefs.Prefs;
import com.renvalin.fateyandroid.utils.CheckNetworkCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLContext;

/**
 * This activity is used to update or upgrade App.
 *
 */
public class UpdateAppActivity extends BaseAppCompatActivity {
    /**
     * Result codes passed to setResult, so the caller can tell whether the installer was launched
     * (1) or the update was abandoned (0).
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 0;
    private static final String TAG = "Update App";

    private TextView tvLoading;
    private ImageView ivLoading;
    private DownloadApkTask downloadTask;
    /**
     * Set by cancelDownloadTask and read by the task on its background thread after each chunk and
     * again in onPostExecute; while true, the loop stops and a finished task does nothing.
     */
    private boolean cancel;

    private String apkLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_app);
        tvLoading = findViewById(R.id.loading);
    }

    @Override
    public void initData() {
        // With no stored config, apkLink stays null and the check below ends the activity with
        // RESULT_ERROR.
        AppConfig appConfig = Prefs.getInstance(this).getAppConfig();
        if (appConfig != null) {
            apkLink = appConfig.getApkDownloadUrl();
        }
        Log.d(TAG, "" + apkLink);
        // Only absolute http or https links start a download; any other value finishes the
        // activity at once.
        if (apkLink == null || !(apkLink.startsWith("http://") || apkLink.startsWith("https://"))) {
            resultError();
            return;
        }
        startDownloadUpdate();
    }

    private void updateProgressUI(int progress) {
        tvLoading.setText(getString(R.string.downloading, progress));
    }

    /**
     * Also called again by the retry path in onPostExecute, so each call starts a fresh download
     * from byte zero.
     */
    private void startDownloadUpdate() {
        updateProgressUI(0);
        cancelDownloadTask();
        // Cleared only after cancelDownloadTask has set it to true; in the other order the new
        // task would stop after its first chunk.
        cancel = false;
        downloadTask = new DownloadApkTask();
        downloadTask.execute(apkLink);
    }

    private void cancelDownloadTask() {
        cancel = true;
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    private void resultError() {
        setResult(RESULT_ERROR);
        finish();
    }

    private void resultSuccess() {
        setResult(RESULT_SUCCESS);
        finish();
    }

    /**
     * Accepts the file only if it parses as an archive with this app's package name and its
     * signature set equals the installed app's; any other case returns false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order does not matter: installed {A, B} matches an archive with
            // {B, A}, but not one with {A} or {A, B, C}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back counts as a failed update.
        resultError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running download so it does not finish into an activity that is already gone.
        cancelDownloadTask();
    }

    /**
     * The Boolean result has three meanings: true means the body was fully written, false means an
     * IOException (retry after a network check), and null means any other failure (finish with an
     * error).
     */
    private class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Updates the security provider before the TLS connection is opened; if this
                // fails, the generic catch below makes the result null.
                ProviderInstaller.installIfNeeded(getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();

                URL url = new URL(sUrl[0]);
                // Connect and download apk here
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // Any status other than 200 ends with null, so a bad server reply is not retried.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return null;
                }

                // onPostExecute rebuilds this same path to find the file, so the two must stay in
                // step.
                File parent = new File(Environment.getExternalStorageDirectory(), "Download/");
                if (!parent.exists()) {
                    boolean success = parent.mkdirs();
                    if (!success) {
                        connection.disconnect();
                        return null;
                    }
                }
                File apkFile = new File(parent, "Fatey.apk");
                if (!apkFile.exists()) {
                    boolean success;
                    try {
                        success = apkFile.createNewFile();
                    } catch (IOException e) {
                        success = false;
                    }
                    if (!success) {
                        connection.disconnect();
                        return null;
                    }
                }

                // Opened with append set to false, so a file left by an earlier download is
                // truncated, not extended.
                output = new FileOutputStream(apkFile, false);

                input = connection.getInputStream();
                byte[] data = new byte[1024 * 1024];
                int total = 0;
                int count;
                int contentLength = connection.getContentLength();
                int progress;
                // The cancel flag is checked after each read; a cancelled loop still returns true,
                // but onPostExecute ignores the result while cancel is set.
                while ((count = input.read(data)) != -1 && !cancel) {
                    total += count;
                    output.write(data, 0, count);
                    // Example: with a content length of 4,000,000 and 1,048,576 bytes read,
                    // 104,857,600 / 4,000,000 = 26.2, shown as 26. When the length is unknown
                    // (-1), progress stays at 0.
                    progress = contentLength > 0 ? (int) ((total * 100.0f) / contentLength) : 0;
                    Log.d("downloading...", progress + "");
                    // Publishing the progress....
                    publishProgress(progress);
                }
                output.close();
                input.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Covers early returns and exceptions; on the normal path the streams are already
                // closed above and are closed again here.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null)
                        output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }

            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgressUI(progress[0]);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing happens once the download has been cancelled.
            if (cancel) {
                return;
            }
            if (result == null) {
                resultError();
            }
            else if (!result) {
                // A false result asks about the network; if connected, the whole download starts
                // over, and if the user ignores it, the update fails.
                checkAndHandleNetworkConnect(new CheckNetworkCallback() {
                    @Override
                    public void networkConnected() {
                        startDownloadUpdate();
                    }

                    @Override
                    public void networkIgnored() {
                        resultError();
                    }
                });
            } else {
                File apkFile = new File(Environment.getExternalStorageDirectory(), "Download/Fatey.apk");
                // The installer is never launched for a file that does not match this app's
                // package and signatures.
                if (!isSignedAsThisApp(apkFile)) {
                    resultError();
                    return;
                }
                // From API 24, a file URI can no longer be shared with another app, so the file
                // goes through the FileProvider authority "<package>.provider" with a read grant.
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri contentUri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", apkFile);
                    Intent install = new Intent(Intent.ACTION_VIEW, contentUri);
                    install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Success means the installer was started, not that the install finished.
                resultSuccess();
            }
        }
    }
}
