package com.elbelor.sdk;

/**
 * Keys for the video player's adjustable sizes. The Rounded entries are used with the rounded
 * button style.
 */
public enum VideoPlayerDimension {
    /* Font settings */
    TimeTextUnit,
    TimeTextSize,
    TitleTextUnit,
    TitleTextSize,

    /* Margin settings */
    TimeTextLeftMargin,
    TimeTextRightMargin,
    TitleTextLeftMargin,
    TitleTextRightMargin,

    /* Progress bar settings */
    ProgressbarHeight,

    /* Button margin settings */
    LaunchButtonMargin,
    MuteButtonMargin,
    ExpandButtonMargin,

    /* rounded */
    TimeTextLeftMarginRounded,
    MuteButtonMarginRounded,
    ExpandButtonMarginRounded
}
