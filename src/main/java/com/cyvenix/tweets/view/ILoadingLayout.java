package com.cyvenix.tweets.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the texts, typeface and drawable of a loading layout: labels for the pulled,
 * released and refreshing states, a last-update time label, and the loading drawable.
 */
public interface ILoadingLayout {
    /**
     * Set the last update time via a CharSequence
     *
     * @param label - CharSequence to display as the time
     */
    void setLastUpdatedLabel(CharSequence label);

    /**
     * Set the loading drawable
     *
     * @param drawable drawable
     */
    void setLoadingDrawable(Drawable drawable);

    /**
     * Set the text to be displayed when the view is pulled.
     *
     * @param pullLabel - CharSequence to display
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to be displayed when the view refreshing.
     *
     * @param refreshingLabel - CharSequence to display
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to be displayed when the view is released
     *
     * @param releaseLabel - CharSequence to display
     */
    void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the Text Typeface
     *
     * @param tf Typeface object
     */
    void setTextTypeface(Typeface tf);

}
