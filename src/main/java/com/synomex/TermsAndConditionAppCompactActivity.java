/*
 * Shows the terms text with an accept button, with the whole layout built in code. Accepting marks
 * the current user as having accepted, stores the preference flags, and opens the dashboard.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;

/**
 * Shows the terms and an accept button; accepting records it and returns to the dashboard.
 */
public class TermsAndConditionAppCompactActivity extends AppCompatActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TermsAndConditionAppCompactActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView terms = new TextView(this);
        terms.setText(R.string.terms_and_conditions);
        Button accept = new Button(this);
        accept.setText(R.string.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTerms();
            }
        });
        layout.addView(terms);
        layout.addView(accept);
        setContentView(layout);
    }

    private void acceptTerms() {
        // With no current user the account update is skipped, but the preferences below still
        // record the acceptance.
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user != null) {
            user.setTermsAndConditionAccepted(true);
            user.updateAuthenticatedUser();
        }
        SynomexPref pref = new SynomexPref(this);
        pref.setEULA(true);
        pref.setShowATAC(false);
        DashboardActivity.launchDashboardActivity(this);
        // finish removes this screen, so Back from the dashboard does not come back to the terms.
        finish();
    }
}
