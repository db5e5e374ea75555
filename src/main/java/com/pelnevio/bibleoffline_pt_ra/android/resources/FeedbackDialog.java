package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.paid.R;

/**
 * Asks the user to rate the app with stars. A rating at or above the threshold opens the app's
 * store page; a lower one shows a text box whose text goes to the FeedbackListener. The dialog is
 * shown at most maxAttempts times, and not again once the user has rated or sent feedback.
 */
public class FeedbackDialog extends Dialog {

    // Count of showings, kept in the "Options" preferences
    private static final String KEY_SHOWN = "feedback_dialog_shown";

    private final Builder builder;
    private final SharedPreferences prefs;

    private FeedbackDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        this.prefs = builder.activity.getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);

        final TextView title = (TextView) findViewById(R.id.feedback_title);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.feedback_rating);
        final View form = findViewById(R.id.feedback_form);
        final EditText text = (EditText) findViewById(R.id.feedback_text);
        final Button submit = (Button) findViewById(R.id.feedback_submit);
        Button later = (Button) findViewById(R.id.feedback_later);

        form.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (rating >= builder.ratingThreshold) {
                    markDone();
                    openStorePage();
                    dismiss();
                } else {
                    title.setText(R.string.feedback_dialog_form_title);
                    form.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = text.getText().toString().trim();
                if (feedback.isEmpty()) {
                    text.setError(getContext().getString(R.string.feedback_dialog_empty));
                    return;
                }
                markDone();
                dismiss();
                if (builder.feedbackListener != null) {
                    builder.feedbackListener.onFeedback(feedback);
                }
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void openStorePage() {
        try {
            builder.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + builder.activity.getPackageName())));
        } catch (Exception e) {
            // No store app installed
        }
    }

    // After a rating or a feedback the dialog has used up its showings
    private void markDone() {
        prefs.edit().putInt(KEY_SHOWN, Math.max(builder.maxAttempts, prefs.getInt(KEY_SHOWN, 0))).apply();
    }

    /**
     * Shows the dialog unless it was already shown maxAttempts times.
     */
    @Override
    public void show() {
        int shown = prefs.getInt(KEY_SHOWN, 0);
        if (shown >= builder.maxAttempts) {
            return;
        }
        prefs.edit().putInt(KEY_SHOWN, shown + 1).apply();
        super.show();
    }

    public static class Builder {

        public interface FeedbackListener {
            void onFeedback(String feedback);
        }

        private final Activity activity;
        private float ratingThreshold;
        private int maxAttempts;
        private FeedbackListener feedbackListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Lowest star rating that sends the user to the store page. */
        public Builder setRatingThreshold(float ratingThreshold) {
            this.ratingThreshold = ratingThreshold;
            return this;
        }

        /** How many times the dialog may be shown. */
        public Builder setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public FeedbackDialog build() {
            return new FeedbackDialog(this);
        }
    }
}
