package com.synolix.iptvthebest;

import android.view.View;
import android.widget.AdapterView;

/** Moving the selection in the side channel list schedules showing that channel's EPG. */
public class ChannelSelectedListener implements AdapterView.OnItemSelectedListener {
    private final PlayStreamEPGActivity activity;

    public ChannelSelectedListener(PlayStreamEPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection change schedules this. The position and id are not passed on.
        PlayStreamEPGActivity.scheduleSelectedChannelEpg(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
