/*
 * Shows one renderer's tracks as a single-choice list and turns the pick into track selector
 * parameters. The constructor reads the selector's current mapped tracks and parameters, so the
 * rows start checked to match the disabled flag and override already in force. Each row click goes
 * through select, which stores the choice and rechecks every row. Nothing reaches the selector
 * until applySelection runs, which getDialog ties to OK, so Cancel leaves the parameters as they
 * were.
 */
package com.synolix.iptvthebest.exo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Pair;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A list of one renderer's tracks (Disable, Auto, then each track) with a single choice;
 * {@link #getDialog} wraps it in a dialog whose OK applies the choice to the track selector.
 */
public class CustomTrackSelectionView extends LinearLayout {
    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final TrackGroupArray trackGroups;
    private final CheckedTextView disableView;
    private final CheckedTextView defaultView;
    private final ArrayList<CheckedTextView> trackViews = new ArrayList<>();
    private boolean allowAdaptiveSelections;
    /**
     * disabled and override together hold the choice: disabled means the Disable row, a null
     * override otherwise means Auto, and any other value means one track.
     */
    private boolean disabled;
    private DefaultTrackSelector.SelectionOverride override;

    public static Pair<AlertDialog, CustomTrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        CustomTrackSelectionView view = new CustomTrackSelectionView(activity, trackSelector, rendererIndex);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> view.applySelection())
                .setNegativeButton(android.R.string.cancel, null).create();
        return Pair.create(dialog, view);
    }

    public CustomTrackSelectionView(Context context, DefaultTrackSelector trackSelector, int rendererIndex) {
        super(context);
        setOrientation(VERTICAL);
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        // Must be built after the selector has mapped tracks, since getCurrentMappedTrackInfo is
        // used without a null check.
        trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        disabled = parameters.getRendererDisabled(rendererIndex);
        override = parameters.getSelectionOverride(rendererIndex, trackGroups);

        disableView = addRow("Disable");
        disableView.setOnClickListener(v -> select(true, null));
        // The Disable row starts hidden and appears only after setShowDisableOption(true).
        disableView.setVisibility(GONE);
        defaultView = addRow("Auto");
        defaultView.setOnClickListener(v -> select(false, null));
        for (int g = 0; g < trackGroups.length; g++) {
            for (int t = 0; t < trackGroups.get(g).length; t++) {
                CheckedTextView row = addRow(label(trackGroups.get(g).getFormat(t), t));
                // Each row carries an override for its single track, e.g. group 1 track 2 gives
                // SelectionOverride(1, 2), stored as its tag for updateChecks.
                DefaultTrackSelector.SelectionOverride choice = new DefaultTrackSelector.SelectionOverride(g, t);
                row.setTag(choice);
                row.setOnClickListener(v -> select(false, choice));
                trackViews.add(row);
            }
        }
        updateChecks();
    }

    public void setShowDisableOption(boolean show) {
        disableView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Stored only: the list offers one track at a time. */
    public void setAllowAdaptiveSelections(boolean allow) {
        allowAdaptiveSelections = allow;
    }

    /** Writes the current choice into the track selector's parameters. */
    public void applySelection() {
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setRendererDisabled(rendererIndex, disabled);
        // A null override clears any override, which is what Auto means. The disabled flag is
        // written in either case.
        if (override == null) {
            builder.clearSelectionOverrides(rendererIndex);
        } else {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        trackSelector.setParameters(builder);
    }

    private void select(boolean disable, DefaultTrackSelector.SelectionOverride choice) {
        disabled = disable;
        override = choice;
        updateChecks();
    }

    private void updateChecks() {
        disableView.setChecked(disabled);
        defaultView.setChecked(!disabled && override == null);
        for (CheckedTextView row : trackViews) {
            DefaultTrackSelector.SelectionOverride choice = (DefaultTrackSelector.SelectionOverride) row.getTag();
            // A row is checked when the override is in its group and contains its track, so an
            // override set elsewhere with several tracks checks each of them.
            row.setChecked(!disabled && override != null && override.groupIndex == choice.groupIndex
                    && override.containsTrack(choice.tracks[0]));
        }
    }

    private CheckedTextView addRow(String text) {
        CheckedTextView row = new CheckedTextView(getContext());
        // Uses the theme's single-choice indicator as the check mark; the TypedArray is recycled
        // once the drawable is read.
        TypedArray a = getContext().obtainStyledAttributes(new int[] {android.R.attr.listChoiceIndicatorSingle});
        row.setCheckMarkDrawable(a.getDrawable(0));
        a.recycle();
        row.setText(text);
        row.setPadding(32, 24, 32, 24);
        row.setFocusable(true);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** "language, WxH, bitrate", or the format id, or the track number. */
    private static String label(Format format, int index) {
        ArrayList<String> parts = new ArrayList<>();
        // "und" (undetermined) is left out. Language "en", 1920x1080 and bitrate 5000000 give "en,
        // 1920x1080, 5.00 Mbps".
        if (format.language != null && !format.language.equals("und")) {
            parts.add(format.language);
        }
        if (format.width > 0 && format.height > 0) {
            parts.add(format.width + "x" + format.height);
        }
        if (format.bitrate != Format.NO_VALUE) {
            parts.add(String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f));
        }
        if (parts.isEmpty()) {
            // With nothing known, index 2 gives "Track 3" unless the format has an id.
            return format.id != null ? format.id : "Track " + (index + 1);
        }
        return String.join(", ", parts);
    }
}
