/*
 * Holds an immutable set of playback and display options for a QkVideoView. The nested Builder
 * collects the values, and build() copies them into final fields. A Builder can be reused: each
 * build() takes its current values, and later setter calls leave configs already built unchanged.
 * QkVideoView reads looping and mute when it applies a config to its MediaPlayer.
 */
package com.norvarel.open.qbase.videoplayer.config;

/**
 * How a QkVideoView plays: looping, muted, which page it belongs to, and the display options of
 * its skin. Built once with {@link Builder} and shared.
 */
public class PlayerConfig {
    public final int playerType;
    public final String pageName;
    public final boolean looping;
    public final boolean mute;
    public final boolean showControls;
    public final int aspectRatio;
    public final int scaleType;
    public final int skinType;
    public final boolean hardwareDecode;
    public final boolean cache;
    public final boolean debug;
    public final boolean showTitle;
    public final boolean gesture;
    public final boolean rotatePanel;
    public final boolean marquee;
    public final boolean backButton;
    public final boolean brightness;

    private PlayerConfig(Builder b) {
        playerType = b.playerType;
        pageName = b.pageName;
        looping = b.looping;
        mute = b.mute;
        showControls = b.showControls;
        aspectRatio = b.aspectRatio;
        scaleType = b.scaleType;
        skinType = b.skinType;
        hardwareDecode = b.hardwareDecode;
        cache = b.cache;
        debug = b.debug;
        showTitle = b.showTitle;
        gesture = b.gesture;
        rotatePanel = b.rotatePanel;
        marquee = b.marquee;
        backButton = b.backButton;
        brightness = b.brightness;
    }

    /**
     * Defaults: controls, title, gesture, rotate panel and brightness are on. Every other flag is
     * off, every int is 0, and pageName is null.
     */
    public static class Builder {
        private int playerType;
        private String pageName;
        private boolean looping;
        private boolean mute;
        private boolean showControls = true;
        private int aspectRatio;
        private int scaleType;
        private int skinType;
        private boolean hardwareDecode;
        private boolean cache;
        private boolean debug;
        private boolean showTitle = true;
        private boolean gesture = true;
        private boolean rotatePanel = true;
        private boolean marquee;
        private boolean backButton;
        private boolean brightness = true;

        /**
         * Stored as given. None of the int options is range-checked here.
         */
        public Builder setPlayerType(int type) {
            playerType = type;
            return this;
        }

        /**
         * Stays null if never set.
         */
        public Builder setPageName(String name) {
            pageName = name;
            return this;
        }

        /**
         * QkVideoView passes this to MediaPlayer.setLooping on every player it configures.
         */
        public Builder setLooping(boolean loop) {
            looping = loop;
            return this;
        }

        /**
         * The enable and disable methods move a flag only one way, so getting the opposite value
         * takes a new Builder. Mute makes QkVideoView set both channel volumes to 0.
         */
        public Builder enableMute() {
            mute = true;
            return this;
        }

        public Builder setShowControls(boolean show) {
            showControls = show;
            return this;
        }

        public Builder setAspectRatio(int ratio) {
            aspectRatio = ratio;
            return this;
        }

        public Builder setScaleType(int type) {
            scaleType = type;
            return this;
        }

        public Builder setSkinType(int type) {
            skinType = type;
            return this;
        }

        public Builder enableHardwareDecode() {
            hardwareDecode = true;
            return this;
        }

        public Builder enableCache() {
            cache = true;
            return this;
        }

        /**
         * Takes a boolean, so unlike the enable methods it can switch the flag either way.
         */
        public Builder setDebug(boolean on) {
            debug = on;
            return this;
        }

        public Builder disableTitle() {
            showTitle = false;
            return this;
        }

        public Builder disableGesture() {
            gesture = false;
            return this;
        }

        /**
         * Takes a boolean, so this default-on option can be turned off and back on.
         */
        public Builder setRotatePanelEnabled(boolean enabled) {
            rotatePanel = enabled;
            return this;
        }

        public Builder enableMarquee() {
            marquee = true;
            return this;
        }

        public Builder enableBackButton() {
            backButton = true;
            return this;
        }

        /**
         * Also takes a boolean, so brightness, which is on by default, can be switched either way.
         */
        public Builder setBrightnessEnabled(boolean enabled) {
            brightness = enabled;
            return this;
        }

        /**
         * Each call returns a new object. Two builds from an unchanged builder hold equal values
         * but are distinct instances.
         */
        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
