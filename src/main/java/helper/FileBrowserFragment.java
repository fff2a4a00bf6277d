/*
 * Builds a three-column grid of names fetched as a JSON array over Volley and reports a tapped
 * name, with the root path, through the onSelected hook. Subclasses change only the three hooks
 * getFilePath, getRootPath and onSelected; the grid, the adapter and the request stay the same.
 * The names list starts empty and is filled when the response arrives, so the grid shows nothing
 * until then.
 */
package helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.valremex.photo.frames.MyCustomApplication;
import com.valremex.photo.frames.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser of the files that a server lists: the names in the JSON array at the file path, each
 * shown with its thumbnail from the root path, or from itself where it is a full URL. This one
 * lists the suits; FrameFragment and MenuFragment list frames and stickers. It hides the screen's
 * header while it is open.
 */
public class FileBrowserFragment extends Fragment {
    /**
     * Set only by newInstance. Subclasses built through their own factories leave it null and
     * override onSelected instead.
     */
    private FileBrowserListener listener;

    public interface FileBrowserListener {
        void onFileSelected(String fileName, String rootPath);
    }

    public static FileBrowserFragment newInstance(FileBrowserListener listener) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.listener = listener;
        return fragment;
    }

    protected String getFilePath() {
        return AppConfig.getInstance().getBgFilePath();
    }

    protected String getRootPath() {
        return AppConfig.getInstance().getBgRootPath();
    }

    /**
     * Default selection hook. It needs a listener that was passed to newInstance.
     */
    protected void onSelected(String name, String rootPath) {
        listener.onFileSelected(name, rootPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHeaderVisibility(View.GONE);
        final String rootPath = getRootPath();
        // The adapter, the tap handler and the response callback share this list. It stays empty,
        // and the grid blank, until the response arrives.
        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.promotional_item_row, names) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled row when the grid offers one, and inflates a new row
                // otherwise.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.promotional_item_row, parent, false);
                }
                String name = names.get(position);
                ((TextView) view.findViewById(R.id.text_view)).setText(name);
                // A full URL, which loadImage downloads as it is, is its own thumbnail.
                DimensionUtils.displayImage(name.contains("http") ? name : rootPath + "/" + name, view.findViewById(R.id.image_view));
                return view;
            }
        };
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        grid.setBackgroundColor(0xFFFFFFFF);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelected(names.get(position), rootPath);
            }
        });
        // The request is queued under the tag "files". The error listener is null, so a failed
        // request leaves the grid empty and shows no message.
        MyCustomApplication.getInstance().addToRequestQueue(new JsonArrayRequest(getFilePath(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    // optString turns a non-string element into its string form and a missing one
                    // into an empty string.
                    names.add(response.optString(i));
                }
                adapter.notifyDataSetChanged();
            }
        }, null), "files");
        return grid;
    }

    @Override
    public void onDestroyView() {
        // Shows the header again before the view is destroyed, since onCreateView hid it.
        setHeaderVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    private void setHeaderVisibility(int visibility) {
        // getActivity returns null once the fragment is detached, and then there is no header to
        // change.
        View header = getActivity() == null ? null : getActivity().findViewById(R.id.header);
        if (header != null) {
            header.setVisibility(visibility);
        }
    }
}
