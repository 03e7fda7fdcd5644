/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", and keeps the
 * ClipboardManager in a public static field.
 */
package com.android.clipboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class MainActivity extends Activity {
    public static ClipboardManager s_clipbaord = null;

    /**
     * NewApi is suppressed because ClipboardManager and ClipData in android.content require API
     * level 11.
     */
    @SuppressLint("NewApi")
    public static void CopyTextToClipboard(Context context, String text) throws Exception {

        s_clipbaord = (ClipboardManager) context.getSystemService (Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("text", text);
        s_clipbaord.setPrimaryClip(clip);
    }
}
