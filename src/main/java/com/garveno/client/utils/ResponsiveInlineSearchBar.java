package com.garveno.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveno.client.R;

import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Search field with a search icon that is tinted by focus state and a clear button. Its child
 * views come from the search_bar_container layout.
 */
public class ResponsiveInlineSearchBar extends FrameLayout
{
    /** Logging */
    static final String TAG = ResponsiveInlineSearchBar.class.getSimpleName();

    /** Listener for when the text in the edittext has been changed */
    private SearchTextListener textChangedListener;

    /** The edittext the user can expand and type into */
    private PreImeEditText searchEditText;

    /** Clear button to make text go away */
    private ImageView clearButton;

    /** Search icon */
    private ImageView searchIcon;

    /**
     * This is the search drawable icon on the left, tinted according to the focus state.
     */
    Drawable searchDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_search));

    public ResponsiveInlineSearchBar(Context context) {
        super(context);
        init();
    }

    public ResponsiveInlineSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResponsiveInlineSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setHintText(String text) {
        searchEditText.setHint(text);
    }

    /**
     * Initialize the inline search bar
     */
    private void init()
    {
        // Inflating with this as the root attaches the layout's views to this FrameLayout. The
        // findViewById calls below rely on those ids being present.
        inflate(getContext(), R.layout.search_bar_container, this);

        // The layout's edit text must be a PreImeEditText, or this cast throws.
        searchEditText = (PreImeEditText) findViewById(R.id.talkray_search_edittext);
        searchIcon = (ImageView) findViewById(R.id.talkray_search_icon);
        clearButton = (ImageView) findViewById(R.id.talkray_search_clear);

        // Clear button is only visible when there is text to delete.
        clearButton.setVisibility(INVISIBLE);

        // Set default icon
        DrawableCompat.setTint(
                searchDrawable, getResources().getColor(R.color.black_lightest));
        searchIcon.setImageDrawable(searchDrawable);

        // Update the icon when focus changes
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Change the color of the search icon when focused
                if (hasFocus) {
                    DrawableCompat.setTint(
                            searchDrawable, getResources().getColor(R.color.blue_primary));
                }
                else {
                    DrawableCompat.setTint(
                            searchDrawable, getResources().getColor(R.color.black_lightest));
                }
                // The same shared drawable is set again after each tint change, and the view is
                // invalidated so the new colour is drawn.
                searchIcon.setImageDrawable(searchDrawable);
                invalidate();
            }
        });

        // By default a back release drops focus, which runs the focus listener and resets the icon
        // to the unfocused tint.
        searchEditText.setBackButtonListener(new PreImeEditText.BackButtonListener() {
            @Override
            public void onBackPressed() {
                searchEditText.clearFocus();
            }
        });

        // Clear button to clear input
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs afterTextChanged only if setTextChangedListener was called. That
                // hides the button again and passes empty text to the listener.
                searchEditText.setText(null);
                invalidate();
            }
        });
    }

    public void setSearchTextHint(int hintId) {
        searchEditText.setHint(getContext().getResources().getString(hintId));
    }

    /**
     * This replaces the default listener set in init, so back no longer clears focus unless the
     * new listener does so.
     */
    public void setFilterBackButtonListener(PreImeEditText.BackButtonListener listener) {
        searchEditText.setBackButtonListener(listener);
    }

    /**
     * The clear button is only shown by the watcher added here, so it stays hidden until this has
     * been called. Each call adds another watcher, and earlier ones stay registered. Every watcher
     * forwards to the current listener, so it is notified once per call made.
     */
    public void setTextChangedListener(SearchTextListener listener)
    {
        textChangedListener = listener;
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear button, and any text shows it.
                if (searchEditText.getText().toString().length() <= 0) {
                    clearButton.setVisibility(INVISIBLE);
                }
                else {
                    clearButton.setVisibility(View.VISIBLE);
                }

                // Pass the new text on to the listener
                if (textChangedListener != null) {
                    textChangedListener.onSearchTextChanged(s);
                }
            }
        });
    }

    public void setEditorActionListener(TextView.OnEditorActionListener onSearchButtonListener) {
        searchEditText.setOnEditorActionListener(onSearchButtonListener);
    }

    /**
     * Listener for when the text in the edittext has been changed.
     */
    public interface SearchTextListener {
        // Triggered when the text in the edittext changes with the new text data.
        void onSearchTextChanged(Editable newText);
    }
}
