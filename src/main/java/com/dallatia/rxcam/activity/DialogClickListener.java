/*
 * Dialog click listener that keeps a ChannelSetActivity reference; its onClick does nothing, so
 * clicks have no effect.
 */
package com.dallatia.rxcam.activity;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final ChannelSetActivity activity;

    DialogClickListener(ChannelSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
