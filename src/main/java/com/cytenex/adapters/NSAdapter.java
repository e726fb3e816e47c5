/*
 * Shows text search results in a list: each row, inflated from the given layout or recycled, gets
 * the item's title, url and description in three TextViews. Items are read by position from the
 * same list the ArrayAdapter holds, so changes to that list show after notifyDataSetChanged.
 */
package com.cytenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytenex.mazata.R;
import com.cytenex.structs.PageStruct;

import java.util.List;

public class NSAdapter extends ArrayAdapter<PageStruct> {

    private int layout;
    private Context context;
    private List<PageStruct> objects;

    public NSAdapter(Context context, int resource, List<PageStruct> objects) {
        super(context, resource, objects);

        this.objects=objects;
        this.context = context;
        this.layout = resource;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(layout, parent, false);
        }

        TextView title = (TextView)convertView.findViewById(R.id.web_title);
        TextView url = (TextView)convertView.findViewById(R.id.web_url);
        TextView desc = (TextView)convertView.findViewById(R.id.web_desc);

        // All three fields are set on every call, so a recycled row never keeps text from the item
        // it showed before.
        title.setText(objects.get(position).title);
        url.setText(objects.get(position).url);
        desc.setText(objects.get(position).description);

        return convertView;
    }

}
