/*
 * Shows one batch of search results as a single pager page. It uses a list when the first result
 * has no thumbnail URL and a grid otherwise. Both views pass the tapped item's url to the OpenWeb
 * listener, which the activity uses to open the full-screen page. Data, context and listener come
 * only from newInstance.
 */
package com.cytenex.mazata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cytenex.adapters.IVAdapter;
import com.cytenex.adapters.NSAdapter;
import com.cytenex.structs.PageStruct;
import com.cytenex.subclss.BaseFragment;

import java.util.List;

public class ClassicFragment extends BaseFragment {

    private List<PageStruct> objects;
	private Context context;
	private static final String TAG = ClassicFragment.class.getSimpleName();
	private OpenWeb listener;
	private boolean normalSearch = true;

	/**
	 * Sets the fields directly instead of through arguments, so they exist only on this instance.
	 */
	public static final ClassicFragment newInstance(Context context, List<PageStruct> objects, OpenWeb listener) {
		ClassicFragment cf = new ClassicFragment();
	    cf.context = context;
	    cf.objects = objects;
	    cf.listener = listener;
	    return cf;
	}
	
	/**
	 * The inner if owns the else, so a null or empty batch inflates neither layout and returns
	 * null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = null;
		
		if ((objects != null) && (objects.size() > 0))
			if (objects.get(0).tmbUrl.isEmpty()) {
				normalSearch = true;
		v = inflater.inflate(R.layout.normal_search_list, container, false);
		ListView lv = (ListView) v.findViewById(R.id.list_view);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (listener != null) {
					// The row position indexes objects in the order the adapter shows them.
					listener.openWeb(objects.get(position).url);
				}
			}
		});
		NSAdapter adapter = new NSAdapter(context, R.layout.search_result_row, objects);
		lv.setAdapter(adapter);
		loaded = true;
		} else {
			normalSearch = false;
			v = inflater.inflate(R.layout.iv_grid_layout, container, false);
			GridView gv = (GridView) v.findViewById(R.id.grid_view);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (listener != null) {
						listener.openWeb(objects.get(position).url);
					}
				}
			});
			IVAdapter adapter = new IVAdapter(context, R.layout.iv_layout, objects);
			gv.setAdapter(adapter);
			loaded = false;
		}
		
		return v;
	}

	/**
	 * Empty, so the activity's reload and unload calls have no effect on these pages.
	 */
	@Override
	public void reload() {
	}
	
	@Override
	public void unload() {
	}
}
