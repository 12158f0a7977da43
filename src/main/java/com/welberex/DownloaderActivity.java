/*
 * Runs a worker thread that walks the data file URLs in order, downloading each one the data
 * folder lacks and advancing the progress bar by one per URL. mStopped is shared by the worker and
 * the UI thread: Back or a finished run sets it through finishWith, and the worker checks it
 * between files and between buffer reads. The activity result is set exactly once, by whichever of
 * success, failure dismissal or Back comes first.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game's missing data files into the data folder. The result is 1 when all files
 * are there, 2 when a download failed or the user left with Back.
 */
public class DownloaderActivity extends Activity
{
    static final int RESULT_DOWNLOADED = 1;
    static final int RESULT_FAILED     = 2;

    private ProgressBar      mProgressBar = null;
    /**
     * Volatile because the worker thread reads what the UI thread writes.
     */
    private volatile boolean mStopped     = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader);
        mProgressBar = (ProgressBar) findViewById(R.id.DownloadProgressBar);

        final PackFilesManager packFiles = AppData.GetPackFilesManager();
        final String[] urls = ResValuesManager.getUrls(this, packFiles);
        // One step per URL, counted whether the file was fetched or already present; with 3 URLs
        // the bar goes 1, 2, 3.
        mProgressBar.setMax(urls.length);

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    for (int i = 0; i < urls.length && !mStopped; i++)
                    {
                        if (packFiles.IsNeedFile(urls[i]))
                            download(urls[i], packFiles.GetLocalFile(urls[i]));
                        mProgressBar.setProgress(i + 1);
                    }
                    // Also reached after Back stops the loop, but then finishWith sees mStopped
                    // and does nothing.
                    finishWith(RESULT_DOWNLOADED);
                }
                catch (IOException e)
                {
                    showFailure();
                }
            }
        }).start();
    }

    private void download(String url, File file) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 counts as a failure and ends the whole run.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);

        // The file gets its name only when it is whole, so a broken download is fetched again.
        File part = new File(file.getPath() + ".part");
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part);
        try
        {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; the mStopped check lets Back interrupt a large
            // file mid-copy.
            for (int n; (n = in.read(buffer)) > 0 && !mStopped; )
                out.write(buffer, 0, n);
        }
        finally
        {
            out.close();
            in.close();
        }
        // When stopped, the partial file is left unrenamed, so IsNeedFile still reports the file
        // as missing.
        if (!mStopped && !part.renameTo(file))
            throw new IOException("Cannot write " + file);
    }

    private void finishWith(final int result)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Guards setResult and finish so only the first caller decides the result.
                if (!mStopped)
                {
                    mStopped = true;
                    setResult(result);
                    finish();
                }
            }
        });
    }

    private void showFailure()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog dialog = new AlertDialog.Builder(DownloaderActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.ConnectionFailed)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
                // Dismissing the dialog, by OK or otherwise, ends the activity with RESULT_FAILED.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        finishWith(RESULT_FAILED);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default Back so the result is RESULT_FAILED and the worker stops.
        finishWith(RESULT_FAILED);
    }
}
