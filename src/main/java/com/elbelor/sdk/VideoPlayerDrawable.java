/*
 * Names the video player's drawable slots: standard buttons, large Go and Download variants, and
 * rounded variants.
 */
package com.elbelor.sdk;

public enum VideoPlayerDrawable {
    /* Drawable buttons */
    Play,
    Pause,
    Replay,
    Mute,
    Unmute,
    Expand,
    Collapse,
    Close,
    Go,
    Download,
    /* large size */
    GoLarge,
    DownloadLarge,

    /* rounded */
    MuteRounded,
    UnmuteRounded,
    ExpandRounded,
    CollapseRounded,
    CloseRounded,
}
