/*
 * Checks that MainActivity.CopyTextToClipboard puts the given text on the system clipboard as the
 * primary clip, with the label "text".
 */
package com.android.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void copiesTextAsPlainClipLabelledText() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);

        MainActivity.CopyTextToClipboard(activity, "hello");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // The label and the first item's text are both checked, so a clip with the right text
        // under another label still fails.
        assertEquals("text", clip.getDescription().getLabel());
        assertEquals("hello", clip.getItemAt(0).getText());
    }
}
