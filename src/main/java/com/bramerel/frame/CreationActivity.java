/*
 * Shows the files found in a photo directory as a grid of thumbnails, opens a tapped one in
 * PreviewActivity and removes a long-pressed one. onCreate stores the directory in the static
 * photoDir, builds the grid and its adapter, then starts ScanFilesTask. The task reads photoDir
 * before it runs, lists the directory on a background thread, and hands each absolute path back to
 * the UI thread, where the adapter appends it. The adapter, the click listener and the long-press
 * listener all use the activity's imagePaths list, so a grid position is an index into it. A
 * banner ad is loaded into the layout's container last.
 */
package com.bramerel.frame;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valremex.photo.frames.R;

import helper.AdBannerLoader;
import helper.DimensionUtils;
import helper.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class CreationActivity extends BaseActivity {


    /**
     * Built in onCreate, handed to the scan task, and used by the long-press menu to remove
     * entries.
     */
    ImageGridAdapter gridAdapter;
    /**
     * Shared list of absolute paths behind the grid; positions in the grid match indexes here.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    ScanFilesTask scanTask;
    /**
     * Static so ScanFilesTask can read it in onPreExecute; it must be assigned before the task is
     * executed.
     */
    public static File photoDir;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The size check keeps an empty list from being indexed; the tapped path goes to the
            // preview under the "imageextrapath" key, with request code 0.
            if(imagePaths != null && imagePaths.size() > 0) {
                Intent imageEditIntent = new Intent(CreationActivity.this, PreviewActivity.class);
                imageEditIntent.putExtra("imageextrapath", imagePaths.get(position));
                startActivityForResult(imageEditIntent, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        String title = "<font color='#000000'>"+getString(R.string.app_name)+" </font>";
        getSupportActionBar().setTitle(Html.fromHtml(title));

        // Set before the scan task is created below, because onPreExecute reads this field.
        photoDir = StorageUtils.getPhotoDirectory(this);

        // Any exception while the grid is set up is caught and ignored, so the scan and ad steps
        // still run.
        try {
            GridView gridview = findViewById(R.id.gridview);
            gridAdapter = new ImageGridAdapter(this);
            gridview.setAdapter(gridAdapter);
            gridview.setOnItemClickListener(itemClickListener);

            gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id)
                {
                    PopupMenu popup=new PopupMenu(CreationActivity.this, v);
                    popup.getMenuInflater().inflate(R.menu.folder_item_long_click_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // Whichever menu item is chosen, the path at the pressed position is
                            // removed from the list and from the MediaStore.
                            gridAdapter.removeImage(position);
                            return true;
                        }
                    });
                    popup.show();

                    // Returning true consumes the long press, so the plain click listener does not
                    // also open the preview.
                    return true;
                }
            });

        } catch (Exception ignored) {
        }

        try {
            //Create and start scaning task
            scanTask = new ScanFilesTask(gridAdapter);
            // Called on the UI thread, so onPreExecute runs at once and clears the list before any
            // background work starts.
            scanTask.execute(new Void[0]);

        } catch (Exception e2) {
        }
        LinearLayout adContainer = findViewById(R.id.adConatiner);
        AdBannerLoader.loadBanner(CreationActivity.this, adContainer);
    }


    /**
     * Reads and changes the activity's imagePaths directly instead of keeping its own copy of the
     * data.
     */
    public class ImageGridAdapter extends BaseAdapter {
        public Context context;
        private LayoutInflater inflater;
        private int thumbWidth, thumbHeight;

        public ImageGridAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every thumbnail is decoded at these pixel sizes, derived from 110 by 150 dp.
            thumbWidth = DimensionUtils.dpToPx(context, 110);
            thumbHeight = DimensionUtils.dpToPx(context, 150);
        }

        void addImage(String imagePath)
        {
            imagePaths.add(imagePath);
            // Refreshing after each add makes the grid grow while the scan is still running.
            notifyDataSetChanged();
        }

        void clearImages(){
            imagePaths.clear();
        }

        void removeImage(int position)
        {
           // The path is read before removal because remove shifts every later entry down by one.
           String path = imagePaths.get(position);
           imagePaths.remove(position);
           deleteFromMediaStore(new File(path));
           notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row view is reused, and a new one is inflated only when none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.imageview_layout, null);
            }

            ImageView v = view.findViewById(R.id.imageview);

            // Center-crop at the fixed thumbnail size, so Glide decodes small bitmaps instead of
            // full images.
            RequestOptions options=new RequestOptions(). centerCrop().override(thumbWidth, thumbHeight);

            // Tied to the activity's lifecycle; loading into a recycled ImageView replaces any
            // request still pending for that view.
            Glide.with(CreationActivity.this)
                    .load(imagePaths.get(position)).apply(options)
                    .into(v);

            return view;
        }
    }

    /**
     * Lists photoDir off the UI thread and publishes one path at a time, so the adapter only ever
     * changes on the UI thread.
     */
    public class ScanFilesTask extends AsyncTask<Void, String, Void> {
        File folder;
        ImageGridAdapter adapter;
        public ScanFilesTask(ImageGridAdapter adapter)
        {
            this.adapter = adapter;
        }
        @Override
        protected void onPreExecute() {
            // Read here on the UI thread, so the background step uses the directory chosen in
            // onCreate.
            this.folder = CreationActivity.photoDir;
            adapter.clearImages();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                File[] list = folder.listFiles();
                // listFiles returns null when the folder is not a directory or cannot be read, and
                // then nothing is added.
                if (list == null) return null;
                // Every entry is published without filtering, subdirectories included.
                for (File f : list) {
                    publishProgress(f.getAbsolutePath());
                    // Cancellation is checked after each publish, so at most one more path is sent
                    // once the task is cancelled.
                    if (isCancelled()) return null;
                }
            }
            catch(Exception e){
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... path) {
            addScannedPath(path);
        }

        @Override
        protected void onPostExecute(Void result) {
            onScanFinished(result);
        }

        protected void addScannedPath(String... path) {
            // Only the first path is used; each publishProgress call above passes exactly one.
            adapter.addImage(path[0]);
            super.onProgressUpdate(path);

        }

        protected void onScanFinished(Void dir) {
            // Final refresh after the last progress update has been delivered.
            adapter.notifyDataSetChanged();
            super.onPostExecute(dir);
        }
    }

    // Removes the image's entry from the MediaStore
    private void deleteFromMediaStore(File file) {

        // Finds the MediaStore row whose DATA column equals the file's absolute path and deletes
        // it by its _ID.
        String filePath = file.getAbsolutePath();
        String[] columns = { MediaStore.Images.Media._ID };
        String where =MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = { filePath };

        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContentResolver();  
        Cursor imageCursor = resolver.query(queryUri,   
                   columns, // columns to return   
                   where,        // columns for the WHERE clause   
                   selectionArgs,        // values for the WHERE clause   
                   null);  // sort order  
        // With no matching row nothing is deleted; only the first match is removed.
        if (imageCursor.moveToFirst()) { 
              int idCol = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            long id = imageCursor.getLong(idCol);
             resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id), null, null); 
         }
        imageCursor.close();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
}
