/*
 * Builds the home screen: a background slider, a promotion grid, and buttons that start a photo
 * pick, share or rate the app, or open saved creations. A pick sets frameMode first and then opens
 * a chooser with request code 111. onActivityResult reads frameMode to send the chosen Uri to one
 * of two editors, and the mode survives recreation through the saved-state pair. A remote config
 * fetch, posted one second after creation, copies string values into the AppConfig singleton and
 * may show an update dialog. Leaving with back takes two presses within 1.5 seconds.
 */
package com.bramerel.frame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import autoimageslider.SliderLayout;
import autoimageslider.SliderView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valremex.photo.frames.R;
import com.valremex.util.CustomSplashLayout;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import helper.AdBannerLoader;
import helper.AppConfig;
import helper.DimensionUtils;
import helper.LinkOpener;
import helper.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Assigned in onCreate before loadBackgrounds runs, because addSlides appends its slides to
     * this layout.
     */
    SliderLayout sliderLayout;
    /**
     * Must be set before each pick, because onActivityResult reads it to choose the editor.
     * Defaults to PHOTOFRAME, and is kept in the saved state while the picker is open.
     */
    private FrameMode frameMode = FrameMode.PHOTOFRAME;
    /**
     * Assigned in onCreate before the delayed fetch is posted, so fetchRemoteConfig and its
     * completion listener always see an instance.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * True only during the 1.5 seconds after a first back press; a second press inside that window
     * exits.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_frame_main);
        //show banner ad
        AdBannerLoader.loadBanner(this,findViewById(R.id.adConatiner));
        //show splash (start app)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        // The splash is shown only when ensureLocationPermissions returns true; otherwise it is
        // disabled for this launch.
        if(!ensureLocationPermissions()){
            StartAppAd.disableSplash();
        }else {
            StartAppAd.showSplash(this, savedInstanceState,new CustomSplashLayout()
                    .setTheme(SplashConfig.Theme.USER_DEFINED)
                    .setCustomScreen(R.layout.splash_screen));
        }
        sliderLayout = findViewById(R.id.imageSlider);
        sliderLayout.setIndicatorAnimation(SliderLayout.Animations.HIDE); //set indicator animation by using SliderLayout.Animations.HIDE to hide indicators.
        sliderLayout.setScrollTimeInSec(1); //set scroll delay in seconds :
        // If listing the assets throws, the exception is only printed and this call adds no
        // slides.
        try {
            loadBackgrounds();
        } catch (IOException e) {
            e.printStackTrace();
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The delayed fetch runs on the main thread one second later, after the rest of onCreate,
        // including the promotion load below, has already started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig();
            }
        },1000);

        DimensionUtils.init(this);
        getSupportActionBar().hide();
        findViewById(R.id.photoframe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoFrame();
            }
        });
        findViewById(R.id.photoSuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSuit();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreation();
            }
        });
        // The promo URL is read from AppConfig now, before the delayed remote fetch can store new
        // values, so this load uses whatever AppConfig holds at creation.
        DimensionUtils.loadPromotions(this, new DimensionUtils.FrameCallback() {
            @Override
            public void onLoaded(final List<DimensionUtils.FrameItem> items) {
                // An empty list returns before the grid is made visible and the cover hidden.
                if (items.size() == 0) {
                    Toast.makeText(MainActivity.this, "0", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The list is shuffled in place, and the click listener indexes this same list by
                // position.
                Collections.shuffle(items);
                GridView gridView = findViewById(R.id.gridView);
                gridView.setVisibility(View.VISIBLE);
                Cover startAppCover = findViewById(R.id.startAppCover);
                startAppCover.setVisibility(View.GONE);
                gridView.setAdapter(new PromotionAdapter(MainActivity.this, items));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // With an app name "Frames", utmTag is "Frames_from_MainActivity" and ref
                        // becomes
                        // "&referrer=utm_source%3DFrames_from_MainActivity%26utm_medium%3Dicon%26utm_content%3DFrames_from_MainActivity".
                        // The %3D and %26 are the encoded "=" and "&", so the whole utm set stays
                        // inside the single referrer value appended to the item URL.
                        String utmTag = getString(R.string.app_name) + "_from_MainActivity";
                        String ref = "&referrer=utm_source%3D" + utmTag + "%26utm_medium%3Dicon%26utm_content%3D" + utmTag;
                        String url = items.get(position).url + ref;
                        new LinkOpener(MainActivity.this).execute(url);
                    }
                });
            }
        }, AppConfig.getInstance().getPromoUrl());

    }

    private void loadBackgrounds() throws IOException {
        File[] files = StorageUtils.getBackgroundDir(this).listFiles();
        String images[];
        List<String> imageExtrasPaths = new ArrayList<>();
        int i = 0;
        if (files != null) {
            for (File file : files) {
                imageExtrasPaths.add(file.getAbsolutePath());
            }
            if (imageExtrasPaths.size() > 0) {
                images = new String[imageExtrasPaths.size()];
                for (i = 0; i < images.length; i++) {
                    images[i] = imageExtrasPaths.get(i);
                }
                addSlides(images);
            } else {
                images = getAssets().list("bg");
                for (i = 0; i < images.length; i++) {
                    images[i] = "file:///android_asset/bg/" + images[i];
                }
                addSlides(images);
            }

        } else {
            images = getAssets().list("bg");
            for (i = 0; i < images.length; i++) {
                images[i] = "file:///android_asset/bg/" + images[i];
            }
            addSlides(images);
        }
    }

    /**
     * Adds one SliderView per entry, in array order. Tapping a slide opens PreviewActivity with
     * the slide's URL under "imageextrapath" and request code 0, which onActivityResult does not
     * act on because it handles only 111.
     */
    private void addSlides(final String[] images) {
        for (int i = 0; i < images.length; i++) {
            SliderView slider = new SliderView(this);
            slider.setImageUrl(images[i]);
            slider.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            slider.setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(SliderView sliderView) {
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    intent.putExtra("imageextrapath", sliderView.getImageUrl());
                    startActivityForResult(intent, 0);
                }
            });
            sliderLayout.addSliderView(slider);
        }
    }

    private void fetchRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        // Passed to fetch as the cache expiration, so cached values younger than 10 seconds are
        // reused instead of being fetched again.
        long cacheInSeconds = 10L;

        remoteConfig.fetch(cacheInSeconds).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched makes the fetched values the ones getString returns, so it
                    // has to come before the reads below.
                    remoteConfig.activateFetched();
                    AppConfig.getInstance().setMainActivityPromoUrl(remoteConfig.getString("mainactivitypromlurl"));
                    AppConfig.getInstance().setSecondActivityPromoUrl(remoteConfig.getString("secondactpromourl"));
                    AppConfig.getInstance().setFrameRootPath(remoteConfig.getString("framerootpath"));
                    AppConfig.getInstance().setFrameFilePath(remoteConfig.getString("framefilepath"));

                    AppConfig.getInstance().setBgRootPath(remoteConfig.getString("bgrootpath"));
                    AppConfig.getInstance().setBgFilePath(remoteConfig.getString("bgfilepath"));

                    AppConfig.getInstance().setStickerRootPath(remoteConfig.getString("stickerrootpath"));
                    AppConfig.getInstance().setStickerFilePath(remoteConfig.getString("stickerfilepath"));
                    //restricted version
                    String restrictedVersion = remoteConfig.getString("restrictedversioncode");
                    // A non-numeric value throws NumberFormatException. The exception is logged,
                    // and then neither the restricted code is stored nor checkUpdateRestriction
                    // runs, while the appupdate check below still runs.
                    try {
                        AppConfig.getInstance().setRestrictedVersionCode(Integer.parseInt("" + restrictedVersion));
                        checkUpdateRestriction();
                    } catch (NumberFormatException e) {
                        Log.e(MainActivity.this.getClass().getName(), "RemoteConfig.NumberFormatException:" + e.getMessage());
                    }
                    boolean updated = remoteConfig.getBoolean("appupdate");
                    // The fetch completes asynchronously, so the activity may already be finishing
                    // by then; in that case no dialog is shown.
                    if (updated && !isFinishing()) {
                        showAppUpdateDialog();
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // On failure only a toast with the exception message appears, and AppConfig keeps the
            // values it held before.
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(MainActivity.this, "Error:" + e.getMessage(), Toast.LENGTH_LONG
                ).show();
            }
        });

    }

    /**
     * Has a single positive button, which opens the app's store page through LinkOpener.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.updateapp);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                new LinkOpener(MainActivity.this).execute(url);
            }
        });
        builder.create().show();
    }

    public void openPhotoFrame() {
        // The mode is set before the permission check, so if permission arrives later through
        // onStorageGranted, the pick still ends up in the right editor.
        frameMode = FrameMode.PHOTOFRAME;
        if (ensureStoragePermission(iRequestCodeStorage)) {
            pickImage();
        } else
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
    }

    public void openPhotoSuit() {
        // The same order as openPhotoFrame applies, but PHOTOSUIT sends the picked image to
        // PhotoFrameEditorActivity.
        frameMode = FrameMode.PHOTOSUIT;
        if (ensureStoragePermission(iRequestCodeStorage)) {
            pickImage();
        } else
            Toast.makeText(this, R.string.allow_permission, Toast.LENGTH_LONG).show();
    }

    public void rateApp() {
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        new LinkOpener(this).execute(url);
    }

    /**
     * Opens a chooser for a plain-text message that names the app and links to its store page,
     * with the app name also as the subject.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this awesome app '" + getResources().getString(R.string.app_name) + "' at\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Share Via"));
    }

    public void openCreation() {
        startActivity(new Intent(this, CreationActivity.class));
    }

    /**
     * Continues the pick that openPhotoFrame or openPhotoSuit started, using the frameMode they
     * already set.
     */
    @Override
    public void onStorageGranted() {
        pickImage();
    }

    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 111 must match the check in onActivityResult, or the picked image is
        // ignored.
        startActivityForResult(Intent.createChooser(intent, "Select photo"), 111);
    }

    /**
     * The first press sets exitPending and schedules its reset after 1500 ms. For example, presses
     * at 0 s and 1.2 s exit, while presses at 0 s and 2 s only set the flag again.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "frameMode" must match the one read in onRestoreInstanceState.
        outState.putSerializable("frameMode", frameMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when there is saved state, and it restores the mode that was set before the
        // picker opened.
        frameMode = (FrameMode) savedInstanceState.getSerializable("frameMode");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any other request code, such as 0 from PreviewActivity, fall through
        // without action.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                Intent intent;
                // PHOTOFRAME opens SimplePhotoFrameActivity, and any other mode opens
                // PhotoFrameEditorActivity.
                if (frameMode == FrameMode.PHOTOFRAME) {
                    intent = new Intent(this, SimplePhotoFrameActivity.class);
                } else {
                    intent = new Intent(this, PhotoFrameEditorActivity.class);
                }
                // The Uri travels as intent data, and PhotoFrameEditorActivity reads it through
                // getIntent().getData().
                intent.setData(selectedImage);
                startActivity(intent);
            } else {
                Toast.makeText(this, "please select another image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Enum values are Serializable, which lets onSaveInstanceState store frameMode with
     * putSerializable.
     */
    public enum FrameMode {PHOTOFRAME, PHOTOSUIT}

}
