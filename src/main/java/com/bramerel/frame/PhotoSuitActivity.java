/*
 * Runs the frame editor. onCreate decodes the first image listed under the "bg" asset folder and,
 * 100 ms later, gives it to a PhotoFrameView together with the session's edge bitmap. Rotation
 * callbacks from that view update the bottom bar and animate the save and reset buttons. A frame
 * can later be replaced from another asset, from a file cached in getFilesDir(), or by downloading
 * it with Glide, saving it as PNG and reading it back. Filter output from one GPUImage instance is
 * written back into EditorSession and shown. Saving snapshots mainLayout on the UI thread, writes
 * the snapshot in the background and passes its path to PreviewActivity.
 */
package com.bramerel.frame;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import appView.CustomStickerView;
import appView.PhotoSuitBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valremex.photo.frames.R;

import filter.tools.FilterAdjuster;
import imaging.BitmapUtils;
import frameview.PhotoFrameView;
import helper.AdBannerLoader;
import helper.DimensionUtils;
import helper.EditorSession;
import helper.FileBrowserFragment;
import helper.LoadingIndicator;
import helper.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Editor screen. It shows the session's edge bitmap under a frame bitmap and lets the frame be
 * rotated, filtered, or replaced from assets or downloaded stickers. It saves a snapshot of
 * mainLayout before opening PreviewActivity.
 */
public class PhotoSuitActivity extends BaseActivity{

    /**
     * Log tag used when writing a downloaded frame to disk fails.
     */
    private static final String TAG = PhotoSuitActivity.class.getName();

    private ImageButton resetButton;
    private ImageButton saveButton;
    private GPUImage gpuImage;
    private PhotoSuitBottomView bottomView;

    private FrameLayout frameContainer;
    private RelativeLayout mainLayout;
    // Keeps the buttons inside the frame container after they have been moved
    private Animator.AnimatorListener buttonAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Clamps the save button's Y into a band that runs from 15 dp below the top of
            // frameContainer to 90 dp above its bottom, and moves reset to the same Y. Example: a
            // container at y 100 that is 1000 px tall, with 90 dp as 180 px and 15 dp as 30 px,
            // gives height 820, so a button ending above 100 goes to 130 and one ending below 920
            // goes to 920.
            int height = frameContainer.getHeight()-DimensionUtils.dpToPx(PhotoSuitActivity.this,90);
            if(saveButton.getY()<frameContainer.getY()){
                saveButton.setY(frameContainer.getY()+DimensionUtils.dpToPx(PhotoSuitActivity.this,15));
                resetButton.setY(frameContainer.getY()+DimensionUtils.dpToPx(PhotoSuitActivity.this,15));
            }else if(saveButton.getY() > frameContainer.getY() + height){
                saveButton.setY(frameContainer.getY()+height);
                resetButton.setY(frameContainer.getY()+height);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private PhotoFrameView photoView;
    private FilterAdjuster filterAdjuster;
    private GPUImageFilter currentFilter;
    /**
     * Set by the first back press that nothing else consumes and cleared 1500 ms later. A second
     * such press inside that window finishes the activity.
     */
    private boolean exitPending=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_suit);

        // Must run before screenWidth and screenHeight are read on the next line.
        DimensionUtils.init(this);
        View rootView = findViewById(R.id.rel_colz_root_view);
        Bitmap bmp = BitmapUtils.decodeResource(this, R.drawable.trans_bg_tile, DimensionUtils.screenWidth, DimensionUtils.screenHeight);
        Drawable bg = new BitmapDrawable(getResources(), bmp);
        rootView.setBackground(bg);

