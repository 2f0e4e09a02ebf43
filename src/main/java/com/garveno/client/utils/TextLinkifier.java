package com.garveno.client.utils;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garveno.client.R;
import com.garveno.client.UserActionListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks #hashtags and @mentions in a text, either as clickable links or as
 * colored text.
 */
public final class TextLinkifier
{
    /**
     * Regex patterns for linkification
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION_PATTERN = Pattern.compile("@([0-9a-zA-Z._]{3,})");

    /**
     * This takes a string and rewrites it back with hashtag and @mentions replaced
     * by the appropriate clickable text, which when clicked notifies the listener.
     *
     * @return The input string as a SpannableString with the embedded tag links
     */
    public static SpannableString linkify(final Context context, final String text, final UserActionListener listener)
    {
        if (text == null) {
            return null;
        }

        // Clicks reach these spans only if the TextView that shows the result uses a movement
        // method such as LinkMovementMethod.
        final SpannableString spannable = new SpannableString(text);

        // Find all the words that start with a # or @ and add the spans in
        // the appropriate places
        final Matcher hashtagMatcher = HASHTAG_PATTERN.matcher(text);
        final Matcher mentionMatcher = MENTION_PATTERN.matcher(text);

        while (hashtagMatcher.find()) {
            // Java's \w is ASCII-only here, so "#café" matches just "caf". The group excludes the
            // '#', but the span covers it.
            final String matched = hashtagMatcher.group(1);

            // Make sure the hashtag contains at least one letter
            if (matched.matches(".*\\p{L}+.*")) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onHashtagClicked(matched);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(context.getResources().getColor(R.color.blue_primary_dark));
                    }
                }, hashtagMatcher.start(), hashtagMatcher.end(), 0);
            }
        }

        while (mentionMatcher.find()) {
            // The listener gets the name lowercased and without '@': "@Ann.B" gives "ann.b". The
            // span still covers the text as typed.
            final String matched = mentionMatcher.group(1).toLowerCase();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onUserClicked(matched);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.blue_primary_dark));
                }
            }, mentionMatcher.start(), mentionMatcher.end(), 0);
        }

        return spannable;
    }

    /**
     * This takes an Editable (e.g. from an EditText) and colors its hashtags
     * and @mentions. It is based on linkify, except it works on Editable which
     * is needed for EditText objects.
     */
    public static void highlightEditable(final Context context, final Editable editable)
    {
        // Same matching rules as linkify, but it only colours the text, makes nothing clickable
        // and sends no lowercased name.
        if (editable == null) {
            return;
        }

        // Find all the words that start with a # or @ and add the spans in
        // the appropriate places
        final Matcher hashtagMatcher = HASHTAG_PATTERN.matcher(editable);
        final Matcher mentionMatcher = MENTION_PATTERN.matcher(editable);

        while (hashtagMatcher.find()) {
            final String group = hashtagMatcher.group(1);

            // Make sure the hashtag contains at least one letter
            if (group.matches(".*\\p{L}+.*")) {
                editable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_primary_dark)),
                        hashtagMatcher.start(), hashtagMatcher.end(), 0);
            }
        }

        while (mentionMatcher.find()) {
            editable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_primary_dark)),
                    mentionMatcher.start(), mentionMatcher.end(), 0);
        }
    }
}
