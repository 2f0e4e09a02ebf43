/*
 * Shows an introduction page in a web view under a titled toolbar, with a progress dialog covering
 * the load. When the page finishes, the web view client dismisses the dialog, hides the
 * terms-of-service link and shows a done button that closes the screen. Until then the link opens
 * the terms screen through IntentFactory. The dialog field is shared by onCreate, the callback and
 * onDestroy.
 */
package com.garveno.client;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.support.IntentFactory;

public class DesiDirIntroActivity
        extends AppCompatActivity
{
    private Toolbar toolbar;
    private ProgressDialog loadingDialog;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_to_desidir);
        this.toolbar = ((Toolbar) findViewById(R.id.profile_toolbar));
        this.toolbar.setTitle(getResources().getString(R.string.introtitle));
        WebView webView = (WebView) findViewById(R.id.pitch_view);
        // This indeterminate dialog stays up until the page finishes loading, or the screen goes.
        loadingDialog = ProgressDialog.show(this, "", "Loading...", true);
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                // Only a finish that finds the dialog still showing swaps the buttons, so a later
                // finish, such as one for another page loaded in the view, changes nothing.
                if ((loadingDialog != null) && (loadingDialog.isShowing()))
                {
                    loadingDialog.dismiss();
                    // The terms link is replaced by the done button.
                    DesiDirIntroActivity.this.findViewById(R.id.setup_welcome_tos_link).setVisibility(View.GONE);
                    DesiDirIntroActivity.this.findViewById(R.id.setup_done).setVisibility(View.VISIBLE);
                    DesiDirIntroActivity.this.findViewById(R.id.setup_done).setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            DesiDirIntroActivity.this.finish();
                        }
                    });
                }
            }
        });
        // The load starts after the client is set, so the finish callback is already in place for
        // this page.
        webView.loadUrl("https://content.example/intro/intro.html");
        findViewById(R.id.setup_welcome_tos_link).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DesiDirIntroActivity.this.startActivity(IntentFactory.termsOfServiceIntent(DesiDirIntroActivity.this));
            }
        });
    }

    protected void onDestroy()
    {
        // Dismisses the dialog when the screen is destroyed before the page finished, so it is not
        // left on a destroyed window.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
