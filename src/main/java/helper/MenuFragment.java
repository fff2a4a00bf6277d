/*
 * Points the parent's file grid at the sticker server's list and root path.
 */
package helper;

import com.bramerel.frame.BaseActivity;

/**
 * The sticker panel: the stickers that the sticker server lists. A tap closes the panel and adds
 * the sticker through BaseActivity.loadImage.
 */
public class MenuFragment extends FileBrowserFragment {

    @Override
    protected String getFilePath() {
        return AppConfig.getInstance().getStickerFilePath();
    }

    @Override
    protected String getRootPath() {
        return AppConfig.getInstance().getStickerRootPath();
    }

    @Override
    protected void onSelected(String name, String rootPath) {
        // The activity is taken before the removal is committed, so it is still at hand for
        // loadImage.
        BaseActivity activity = (BaseActivity) getActivity();
        getFragmentManager().beginTransaction().remove(this).commit();
        activity.loadImage(name, rootPath);
    }
}
