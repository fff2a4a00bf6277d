/*
 * Shared base for the editing screens. It gates camera and storage work behind runtime permission
 * checks and passes granted results to the overridable onStorageGranted and onCameraGranted hooks.
 * It also manages a CustomStickerView that receives image and text stickers; a subclass must call
 * bindStickerView before loadImage, addTextSticker or prepareForSave, because all three use the
 * bound view. Every resume re-checks AppConfig's update restriction and shows or clears a blocking
 * dialog. Every creation advances a static counter that paces interstitial ads, and sticker images
 * fetched by relative path are cached as PNG files in internal storage.
 */
package com.bramerel.frame;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.Log;
import android.widget.Toast;

import appView.CustomStickerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valremex.photo.frames.R;

import sticker.DrawableSticker;
import sticker.IconSticker;
import sticker.Sticker;
import sticker.TextSticker;

import helper.AdBannerLoader;
import helper.AppConfig;
import helper.DimensionUtils;
import helper.LinkOpener;
import helper.MenuFragment;
import helper.TextInputFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Kept so a later addTextSticker call can dismiss a dialog that is still showing before it
     * creates a new one.
     */
    TextInputFragment textFragment;
    /**
     * Set only by bindStickerView and null until then.
     */
    private CustomStickerView stickerView;
    /**
     * Only one update dialog is tracked at a time; showUpdateDialog dismisses the previous one
     * before replacing it.
     */
    private Dialog updateDialog;
    public static final String logTag = BaseActivity.class.getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // adCounter is a static counter shared across activities, so an interstitial loads on
        // every other creation: values 0, 2 and 4 load one, while 1 and 3 skip.
        if (DimensionUtils.adCounter % 2 == 0) {

            AdBannerLoader.loadInterstitial(this,getString(R.string.admob_interstitial_key));
        }
        DimensionUtils.adCounter++;

    }

    /**
     * Returns true only when read and write storage are both granted. Otherwise it starts the
     * system request with the caller's code and returns false at once. The answer arrives later in
     * onRequestPermissionsResult, where iRequestCodeStorage triggers onStorageGranted.
     */
    public boolean ensureStoragePermission(int iRequestCode) {
        int iReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int iStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (iReadPermission != PackageManager.PERMISSION_GRANTED || iStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    iRequestCode
            );
            return false;
        } else {
            return true;
        }
    }
    /**
     * Request codes routed by onRequestPermissionsResult; the storage and camera codes must differ
     * so that each result reaches its own hook.
     */
    public final static int iRequestCodeStorage = 100;
    /**
     * Same pattern as ensureStoragePermission, but with camera and write storage; a false return
     * means the request was issued, not that it was refused.
     */
    public boolean ensureCameraPermission(int iRequestCode) {
        int iCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int iStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (iCameraPermission != PackageManager.PERMISSION_GRANTED || iStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    iRequestCode
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when nothing needs asking. Location is requested only when coarse and fine are
     * both denied, so holding either one skips both; phone state is checked on its own. The
     * request uses code 0, which matches neither case in onRequestPermissionsResult, so no hook
     * runs for it.
     */
    public boolean ensureLocationPermissions() {
        int iLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int iFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int iPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (iLocationPermission != PackageManager.PERMISSION_GRANTED && iFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (iPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (listPermissionsNeeded.size() > 0) {
            String[] array = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(array);
            ActivityCompat.requestPermissions(this, array, 0);
            return false;
        }
        return true;
    }

    /**
     * True when any active network exists. When there is none it also shows a long toast, so
     * callers can simply return without their own message.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            Toast.makeText(this, "Please connect to network", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, which is the first permission in the request: read storage
        // for 100 and camera for 101. A denial or an empty result array calls no hook.
        switch (requestCode) {
            case iRequestCodeStorage: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStorageGranted();
                }
                break;
            }
            case iRequestCodeCamera: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onCameraGranted();
                }
                break;
            }
        }

    }


    /**
     * Skips null and already recycled bitmaps, so the same bitmap can be passed here more than
     * once.
     */
    public void recycleBitmap(Bitmap result) {
        if(result!=null && !result.isRecycled()){
            result.recycle();
        }
    }

    /**
     * Hides the selection border and control icons and redraws, so a later snapshot of the view
     * shows the stickers without them. Subclasses that override this call it first.
     */
    public void prepareForSave() {
        stickerView.setShowBorder(false);
        stickerView.setShowIcons(false);
        stickerView.invalidate();

    }

    public final static int iRequestCodeCamera = 101;
    /**
     * Empty hooks; subclasses override them to continue the action that needed the permission.
     */
    public void onStorageGranted() {
    }

    public void onCameraGranted() {
    }

    public void showMainMenu() {
        // The tag "myfragment" is shared with the other overlay fragments, so a subclass can find
        // and remove whichever one is showing by this tag.
        getSupportFragmentManager().beginTransaction().add(R.id.frag_container, new MenuFragment(), "myfragment").commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the restriction takes effect or lifts as soon as the user
        // returns to the screen.
        checkUpdateRestriction();
    }

    public void checkUpdateRestriction() {
        if (!isFinishing()) {
            // A count of 2 or more shows the dialog; any lower count dismisses a dialog left from
            // an earlier check. Nothing happens while the activity is finishing.
            if (2 <= AppConfig.getInstance().getUpdateRestrictCount()) {
                showUpdateDialog();
            } else {
                dismissUpdateDialog();
            }
        }
    }

    private void showUpdateDialog() {

        dismissUpdateDialog();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.alert);
        alert.setMessage(R.string.update_msg_restrict);
        // Not cancelable and with only a positive button, so back presses and outside taps cannot
        // close it.
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String appPackageName = getPackageName();
                String downloadUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;

                // Opens the store details URL built from this app's package name through
                // LinkOpener.
                new LinkOpener(BaseActivity.this).execute(downloadUrl);
            }
        });


        updateDialog = alert.create();
        updateDialog.show();
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }


    /**
     * Any path containing "http" is downloaded through DimensionUtils and added directly, without
     * caching. Other paths are relative to parentPath and go through the file cache below.
     */
    public void loadImage(String path, String parentPath) {
        File sticker;
        if(path.contains("http")){
            DimensionUtils.downloadBitmap(path, new DimensionUtils.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    stickerView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
                }
            });
        }else {

            // Non-http paths are cached in internal storage under the name with slashes removed. A
            // missing or empty file is fetched from parentPath + "/" + path and stored as PNG at
            // quality 90.
            String newFile = path.replace("/", "");
            // For example, the path "packs/cat.png" is cached as the file "packscat.png".
            sticker = new File(getFilesDir(), newFile);
            if (sticker.isFile() && sticker.length() > 0) {
                 loadStickerFromFile(sticker);
            } else {


                // With no network the call returns after the toast, and no placeholder file is
                // created.
                if (!isNetworkAvailable()) {
                    return;
                }

                try {
                    // An empty placeholder is created before the download. Because the cache check
                    // requires a length above zero, the placeholder still counts as missing if the
                    // download never delivers.
                    sticker.createNewFile();


                    try {


                        // Loaded with the application context, so the request is not tied to this
                        // activity's lifecycle.
                        Glide.with(getApplicationContext()).asBitmap()
                                .load(parentPath + "/" + path)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        try {
                                            FileOutputStream out = new FileOutputStream(sticker);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                            out.close();
                                            // Loaded only when the write succeeded; a failed write
                                            // drops the file so the next call downloads again.
                                            loadStickerFromFile(sticker);
                                        } catch (FileNotFoundException e) {
                                            Log.d(logTag, "File not found: " + e.getMessage());
                                            sticker.delete();
                                        } catch (IOException e) {
                                            Log.d(logTag, "Error accessing file: " + e.getMessage());
                                            sticker.delete();
                                        }
                                    }

                                });

                    } catch (Exception e) {
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Decodes the cached file with Glide bound to this activity and adds it as a DrawableSticker
     * once it is ready. If starting the load throws, the cached file is deleted so the next
     * loadImage downloads it again.
     */
    private void loadStickerFromFile(File sticker) {
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(sticker)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (bitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                stickerView.addSticker(new DrawableSticker(drawable));
                            }
                        }
                    });
        } catch (Exception e) {
            sticker.delete();
        }
    }


    /**
     * Must run before any sticker method here. Selecting or releasing a sticker shows its border
     * and icons, and deselecting hides them; drag, scale, rotate and tap events do nothing.
     */
    public void bindStickerView(CustomStickerView view) {

        Log.i("BaseActivity", "beardView initialise");
        this.stickerView = view;

        this.stickerView.setStickerListener(new CustomStickerView.StickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);
            }

            @Override
            public void onStickerDeselected() {
                if (stickerView != null) {
                    stickerView.setShowIcons(false);
                    stickerView.setShowBorder(false);
                }
            }

            @Override
            public void onStickerDragStarted(Sticker sticker) {
            }

            @Override
            public void onStickerDragEnded(Sticker sticker) {
            }

            @Override
            public void onStickerScaled(Sticker sticker) {
            }

            @Override
            public void onStickerRotated(Sticker sticker) {
            }

            @Override
            public void onStickerTapped(Sticker sticker) {

                if (sticker instanceof IconSticker) {
                }


            }

            @Override
            public void onStickerRelease(Sticker sticker) {
                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);
            }
        });

    }

    /**
     * Opens a text input dialog. Only non-empty text creates a sticker, with black text at size
     * 50, normal alignment and the text background, and it is added after build() has run. Empty
     * or null input adds nothing.
     */
    public void addTextSticker() {
        if(textFragment != null && textFragment.isShowing()){
            textFragment.dismiss();
        }
        textFragment = new TextInputFragment();
        textFragment.setListener(new TextInputFragment.TextInputListener() {
            @Override
            public void onTextEntered(String stickerText) {
                if (stickerText != null && !stickerText.isEmpty() && stickerText.length() > 0) {
                    TextSticker sticker = new TextSticker(BaseActivity.this);
                    // API 21 and above use the theme-aware getDrawable overload.
                    if(Build.VERSION.SDK_INT >= 21) {
                        sticker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_for_text_sticker,getTheme()));
                    }else{
                        sticker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_for_text_sticker));
                    }
                    sticker.setText(stickerText);
                    sticker.setTextColor(Color.BLACK);
                    sticker.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    sticker.setTextSize(50.0f);


                    sticker.build();
                    stickerView.addSticker(sticker);
                }
            }
        });

        textFragment.show(getSupportFragmentManager(), "myfragment");

    }
}
