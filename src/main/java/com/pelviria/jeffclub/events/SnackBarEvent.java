package com.pelviria.jeffclub.events;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * Describes one snackbar: text from a resource id or a string, an optional action, and optional
 * tints. Fields left at -1 or null mean "not set".
 */
public class SnackBarEvent {

    /**
     * -1 marks an unset string resource; constructors taking a String leave it at -1.
     */
    private int textResId = -1;
    /**
     * Null unless set; constructors taking a resource id leave it null, so a reader has to test
     * both sources.
     */
    private String textString;
    /**
     * -1 means no action label; the two-argument constructor sets one without a click listener.
     */
    private int action = -1;
    private View.OnClickListener onClickListener;
    /**
     * Defaults to false; only the four-argument constructors and the builder can set it.
     */
    private boolean persistent = false;
    @ColorRes
    private int backgroundTint = -1;
    @ColorRes
    private int actionTextTint = -1;

    public SnackBarEvent(@StringRes int textResId) {
        this.textResId = textResId;
    }

    public SnackBarEvent(String textString) {
        this.textString = textString;
    }

    /**
     * Action label without a listener, so getOnClickListener returns null.
     */
    public SnackBarEvent(@StringRes int textResId, @StringRes int action) {
        this.textResId = textResId;
        this.action = action;
    }

    public SnackBarEvent(String textString, @StringRes int action, View.OnClickListener onClickListener) {
        this.textString = textString;
        this.action = action;
        this.onClickListener = onClickListener;
    }

    public SnackBarEvent(@StringRes int textResId, @StringRes int action, View.OnClickListener onClickListener) {
        this.textResId = textResId;
        this.action = action;
        this.onClickListener = onClickListener;
    }

    public SnackBarEvent(@StringRes int textResId, @StringRes int action, View.OnClickListener onClickListener, boolean persistent) {
        this.textResId = textResId;
        this.action = action;
        this.onClickListener = onClickListener;
        this.persistent = persistent;
    }

    public SnackBarEvent(String textString, @StringRes int action, View.OnClickListener onClickListener, boolean persistent) {
        this.textString = textString;
        this.action = action;
        this.onClickListener = onClickListener;
        this.persistent = persistent;
    }

    /**
     * Copies every builder field, including the -1 and null defaults, so unset builder values
     * match the direct constructors. Both text sources may be set at once.
     */
    private SnackBarEvent(Builder builder) {
        textResId = builder.textResId;
        setTextString(builder.textString);
        action = builder.action;
        onClickListener = builder.onClickListener;
        persistent = builder.persistent;
        backgroundTint = builder.backgroundTint;
        actionTextTint = builder.actionTextTint;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getTextString() {
        return textString;
    }

    /**
     * The only setter; text can be replaced after construction while every other field stays
     * fixed.
     */
    public void setTextString(String textString) {
        this.textString = textString;
    }

    public int getAction() {
        return action;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getBackgroundTint() {
        return backgroundTint;
    }

    public int getActionTextTint() {
        return actionTextTint;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * {@code SnackBarEvent} builder static inner class.
     */
    public static final class Builder {
        /**
         * Defaults mirror the outer fields, so build() with nothing set gives the same unset
         * markers.
         */
        private int textResId = -1;
        private String textString;
        private int action = -1;
        private View.OnClickListener onClickListener;
        private boolean persistent = false;
        @ColorRes
        private int backgroundTint = -1;
        @ColorRes
        private int actionTextTint = -1;

        private Builder() {
        }

        /**
         * Sets the {@code textResId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code textResId} to set
         * @return a reference to this Builder
         */
        public Builder textResId(int val) {
            textResId = val;
            return this;
        }

        /**
         * Sets the {@code textString} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code textString} to set
         * @return a reference to this Builder
         */
        public Builder textString(String val) {
            textString = val;
            return this;
        }

        /**
         * Sets the {@code action} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code action} to set
         * @return a reference to this Builder
         */
        public Builder action(int val) {
            action = val;
            return this;
        }

        /**
         * Sets the {@code onClickListener} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code onClickListener} to set
         * @return a reference to this Builder
         */
        public Builder onClickListener(View.OnClickListener val) {
            onClickListener = val;
            return this;
        }

        /**
         * Sets the {@code persistent} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code persistent} to set
         * @return a reference to this Builder
         */
        public Builder persistent(boolean val) {
            persistent = val;
            return this;
        }

        /**
         * Sets the {@code backgroundTint} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code backgroundTint} to set
         * @return a reference to this Builder
         */
        public Builder backgroundTint(int val) {
            backgroundTint = val;
            return this;
        }

        /**
         * Sets the {@code actionTextTint} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code actionTextTint} to set
         * @return a reference to this Builder
         */
        public Builder actionTextTint(int val) {
            actionTextTint = val;
            return this;
        }

        /**
         * Returns a {@code SnackBarEvent} built from the parameters previously set.
         *
         * @return a {@code SnackBarEvent} built with parameters of this {@code SnackBarEvent.Builder}
         */
        public SnackBarEvent build() {
            // Nothing is validated; an event with neither text source can be built.
            return new SnackBarEvent(this);
        }
    }
}