        saveButton = findViewById(R.id.saveIcon);
        resetButton = findViewById(R.id.resetIcon);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareForSave();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPhoto();
            }
        });

        mainLayout = findViewById(R.id.mainRelView);
        gpuImage = new GPUImage(this);
        bottomView = findViewById(R.id.bottom_button_view);
        frameContainer = findViewById(R.id.main_fram_editor);

        CustomStickerView stickerView = findViewById(R.id.customStickerView);
        bindStickerView(stickerView);

        //Ads
        LinearLayout adContainer = findViewById(R.id.adConatiner);
        AdBannerLoader.loadBanner(this, adContainer);

        RelativeLayout imgContainer = findViewById(R.id.img_container_edit_view);
        //Create Preview Frame
        photoView = new PhotoFrameView(this);
        // Each frame rotation reports its angle to the bottom bar and then moves both buttons
        // through animateButtons.
        photoView.setOnFrameRotation(new SimplePhotoFrameActivity.FrameRotationListener() {
            @Override
            public void onFrameRotation(float angle) {
                bottomView.onFrameRotated(angle);
                animateButtons(angle);
            }
        });

        //Load Asset
        try {
            // The first name returned by list() becomes the starting frame, so the bg folder must
            // hold at least one file.
            String fileList[] = getAssets().list("bg");
            String imgName = "bg/" + fileList[0];
            InputStream in = getAssets().open(imgName);
            final Bitmap frameBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // photoView replaces whatever the container held before the delayed setup below uses
            // it.
            imgContainer.removeAllViews();
            imgContainer.addView(photoView);

            // The frame, the edge bitmap and the bottom bar's filter group are applied 100 ms
            // later on the main thread, after photoView has been added above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFrame(frameBitmap);
                    photoView.setBitmapEdge(EditorSession.getInstance().getEdgeBitmap());
                    photoView.invalidate();
                    gpuImage.setFilter(bottomView.getGPUFilterGroup());
                }
            },100);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the session's edge bitmap back into photoView and redraws it.
     */
    private void resetPhoto() {
        photoView.setBitmapEdge(EditorSession.getInstance().getEdgeBitmap());
        photoView.invalidate();
    }

    /**
     * An angle of exactly 90 moves both buttons down by the container height less 90 dp, and any
     * other angle moves them up by the same amount. Both cases rotate the buttons to the angle
     * over 2000 ms, after which buttonAnimListener clamps their Y. Example: with height 820, 90
     * gives +820 and 0 gives -820.
     */
    private void animateButtons(float angle){
        int height = frameContainer.getHeight()-DimensionUtils.dpToPx(this,90);

        if(angle == 90){
            saveButton.animate().translationYBy(height).rotation(angle).setDuration(2000).setListener(buttonAnimListener);
            resetButton.animate().translationYBy(height).rotation(angle).setDuration(2000).setListener(buttonAnimListener);
        }else{
            saveButton.animate().translationYBy(-height).rotation(angle).setDuration(2000).setListener(buttonAnimListener);
            resetButton.animate().translationYBy(-height).rotation(angle).setDuration(2000).setListener(buttonAnimListener);
        }

    }

    /**
     * Detaches photoView's touch listener and records the filter. No rendering happens here;
     * rendering is done by onFilterIntensityChanged.
     */
    public void applyFilter(GPUImageFilter filter){
        setTouchEnabled(false);
        setCurrentFilter(filter);
    }

    /**
     * Adjusts the recorded filter's strength when an adjuster exists, then renders the session's
     * current bitmap through gpuImage. The result is stored back as the current bitmap and shown,
     * so each call starts from the output of the previous one.
     */
    public void onFilterIntensityChanged(int intensity){
        if(filterAdjuster!=null){
            filterAdjuster.adjust(intensity);
        }
        gpuImage.requestRender();
        Bitmap newBitmap = gpuImage.getBitmapWithFilterApplied(EditorSession.getInstance().getCurrentBitmap());
        EditorSession.getInstance().setCurrentBitmap(newBitmap);
        setEditedBitmap(newBitmap);
    }

    private void setCurrentFilter(GPUImageFilter filter){
        // A new FilterAdjuster is built only when no filter is held yet or the incoming filter has
        // another class. A filter of the same class keeps the existing filter and adjuster. While
        // currentFilter is null, a null argument is stored as well.
        if(currentFilter==null || (filter!=null && !currentFilter.getClass().equals(filter.getClass()))){
            this.currentFilter = filter;
            this.filterAdjuster = new FilterAdjuster(currentFilter);
        }
    }

    /**
     * Decodes the named asset and shows it as the frame. On IOException the stack trace is printed
     * and the current frame stays.
     */
    public void loadAssetBitmap(String asset){

        try {
            InputStream in = getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            showFrame(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Glide decodes the file asynchronously, bound to this activity, and the bitmap becomes the
     * frame once it is ready.
     */
    private void loadFrameFromFile(final File frameFile) {
        Glide.with(this).asBitmap().load(frameFile).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showFrame(bitmap);
            }
        });
    }

    /**
     * Shows the bitmap and also makes it gpuImage's input, so the next render starts from it.
     */
    private void setEditedBitmap(Bitmap bitmap){
        photoView.setImageBitmap(bitmap);
        photoView.invalidate();

        gpuImage.setImage(bitmap);
        setProgressVisible(false);
    }

    private void showFrame(Bitmap bitmap){
        photoView.setFrameBitmap(bitmap);
        photoView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // The suit browser added in showSuitBrowser is closed first and the header made visible.
        // After that, bottomView may consume the press before the activity handles it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("myfragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            findViewById(R.id.header).setVisibility(View.VISIBLE);
        }else if(!bottomView.handleBackPressed()){
            if(exitPending){
                super.onBackPressed();
            }else{
                // The first unconsumed press only arms the exit and does not leave the screen.
                exitPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                },1500);
            }
        }
    }

    /**
     * Adds FileBrowserFragment under the tag "myfragment", which onBackPressed looks up to close
     * it. On selection, the browser is closed through onBackPressed and the file name with every
     * slash removed names a cache file in getFilesDir(). Example: "suits/a.png" maps to
     * "suitsa.png".
     */
    public void showSuitBrowser() {
        FileBrowserFragment.FileBrowserListener listener=new FileBrowserFragment.FileBrowserListener() {
            @Override
            public void onFileSelected(String fileName, String rootPath) {
                onBackPressed();
                String processedName = fileName.replace("/", "");
                final File frameFile = new File(getFilesDir(), processedName);

                // A zero-length file counts as absent, such as one created below whose download
                // has not yet been written.
                if (frameFile.isFile() && frameFile.length() > 0) {
                    loadFrameFromFile(frameFile);
                } else if(isNetworkAvailable()){
                    try {
                        // The file is created before the download starts. If writing it fails, it
                        // is deleted again so the next selection retries.
                        frameFile.createNewFile();
                        // Loading through the application context ties the request to the
                        // application lifecycle rather than to this activity.
                        Glide.with(getApplicationContext()).asBitmap().load(rootPath+"/"+fileName).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                try {
                                    FileOutputStream out = new FileOutputStream(frameFile);
                                    // PNG is lossless, so the quality argument of 100 does not
                                    // change the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.close();
                                    // The saved file is loaded back, so cached and freshly
                                    // downloaded suits take the same path to the screen.
                                    loadFrameFromFile(frameFile);

                                } catch (FileNotFoundException e) {
                                    // Deleting the partial file keeps the zero-length check above
                                    // from mistaking it for a cached frame.
                                    Log.d(TAG, "File not found: "+ e.getMessage());
                                    frameFile.delete();
                                }catch (IOException e) {
                                    Log.d(TAG, "Error accessing file: "+ e.getMessage());
                                    frameFile.delete();
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Fragment frag=FileBrowserFragment.newInstance(listener);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frag_container,  frag, "myfragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared EditorSession, whose edge and current bitmaps this screen reads,
        // when the activity goes away.
        EditorSession.getInstance().release();
    }

    /**
     * Snapshots mainLayout through its drawing cache and saves it with StorageUtils. It then opens
     * PreviewActivity with the path under "imageextrapath", the key that it reads.
     */
    @Override
    public void prepareForSave() {
        super.prepareForSave();

        // The snapshot is taken in onPreExecute because views must be drawn on the UI thread. Only
        // the file write runs in doInBackground.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            private Bitmap bmp;

            @Override
            protected String doInBackground(Void... params) {

                return saveDrawingToStorage(params);

            }

            @Override
            protected void onPostExecute(String imagePath) {

                // Runs on the UI thread with the path returned by saveDrawingToStorage.
                openPreview(imagePath);
            }

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                mainLayout.invalidate();
                // The loading indicator reports to this activity until openPreview clears the
                // listener.
                LoadingIndicator.getInstance().setListener(PhotoSuitActivity.this);

                // Render the layout into a bitmap here, on the UI thread, and clear the cache
                mainLayout.setDrawingCacheEnabled(true);
                mainLayout.buildDrawingCache();
                // The bitmap is built from the cache before destroyDrawingCache runs on the next
                // line.
                bmp = Bitmap.createBitmap(mainLayout.getDrawingCache());
                mainLayout.destroyDrawingCache();
                mainLayout.setWillNotCacheDrawing(false);
                mainLayout.setDrawingCacheEnabled(false);
            }

            protected String saveDrawingToStorage(Void[] voids) {

                // Save the snapshot and return the full path to the saved bitmap file
                return StorageUtils.saveBitmap(bmp, PhotoSuitActivity.this, null);
            }

            protected void openPreview(String imagePath) {

                super.onPostExecute(imagePath);
                LoadingIndicator.getInstance().setListener((LoadingIndicator.LoadingListener) null);
                Intent iPreview = new Intent(PhotoSuitActivity.this, PreviewActivity.class);
                // String concatenation sends a null path as the text "null" rather than as null.
                iPreview.putExtra("imageextrapath", "" + imagePath);
                PhotoSuitActivity.this.startActivity(iPreview);
                // The snapshot bitmap is not needed after this, because PreviewActivity reads the
                // saved file instead.
                recycleBitmap(bmp);
            }

        };

        task.execute();
    }

    /**
     * true installs a listener that hides progress when a touch starts and shows each applied edit
     * through setEditedBitmap. false removes the listener, which is what applyFilter does.
     */
    private void setTouchEnabled(boolean enabled){
        if(enabled){
            photoView.setPhotoViewTouchListener(new PhotoFrameView.PhotoViewTouchListener() {
                @Override
                public void onTouchStart() {
                    setProgressVisible(false);
                }

                @Override
                public void onEditApplied(Bitmap bitmap) {
                    setEditedBitmap(bitmap);
                }
            });
        }else{
            photoView.setPhotoViewTouchListener(null);
        }
    }

    /**
     * touchMode: 0 idle, 1 one-finger drag, 2 two-finger scale and rotate.
     * pinchStartDistance holds the finger distance in pixels at the start of the pinch.
     */
    private float pinchStartDistance=1.0f,startAngle=0f,currentAngle=0f;
    /**
     * Filled with both pointers' X values and then their Y values on each second-finger down.
     * After that, only whether it is non-null is checked, to gate rotation.
     */
    private float[] pointerCoords =null;
    private PointF lastTouch=new PointF(),midPoint=new PointF();
    /**
     * imageMatrix is the current transform. savedMatrix keeps it as it was when the gesture began,
     * and each move rebuilds imageMatrix from it.
     */
    private Matrix savedMatrix=new Matrix(),imageMatrix=new Matrix();
    private int touchMode=0;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
return handleTouch(v,event);

            }
    };

    /**
     * Updates imageMatrix from the gesture and consumes every event by returning true. The result
     * stays in imageMatrix.
     */
    public boolean handleTouch(View v, MotionEvent event) {


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                lastTouch.set(event.getX(), event.getY());
                touchMode=1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode=0;
                break;
            case MotionEvent.ACTION_MOVE:
                if(touchMode==1){
                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the down point, not from the previous move,
                    // because the matrix is reset to savedMatrix first.
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                }else if(touchMode==2){
                    float currentDistance =pointerDistance(event);
                    if(currentDistance>10f){
                        imageMatrix.set(savedMatrix);
                        // Scale is the ratio to the starting finger distance. Example: 200 px at
                        // the start and 300 px now give 1.5 around the pinch midpoint. Distances
                        // of 10 px or less are skipped.
                        float scale=currentDistance/pinchStartDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords!=null && event.getPointerCount() == 2) {
                        currentAngle = pointerAngle(event);

                        // Rotation is the change since the second finger went down. Example: 30°
                        // at the start and 45° now rotate by 15° about the current midpoint.
                        float angle = currentAngle - startAngle;
                        computeMidpoint(midPoint, event);

                        imageMatrix.postRotate(angle, midPoint.x, midPoint.y);
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A start distance of 10 px or less leaves touchMode unchanged, but the
                // coordinates and start angle are still recorded.
                pinchStartDistance=pointerDistance(event);
                if (pinchStartDistance > 10f) {
                    savedMatrix.set(imageMatrix);

                    computeMidpoint(midPoint, event);
                    touchMode=2;
                }
                pointerCoords =new float[4];
                pointerCoords[0]=event.getX(0);
                pointerCoords[1]=event.getX(1);
                pointerCoords[2]=event.getY(0);
                pointerCoords[3]=event.getY(1);
                startAngle = pointerAngle(event);
                break;
        }
return true;
    }

    //utilities

    private float pointerDistance(MotionEvent motionEvent) {
        // Straight-line distance between pointers 0 and 1. Example: deltas of 3 and 4 give 5.
        float deltaX=motionEvent.getX(0)-motionEvent.getX(1);
        float  deltaY=motionEvent.getY(0)-motionEvent.getY(1);
        return  (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);
    }
    private void computeMidpoint(PointF point, MotionEvent event) {

        // Average of the two pointers' coordinates, written into the given point to avoid a new
        // allocation.
        float midX=(event.getX(0)+event.getX(1))/2;
        float midY=(event.getY(0)+event.getY(1))/2;
        point.set(midX, midY);

    }
    /** Angle in degrees of the line between the first two pointers */
    private float pointerAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 returns values from -180° to 180°. Example: deltaX 0 and deltaY 10 give 90°.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private void setProgressVisible(boolean visible){
    }

}
