/*
 * Shows a sign-up form with name and email fields, checks the email's format, and posts the form
 * to the newsletter address on a worker thread while a progress dialog blocks input. On an HTTP
 * 200 reply it swaps the sign-up layout for the thank-you layout; otherwise, or on an invalid
 * address, an error dialog is shown and the form stays. The application name comes from the
 * launching intent and is used both in the info text and in the request.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Signs the player up for the newsletter.
 */
public class SubscriberActivity extends Activity
{
    private String   mAppName;
    private View     mSubscribeLayout;
    private View     mThankLayout;
    private EditText mNameEdit;
    private EditText mEmailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welberex_subscriber_layout);

        mAppName         = getIntent().getStringExtra("Application Name");
        mSubscribeLayout = findViewById(R.id.welberex_subscriber_SubscribeLayout);
        mThankLayout     = findViewById(R.id.welberex_subscriber_ThankLayout);
        mNameEdit        = (EditText) findViewById(R.id.welberex_subscriber_NameEditText);
        mEmailEdit       = (EditText) findViewById(R.id.welberex_subscriber_EmailEditText);
        ((TextView) findViewById(R.id.welberex_subscriber_InfoTextView)).setText(getString(R.string.welberex_subscriber_info, mAppName));

        // Back and Thank buttons share this listener; both just close the activity.
        View.OnClickListener close = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        };
        findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(close);
        findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(close);
        findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both fields are trimmed; the name is sent even when empty, and only the email is
                // checked.
                subscribe(mNameEdit.getText().toString().trim(), mEmailEdit.getText().toString().trim());
            }
        });
    }

    private void subscribe(final String name, final String email)
    {
        // The pattern must match the whole trimmed text, so an address with spaces inside fails.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            showError(R.string.welberex_subscriber_invalid_email_text);
            return;
        }

        // Indeterminate dialog, dismissed on the UI thread once send returns.
        final ProgressDialog wait = ProgressDialog.show(this, null, getString(R.string.welberex_subscriber_wait), true);
        new Thread(new Runnable()
        {
            public void run()
            {
                // Network I/O runs here because Android forbids it on the main thread.
                final boolean sent = send(name, email);
                // View changes go back to the UI thread through runOnUiThread.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        wait.dismiss();
                        if (sent)
                        {
                            mSubscribeLayout.setVisibility(View.GONE);
                            mThankLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            showError(R.string.welberex_subscriber_request_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean send(String name, String email)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(getString(com.welberex.R.string.newsletter_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Values are URL-encoded in UTF-8 and joined with & as a form body: "a b" becomes
            // "a+b".
            String form = "name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&application=" + URLEncoder.encode(mAppName, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Only status 200 counts; any other code, or an IOException from connect, write or
            // read, gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private void showError(int messageId)
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.welberex_subscriber_error_title)
            .setMessage(messageId)
            .setPositiveButton(R.string.welberex_subscriber_ok, null)
            .show();
    }
}
