/*
 * Shows the picked photo inside a frame and hands the combined drawing to the suit editor.
 * onCreate waits 500 ms on the container, then builds a FrameView from the first asset under
 * "frames" and the image file resolved from the intent's Uri. The Next button is wired only after
 * that view is added. openPhotoSuit snapshots the view into EditorSession before it starts
 * PhotoSuitActivity.
 */
package com.bramerel.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import appView.FrameView;
import com.valremex.photo.frames.R;
import helper.EditorSession;
import imaging.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class PhotoFrameEditorActivity extends BaseActivity {
    private RelativeLayout container;
    private FrameView frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_fram_edit_activity);
        container = findViewById(R.id.main_edit_view);

        // An IOException from listing or opening the frame asset ends in a toast, and the Next
        // button is then never wired.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showPhotoInFrame();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(PhotoFrameEditorActivity.this, "select another image", Toast.LENGTH_LONG).show();
                }
            }
        }, 500);
    }

    private void showPhotoInFrame() throws IOException {

        frameView = new FrameView(PhotoFrameEditorActivity.this);
        // Takes index 0 of whatever order list("frames") returns.
        InputStream in = getAssets().open("frames/" + getAssets().list("frames")[0]);
        Bitmap frameBitmap = BitmapFactory.decodeStream(in);
        in.close();
        // The view is sized to the frame bitmap's pixel size, so a 720×960 frame gives a 720×960
        // px view.
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(frameBitmap.getWidth(), frameBitmap.getHeight()));
        frameView.setFrameBitmap(frameBitmap);
        frameView.setImageBitmap(BitmapFactory.decodeFile(BitmapUtils.getPath(getIntent().getData(), PhotoFrameEditorActivity.this)));
        container.addView(frameView);
        frameView.invalidate();
        // Next works once the photo is shown.
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSuit();
            }
        });
    }

    /** The FrameView's drawing becomes the session's edge and current bitmap of the suit editor. */
    private void openPhotoSuit() {
        // The bitmap has the view's laid-out size, and both session fields receive this same
        // Bitmap object.
        Bitmap drawing = Bitmap.createBitmap(frameView.getWidth(), frameView.getHeight(), Bitmap.Config.ARGB_8888);
        frameView.draw(new Canvas(drawing));
        EditorSession.getInstance().setEdgeBitmap(drawing);
        EditorSession.getInstance().setCurrentBitmap(drawing);
        startActivity(new Intent(this, PhotoSuitActivity.class));
    }

}
