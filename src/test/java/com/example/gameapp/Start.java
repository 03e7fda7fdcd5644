package com.example.gameapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.clipboard.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: plays the hosts' part (Unity, Android, a page, a caller) against the app's
 * own classes and prints what comes back. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity activity;

    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        activity = Robolectric.setupActivity(Activity.class);
        clipboard();
    }

    /** Unity copies a text to the clipboard. */
    private void clipboard() throws Exception {
        MainActivity.CopyTextToClipboard(activity, "Score: 1200");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: label=" + clipboard.getPrimaryClip().getDescription().getLabel()
                + " text=" + clipboard.getPrimaryClip().getItemAt(0).getText());
    }
}
