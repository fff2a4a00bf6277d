/*
 * Shows the image whose path arrives under "imageextrapath", lets it be dragged, pinched and
 * rotated, and offers four share buttons. onCreate decodes the file and builds a content Uri for
 * it through GenericFileProvider. Each share method sends the file with ACTION_SEND and a read-URI
 * grant; three of them pin the intent to one app package and one goes through the system chooser.
 * Touch gestures update a matrix that is applied to the ImageView after every event, and the
 * decoded bitmap is recycled in onDestroy.
 */
package com.bramerel.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valremex.photo.frames.R;
import com.valremex.util.GenericFileProvider;

import helper.AdBannerLoader;

import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
    private ImageView imgView;

    /**
     * imagePath and imageUri stay null when the extra is absent. bitmap also stays null when the
     * file cannot be decoded.
     */
    private Bitmap bitmap = null;
    private Uri imageUri = null;
    private String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        String name = "<font color='#000000'>" + getString(R.string.app_name) + " </font>";
        getSupportActionBar().setTitle(Html.fromHtml(name));

        imgView = findViewById(R.id.imgImage);
        // Path written by PhotoSuitActivity's save step.
        imagePath = getIntent().getExtras().getString("imageextrapath");

        if(imagePath !=null) {
            // decodeFile returns null instead of throwing when the file is missing or unreadable.
            bitmap = BitmapFactory.decodeFile(imagePath);
            imageUri = GenericFileProvider.getFileUri(this, imagePath);
        }

        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else if(imagePath != null && imagePath.contains("android_asset")) {
            Glide.with(this).load(Uri.parse(imagePath)).into(imgView);
        }

        // Gestures on the image go to onTouch below.
        imgView.setOnTouchListener(this);


        LinearLayout facebookshare = findViewById(R.id.facebookshare);
        facebookshare.setOnClickListener(this);
        LinearLayout whatsappshare = findViewById(R.id.whatsappshare);
        whatsappshare.setOnClickListener(this);
        LinearLayout instagram = findViewById(R.id.instagram);
        instagram.setOnClickListener(this);
        LinearLayout allshare = findViewById(R.id.allshare);
        allshare.setOnClickListener(this);

        LinearLayout adContainer = findViewById(R.id.adConatiner);
        AdBannerLoader.loadBanner(this, adContainer);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the decoded pixels only once the screen is going away, because imgView displays
        // this bitmap until then.
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Routes each share button by its view id. Other ids do nothing.
        switch (v.getId()) {
            case R.id.facebookshare:
                shareToFacebook();
                break;
            case R.id.whatsappshare:
                shareToWhatsapp();
                break;
            case R.id.instagram:
                shareToInstagram();
                break;
            case R.id.allshare:
                shareToAll();
                break;
        }
    }

    /**
     * Shares the image with the app name as subject and a store link as text through the system
     * chooser. A fresh content Uri is built from imagePath instead of reusing imageUri.
     */
    protected void shareToAll() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_SUBJECT, ""+getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // The grant lets the receiving app read the content Uri without storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(imagePath !=null) {
            share.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(this, imagePath));
            startActivity(Intent.createChooser(share, "Share Via"));

        }else{
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
        }
    }

    private void shareToInstagram() {
        // The installed check gives its own message first, and ActivityNotFoundException is still
        // caught if that package accepts no such intent.
        if (isInstagramInstalled()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            if(imagePath ==null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return ;
            }
            Uri uri = GenericFileProvider.getFileUri(PreviewActivity.this, imagePath);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setPackage("com.instagram.android");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(share);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "Instagram app not found", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram app not installed", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isInstagramInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which maps to false.
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void shareToFacebook(){
        Intent iF = new Intent(Intent.ACTION_SEND);
        iF.setType("image/jpg");
        PackageManager pm = getPackageManager();
        // Lists every activity that accepts an image/jpg ACTION_SEND and pins the intent to the
        // first one whose package starts with the given name.
        List<ResolveInfo> list = pm.queryIntentActivities(iF, 0);
        boolean resolved = false;
        for (ResolveInfo ri : list) {
            if (ri.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                iF.setPackage(ri.activityInfo.packageName);
                resolved = true;
                break;
            }
        }


        if (resolved) {
            // The null path check runs only after a target was found, so a missing app is reported
            // before a missing image.
            if(imagePath ==null) {
                Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
                return ;
            }
            iF.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(this, imagePath));
            iF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(iF);
        } else {
            Toast.makeText(getApplicationContext(), "Facebook not installed", Toast.LENGTH_LONG).show();
        }

    }

    private void shareToWhatsapp() {
        // Uses the Uri prepared in onCreate, so it depends on imagePath having been present there.
        if(imageUri ==null) {
            Toast.makeText(this, "Unable to load Image", Toast.LENGTH_LONG).show();
            return ;
        }
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        whatsappIntent.setType("image/jpeg");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If the pinned package is not installed, startActivity throws
            // ActivityNotFoundException and a toast explains it.
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Whatsapp have not been installed...Please install.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * touchMode: 0 idle, 1 drag, 2 scale and rotate. pinchStartDistance is the starting finger
     * distance in pixels.
     */
    private float pinchStartDistance=1.0f,startAngle=0f,currentAngle=0f;
    /**
     * Same gesture state as in the editor. The second finger's arrival fills this array, and
     * afterwards a non-null value allows rotation.
     */
    private float[] pointerCoords =null;
    private PointF lastTouch=new PointF(),midPoint=new PointF();
    private Matrix savedMatrix=new Matrix(),imageMatrix=new Matrix();
    private int touchMode=0;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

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
                    // The offset is measured from the down point, because the matrix is first
                    // reset to savedMatrix.
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                }else if(touchMode==2){
                    float currentDistance =pointerDistance(event);
                    if(currentDistance>10f){
                        imageMatrix.set(savedMatrix);
                        // Example: a 200 px starting pinch stretched to 250 px gives scale 1.25
                        // around the stored midpoint. Distances of 10 px or less are skipped.
                        float scale=currentDistance/pinchStartDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords!=null && event.getPointerCount() == 2) {
                        currentAngle = pointerAngle(event);

                        // Example: 10° at the start and -20° now rotate the image by -30° about
                        // the current midpoint.
                        float angle = currentAngle - startAngle;
                        computeMidpoint(midPoint, event);

                        imageMatrix.postRotate(angle, midPoint.x, midPoint.y);
                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A start distance of 10 px or less keeps the current mode, but the start angle is
                // still recorded.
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
        // Applied after every event, including ones that change nothing, so the view follows the
        // gesture as it happens.
        imgView.setImageMatrix(imageMatrix);
        return true;
    }

    //utilities

    private float pointerDistance(MotionEvent motionEvent) {
        float deltaX=motionEvent.getX(0)-motionEvent.getX(1);
        float  deltaY=motionEvent.getY(0)-motionEvent.getY(1);
        // Euclidean distance between pointers 0 and 1, in pixels.
        return  (float) Math.sqrt(deltaX*deltaX+deltaY*deltaY);
    }
    private void computeMidpoint(PointF point, MotionEvent event) {

        // Midpoint of the first two pointers, written into the given point.
        float midX=(event.getX(0)+event.getX(1))/2;
        float midY=(event.getY(0)+event.getY(1))/2;
        point.set(midX, midY);

    }
    /** Angle in degrees of the line between the first two pointers */
    private float pointerAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 keeps the quadrant, so the result ranges from -180° to 180°.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

}
