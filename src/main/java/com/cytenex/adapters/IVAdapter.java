/*
 * Fills a list or grid with thumbnails: each row is inflated from the layout resource given to the
 * constructor, or a recycled row is reused, and its iv_image ImageView is handed to the shared
 * ImageLoader with the item's tmbUrl. The ImageLoader singleton must already be initialised, which
 * BingActivity does in onCreate.
 */
package com.cytenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytenex.mazata.R;
import com.cytenex.structs.PageStruct;

import java.util.List;

public class IVAdapter extends ArrayAdapter<PageStruct> {

    private int layout;
    private Context context;
    private List<PageStruct> objects;

    public IVAdapter(Context context, int resource, List<PageStruct> objects) {
        super(context, resource, objects);

        this.objects=objects;
        this.context = context;
        this.layout = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered, and attaching it is left to the
        // parent.
        if(convertView==null){
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(layout, parent, false);
        }

        ImageView iv = (ImageView)convertView.findViewById(R.id.iv_image);

        ImageLoader.getInstance().displayImage(objects.get(position).tmbUrl, iv);

        return convertView;
    }

}
