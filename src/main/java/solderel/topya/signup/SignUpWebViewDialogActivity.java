package solderel.topya.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import solderel.topya.R;

/**
 * Shows the terms of use before sign-up. Accept returns RESULT_OK with "continue" set to true, so
 * SignUpScreenViewPagerOne moves on to the chosen role's page; Decline closes with no result.
 */
public class SignUpWebViewDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_web_view_dialog);

        // The terms ship with the app as a string resource; nothing is fetched.
        WebView webViewTerms = (WebView) findViewById(R.id.webViewTerms);
        webViewTerms.loadData(getString(R.string.terms_of_use_html), "text/html; charset=utf-8", "utf-8");

        Button buttonAccept = (Button) findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("continue", true));
                finish();
            }
        });

        Button buttonDecline = (Button) findViewById(R.id.buttonDecline);
        buttonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
