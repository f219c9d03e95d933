/*
 * Builds and shows itself in the constructor. The title and message come from the share data, and
 * a share button sends the subject and text through a system chooser; a cancel button closes it.
 */
package com.dorterex.androidclient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Shows what the HTML5 side shares and hands it to the system share sheet.
 */
public class ShareDialog extends AlertDialog {

    public ShareDialog(final Context context, final String linkUrl, String imgUrl, final String title, final String content) {
        super(context);
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, "分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shared text is the content, then a space, then linkUrl.
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title)
                        .putExtra(Intent.EXTRA_TEXT, content + " " + linkUrl);
                context.startActivity(Intent.createChooser(send, "分享到"));
            }
        });
        // The cast selects the listener overload of setButton, because a bare null would also
        // match the Message overload.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        show();
    }
}
