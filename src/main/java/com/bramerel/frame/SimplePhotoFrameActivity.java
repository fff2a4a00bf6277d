/*
 * Screen that lays a user photo under a frame image in a FrameView, lets stickers be added on top,
 * then saves the composed screen and opens PreviewActivity. On creation it takes the first image
 * in the assets "frames" folder and, 300 ms later, applies it together with any image URI from the
 * launching intent. New photos arrive through onActivityResult from the gallery (code 111) or the
 * camera (code 112), after the permission checks inherited from BaseActivity. New frames come from
 * FrameFragment, with downloads cached in internal storage. Back presses first close an overlay
 * fragment, then let the bottom view consume them, and exit only on a second press within 1.5
 * seconds.
 */
package com.bramerel.frame;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import appView.SimpleFrameBottomView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valremex.photo.frames.R;

import imaging.BitmapUtils;

import appView.FrameView;

import helper.AdBannerLoader;
import helper.DimensionUtils;
import helper.FrameFragment;
import helper.ImageLoader;
import helper.LoadingIndicator;
import helper.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimplePhotoFrameActivity extends BaseActivity {

    private SimpleFrameBottomView bottomView;
    private RelativeLayout imageContainer;
    private FrameView frameView;
    private FrameLayout frameTemplate;
    private RelativeLayout mainContainer;
    private ImageButton saveButton;
    /**
     * Set by the first back press that reaches the exit stage and cleared 1500 ms later; a press
     * while it is set finishes the activity.
     */
    private boolean backPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_frame_activity);
        // Initialised first because the screen size it provides is used right below to decode the
        // background tile.
        DimensionUtils.init(this);

        View mainView = findViewById(R.id.rel_colz_root_view);

        Bitmap tile = BitmapUtils.decodeResource(this, R.drawable.trans_bg_tile, DimensionUtils.screenWidth, DimensionUtils.screenHeight);
        mainView.setBackground(new BitmapDrawable(getResources(),tile));
        // init Sticker
        bindStickerView(findViewById(R.id.customStickerView));
        frameTemplate = findViewById(R.id.main_edit_view);
        mainContainer = findViewById(R.id.mainRelView);
        saveButton = findViewById(R.id.saveIcon);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the override below, which hides sticker controls and then saves a
                // snapshot.
                prepareForSave();
            }
        });

        LinearLayout adContainer = findViewById(R.id.adConatiner);
        AdBannerLoader.loadBanner(this, adContainer);

        bottomView = findViewById(R.id.bottom_button_view);

        imageContainer = findViewById(R.id.img_container_edit_view);
        frameView = new FrameView(this);
        // Each reported rotation updates the bottom view and animates the save button.
        frameView.setOnFrameRotation(new FrameRotationListener() {
            @Override
            public void onFrameRotation(float mRotation) {
                bottomView.updateRotation(mRotation);
                animateSaveButton(mRotation);
            }
        });

        try {
            String[] allFrames = getAssets().list("frames");
            // The first name returned by the asset listing becomes the starting frame.
            final String selectedFrame = allFrames[0];

            InputStream in = getAssets().open("frames/"+selectedFrame);
            final  Bitmap frameBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The container is cleared so that frameView is its only child.
            imageContainer.removeAllViews();
            imageContainer.addView(frameView);

            // The frame and the intent's image are applied 300 ms later through a Handler created
            // on the main thread, after frameView has been added. getIntent().getData() may be
            // null, which loadUriImage ignores.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    applyFrame(frameBitmap);
                    loadUriImage(getIntent().getData());
                    frameView.invalidate();
                }
            }, 300);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void animateSaveButton(float mRotation) {
        // Travel is the frame template height less 90 dp: with a 1200 px template at density 2,
        // 1200 - 180 = 1020 px. A rotation of exactly 90 moves the button down by that amount and
        // turns it to 90 degrees; any other value moves it up and turns it to that value. The move
        // is relative, so animationListener clamps the end position.
        int saveButtonTravel = frameTemplate.getHeight() - DimensionUtils.dpToPx(this,90); //space;
        if(mRotation==90){
            saveButton.animate().translationYBy(saveButtonTravel).rotation(mRotation).setDuration(2000).setListener(animationListener);
        }else {
            saveButton.animate().translationYBy(-saveButtonTravel).rotation(mRotation).setDuration(2000).setListener(animationListener);
        }

    }

    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            int saveButtonTravel = frameTemplate.getHeight() - DimensionUtils.dpToPx(SimplePhotoFrameActivity.this,90); //space;
            // Clamps after each move. Above the template top, the button is placed 15 dp below it;
            // past top plus travel, it is placed at that limit. With the template at y 100 and
            // travel 1020, a button ending at y 1300 is set to 1120.
            if(saveButton.getY() < frameTemplate.getY()) { // Top Overflow
                saveButton.setY(frameTemplate.getY() + DimensionUtils.dpToPx(SimplePhotoFrameActivity.this,15));
            } else if(saveButton.getY() > frameTemplate.getY()+saveButtonTravel) { //Bottom Overflow
                saveButton.setY(frameTemplate.getY() + saveButtonTravel);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private static final String logTag = SimplePhotoFrameActivity.class.getName();

    /**
     * With permission already held, the camera starts at once. Otherwise the system request is
     * shown along with the toast, and a later grant reaches onCameraGranted.
     */
    public void requestCameraCapture() {
        if (ensureCameraPermission(iRequestCodeCamera)) {
            startCameraCapture();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow for the gallery; a later grant reaches onStorageGranted.
     */
    public void requestGalleryPick() {
        if (ensureStoragePermission(iRequestCodeStorage)) {
            pickImageFromGallery();
        } else {
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void pickImageFromGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 111 routes the returned image URI to loadUriImage in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select photo"), 111);
    }

    @Override
    public void onStorageGranted() {
        pickImageFromGallery();
    }

    @Override
    public void onCameraGranted() {
        startCameraCapture();
    }

    /**
     * selectedType is an asset path, and the decoded frame replaces the current one. An unreadable
     * asset is only logged.
     */
    public void loadAssetImage(String selectedType) {
        try {
            InputStream in = getAssets().open(selectedType);
            Bitmap frameBm = BitmapFactory.decodeStream(in);
            in.close();
            applyFrame(frameBm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide is bound to this activity and passes the decoded cached file to applyFrame when it
     * completes.
     */
    private void loadFrameFromFile(File file) {
        Glide.with(this)
                .asBitmap()
                .load(file)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        applyFrame(bitmap);
                    }
                });

    }

    /**
     * Decodes on the calling thread, scaled against the screen size; both callers here run on the
     * main thread. A null URI leaves the current photo unchanged.
     */
    private void loadUriImage(final Uri data) {
        if(data != null) {
            final ImageLoader imageLoader = ImageLoader.getInstance();

            final Bitmap bmp = imageLoader.loadBitmap(this, data, DimensionUtils.screenWidth, DimensionUtils.screenHeight);
            frameView.setImageBitmap(bmp);
            frameView.invalidate();
        }


    }

    /**
     * Null or recycled bitmaps are ignored and never reach FrameView.
     */
    private void applyFrame(Bitmap frameBitmap){
        if(frameBitmap != null) {
            if (!frameBitmap.isRecycled()) {
                int width = 0, height = 0;
                // width takes the shorter side and height the longer: an 800 x 600 frame gives
                // width 600 and height 800.
                if (frameBitmap.getWidth() <= frameBitmap.getHeight()) {
                    width = frameBitmap.getWidth();
                    height = frameBitmap.getHeight();
                } else {
                    width = frameBitmap.getHeight();
                    height = frameBitmap.getWidth();
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                frameView.setFrameBitmap(frameBitmap);
                frameView.invalidate();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The menu, the frame chooser and the text input all use the tag "myfragment", so one
        // lookup finds whichever is open; removing it also restores the header.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("myfragment");
        if(fragment != null ) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            findViewById(R.id.header).setVisibility(View.VISIBLE);
        }else if(bottomView.handleBackPressed()) {
            return;
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 1500);
            }
        }
    }


    /**
     * Implemented in onCreate to receive FrameView rotations, the same value that drives the save
     * button animation.
     */
    public interface FrameRotationListener {
        void onFrameRotation(float mRotation);
    }

    public void showFrameChooser() {

        // Create an instance of the dialog fragment and show it
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The callback first calls onBackPressed, which removes the chooser fragment while it is
        // still attached, and then loads the chosen frame. A cached non-empty file is used
        // directly; otherwise the frame is downloaded from parentPath + "/" + name, stored as PNG
        // at quality 100 and loaded from the file. A name such as "sets/gold.png" is cached as
        // "setsgold.png".
        ft.add(R.id.frag_container, FrameFragment.newInstance(new FrameFragment.FrameCallback() {
            @Override
            public void onFrameSelected(final String name, final String parentPath) {

                SimplePhotoFrameActivity.this.onBackPressed();
                String newFile = name.replace("/", "");
                final File frameFile = new File(SimplePhotoFrameActivity.this.getFilesDir(), newFile);

                if (frameFile.isFile() && frameFile.length() > 0) {
                    loadFrameFromFile(frameFile);
                } else {
                    // With no network the selection ends after the toast and the current frame
                    // stays.
                    if (!isNetworkAvailable())
                        return;

                    try {
                        // The cache file is created before the download and filled only when Glide
                        // delivers the bitmap; an empty file counts as missing.
                        frameFile.createNewFile();

                        Glide
                                .with(getApplicationContext())
                                .asBitmap()
                                .load(parentPath + "/" + name)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        try {
                                            FileOutputStream out = new FileOutputStream(frameFile);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.close();
                                            loadFrameFromFile(frameFile);
                                        } catch (FileNotFoundException e) {
                                            Log.d(logTag, "File not found: " + e.getMessage());
                                            // A failed write removes the file so the next
                                            // selection downloads it again.
                                            frameFile.delete();
                                        } catch (IOException e) {
                                            Log.d(logTag, "Error accessing file: " + e.getMessage());
                                            frameFile.delete();
                                        }
                                    }

                                });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }), "myfragment");
        ft.commit();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results carry the image URI in the returned intent. Camera results are read from
        // photoPath, the file passed as EXTRA_OUTPUT before launch.
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        loadUriImage(data.getData());
                    }
                }
                break;
            case 112:// camera
                // Any result other than OK, including a cancelled capture, only shows a toast.
                if(resultCode == Activity.RESULT_OK)
                {
                    if(photoPath!=null && !photoPath.isEmpty()) {
                        loadUriImage(Uri.fromFile(new File(photoPath)));
                    }else {
                        Toast.makeText(this,"No storage found",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Failed
                    Toast.makeText(this,"RESULT!=OK",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Absolute path of the file the camera app writes to; set by startCameraCapture and read when
     * result 112 arrives.
     */
    String photoPath;
    /**
     * With external storage mounted, the target file comes from ImageLoader.createImageFile.
     * Otherwise, or if anything above throws, it is a .jpg in the external cache dir named by the
     * current millisecond time. Every path uses the FileProvider authority built from the package
     * name plus ".com.bramerel.app.fileppp", which must match the declared provider or getUriForFile
     * throws.
     */
    public void startCameraCapture() {
        try {

            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If creating the file or the content URI throws, the catch block below retries
                // with a file in the external cache dir.
                File photoFile = ImageLoader.createImageFile();
                photoPath = photoFile.getAbsolutePath();

                Uri photoURI = FileProvider.getUriForFile(this, getPackageName()+".com.bramerel.app.fileppp", new File(photoPath));

                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePicture, 112);

            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoPath = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg").getAbsolutePath();
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName()+".com.bramerel.app.fileppp", new File(photoPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 112);
            }
        } catch (Exception e) {
            // Fallback after any exception above. A failure from getUriForFile here is not caught
            // and leaves the method.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoPath = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg").getAbsolutePath();

            Uri photoURI = FileProvider.getUriForFile(this, getPackageName()+".com.bramerel.app.fileppp", new File(photoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 112);
        }
    }


    @Override
    public void prepareForSave() {
        super.prepareForSave();
        // Runs the save as an AsyncTask: the snapshot is taken in onPreExecute on the UI thread,
        // the file is written in doInBackground, and PreviewActivity is started from
        // onPostExecute.
        new AsyncTask() {
            private Bitmap result;
            @Override
            protected Object doInBackground(Object[] objects) {
                 // Returns whatever StorageUtils.saveBitmap gives for the snapshot; that value
                 // becomes the file name passed to the preview.
                 return saveCanvas((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object object) {
                // onPostExecute runs on the main thread, so PreviewActivity is started from there
                // with the saved file name.
                openPreview((String)object);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mainContainer.invalidate();
                // The loading indicator is shown before the snapshot, which is taken here on the
                // UI thread; only saving it runs in the background.
                LoadingIndicator.getInstance().show(SimplePhotoFrameActivity.this);
                // Enables the drawing cache, builds it and makes a bitmap from it, then destroys
                // and disables the cache so it is not kept after the snapshot.
                mainContainer.setDrawingCacheEnabled(true);
                mainContainer.buildDrawingCache();
                result = Bitmap.createBitmap(mainContainer.getDrawingCache());
                mainContainer.destroyDrawingCache();
                mainContainer.setWillNotCacheDrawing(false);
                mainContainer.setDrawingCacheEnabled(false);
            }

            protected String saveCanvas(Void... voids) {
                return StorageUtils.saveBitmap(result,SimplePhotoFrameActivity.this,null);
            }

            protected void openPreview(String imagePath) {
                super.onPostExecute(imagePath);

                // Casting null selects the LoadingListener parameter type, which clears any
                // listener left on the indicator.
                LoadingIndicator.getInstance().setListener((LoadingIndicator.LoadingListener) null);

                Intent in = new Intent(SimplePhotoFrameActivity.this,PreviewActivity.class);
                // A null file name reaches PreviewActivity as the text "null".
                in.putExtra("imageextrapath",""+imagePath);
                startActivity(in);
                // Only the path is passed on, so the snapshot bitmap is recycled once
                // PreviewActivity has been started.
                recycleBitmap(result);

            }
        }.execute(new Void[0]);

    }

}
