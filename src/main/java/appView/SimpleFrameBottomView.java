/*
 * Inflates the bar's layout and wires its five buttons to one click listener that switches on the
 * view id. It then fills the frame row with a thumbnail of every assets/frames image, followed by
 * a More button. The Context must be a SimplePhotoFrameActivity, which receives every action. The
 * frame row's visibility is the bar's only state: Frames toggles it and back closes it.
 */
package appView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramerel.frame.SimplePhotoFrameActivity;
import com.valremex.photo.frames.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The frame editor's bottom bar: Frames opens a row of the assets/frames images and a More item
 * for the frame server; Gallery, Camera, Text and Sticker start those flows of the screen.
 */
public class SimpleFrameBottomView extends LinearLayout {
    private final View frameRow;
    /**
     * Used both to attach the listener and to turn the buttons in updateRotation.
     */
    private final int[] buttonIds = {R.id.bar_frames, R.id.bar_gallery, R.id.bar_camera, R.id.bar_text, R.id.bar_sticker};

    public SimpleFrameBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's children inside this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.simple_frame_bottom_view, this, true);
        frameRow = findViewById(R.id.frame_row_scroll);
        final SimplePhotoFrameActivity activity = (SimplePhotoFrameActivity) context;
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.bar_frames) {
                    // A second press on Frames hides the row again.
                    frameRow.setVisibility(frameRow.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else if (id == R.id.bar_gallery) {
                    activity.requestGalleryPick();
                } else if (id == R.id.bar_camera) {
                    activity.requestCameraCapture();
                } else if (id == R.id.bar_text) {
                    activity.addTextSticker();
                } else {
                    // The only id left in buttonIds is bar_sticker, which opens the main menu.
                    activity.showMainMenu();
                }
            }
        };
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(listener);
        }
        addFrameItems(activity, findViewById(R.id.frame_row));
    }

    /** One thumbnail a frame of assets/frames, then More. */
    private void addFrameItems(final SimplePhotoFrameActivity activity, LinearLayout row) {
        // 64 dp in pixels, e.g. 128 at density 2.0, used both as the thumbnail size and as More's
        // height.
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, with one options object shared by every file.
            options.inSampleSize = 4;
            for (final String name : activity.getAssets().list("frames")) {
                ImageView item = new ImageView(activity);
                InputStream in = activity.getAssets().open("frames/" + name);
                item.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
                in.close();
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setContentDescription(name);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.loadAssetImage("frames/" + name);
                    }
                });
                row.addView(item, new LayoutParams(size, size));
            }
        } catch (IOException e) {
            // A failed list or open ends the loop early; frames added so far stay, and More is
            // still added.
            e.printStackTrace();
        }
        Button more = new Button(activity);
        more.setText("More");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFrameChooser();
            }
        });
        row.addView(more, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
    }

    /** Turns the bar's buttons by the frame's rotation. */
    public void updateRotation(float angle) {
        for (int id : buttonIds) {
            findViewById(id).setRotation(angle);
        }
    }

    /** Closes the open frame row and says true; false when none is open. */
    public boolean handleBackPressed() {
        if (frameRow.getVisibility() == VISIBLE) {
            frameRow.setVisibility(GONE);
            return true;
        }
        return false;
    }
}
