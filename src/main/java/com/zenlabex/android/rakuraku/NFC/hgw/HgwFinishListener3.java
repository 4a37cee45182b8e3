package com.zenlabex.android.rakuraku.NFC.hgw;

import android.content.DialogInterface;

class HgwFinishListener3 implements DialogInterface.OnClickListener {
    HgwFinishListener3(
            HgwActivity activity) {
        this.activity = activity;
    }

    final HgwActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
