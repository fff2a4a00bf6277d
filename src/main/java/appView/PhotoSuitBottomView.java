/*
 * Builds the bottom bar in code: two hidden rows sit above a row of four equal buttons. One row
 * holds suit thumbnails from the assets; the other holds filter buttons under an intensity bar.
 * showRow keeps at most one row visible through openRow, and handleBackPressed closes it. Every
 * action goes to PhotoSuitActivity, which must be the view's Context. The five filters are also
 * gathered in one GPUImageFilterGroup that the activity fetches.
 */
package appView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bramerel.frame.PhotoSuitActivity;
import com.valremex.photo.frames.R;

import helper.DimensionUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * The suit editor's bottom bar. Suits opens a row of the assets/bg suits and More (the suit
 * browser); Filters opens a row of the adjustable filters with an intensity bar; Text and Sticker
 * add stickers. Back closes an open row first.
 */
public class PhotoSuitBottomView extends LinearLayout {
    /**
     * In the same order as the filters array in addFilters, which pairs each label with its filter
     * by index.
     */
    private static final String[] FILTER_NAMES = {"Brightness", "Contrast", "Saturation", "Sepia", "Sharpen"};

    /** The filters offered, each at its neutral value; the editor renders through this group. */
    private final GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
    private final LinearLayout buttonRow;
    private View openRow;

    public PhotoSuitBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.bar_bg));

        LinearLayout suits = new LinearLayout(context);
        addSuits(suits);
        // The suit row scrolls sideways; the filter row stacks the intensity bar above its own
        // scrolling buttons.
        final View suitRow = scroll(suits);
        LinearLayout filters = new LinearLayout(context);
        addFilters(filters);
        final LinearLayout filterRow = new LinearLayout(context);
        filterRow.setOrientation(VERTICAL);
        filterRow.addView(intensityBar());
        filterRow.addView(scroll(filters));
        suitRow.setVisibility(GONE);
        filterRow.setVisibility(GONE);
        addView(suitRow);
        addView(filterRow);

        buttonRow = new LinearLayout(context);
        addView(buttonRow);
        // With weight 1 each of the four buttons takes an equal share of the width.
        addButton(buttonRow, "Suits", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRow(suitRow);
            }
        });
        addButton(buttonRow, "Filters", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRow(filterRow);
            }
        });
        addButton(buttonRow, "Text", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity().addTextSticker();
            }
        });
        addButton(buttonRow, "Sticker", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity().showMainMenu();
            }
        });
    }

    /** One thumbnail a suit of assets/bg, then More. */
    private void addSuits(LinearLayout row) {
        try {
            // inSampleSize 4 decodes each image at a quarter of its width and height, about a
            // sixteenth of the pixels, which is enough for a 56 dp thumbnail.
            for (final String name : getContext().getAssets().list("bg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                ImageView thumb = new ImageView(getContext());
                // An IOException from any file stops the loop; thumbnails added so far stay, and
                // More is still appended after the catch.
                InputStream in = getContext().getAssets().open("bg/" + name);
                thumb.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                in.close();
                thumb.setContentDescription(name);
                int size = DimensionUtils.dpToPx(getContext(), 56);
                row.addView(thumb, new LayoutParams(size, size));
                thumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The asset path is passed on, not the quarter-size thumbnail.
                        activity().loadAssetBitmap("bg/" + name);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        addButton(row, "More", 0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity().showSuitBrowser();
            }
        });
    }

    private void addFilters(LinearLayout row) {
        GPUImageFilter[] filters = {new GPUImageBrightnessFilter(0f), new GPUImageContrastFilter(1f),
                new GPUImageSaturationFilter(1f), new GPUImageSepiaToneFilter(0f), new GPUImageSharpenFilter(0f)};
        for (int i = 0; i < filters.length; i++) {
            final GPUImageFilter filter = filters[i];
            // The same instance goes into filterGroup and to applyFilter, so any change made to it
            // is also seen through the group.
            filterGroup.addFilter(filter);
            addButton(row, FILTER_NAMES[i], 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity().applyFilter(filter);
                }
            });
        }
    }

    private View scroll(LinearLayout row) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    private SeekBar intensityBar() {
        SeekBar intensity = new SeekBar(getContext());
        // Progress is a percent from 0 to 100, starting at 0.
        intensity.setMax(100);
        intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Each call renders the filter over the current bitmap once, so only a finished drag
            // applies.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity().onFilterIntensityChanged(seekBar.getProgress());
            }
        });
        return intensity;
    }

    private Button addButton(ViewGroup parent, String text, float weight) {
        Button button = new Button(getContext());
        button.setText(text);
        // A positive weight needs width 0 so that the weight alone sets the width; weight 0 keeps
        // the button as wide as its text, for the scrolling rows.
        parent.addView(button, new LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return button;
    }

    private PhotoSuitActivity activity() {
        // Works only when PhotoSuitActivity itself is the Context; any other Context fails the
        // cast.
        return (PhotoSuitActivity) getContext();
    }

    private void showRow(View row) {
        // Hides the previous row first, so opening one row closes the other; showing the row that
        // is already open keeps it open.
        if (openRow != null) {
            openRow.setVisibility(GONE);
        }
        row.setVisibility(VISIBLE);
        openRow = row;
    }

    public void onFrameRotated(float angle) {
        // Only the four buttons turn; the rows above them stay as they are.
        for (int i = 0; i < buttonRow.getChildCount(); i++) {
            buttonRow.getChildAt(i).setRotation(angle);
        }
    }

    public GPUImageFilterGroup getGPUFilterGroup() {
        return filterGroup;
    }

    /** Closes an open row: true; nothing open: false. */
    public boolean handleBackPressed() {
        if (openRow == null) {
            return false;
        }
        openRow.setVisibility(GONE);
        openRow = null;
        return true;
    }
}
