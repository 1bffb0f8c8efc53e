/*
 * Shows each string of a list as a row of the slide-menu layout, caching the row's TextView in a
 * holder kept in the view's tag so recycled rows skip the lookup.
 */
package com.bellebex.kwitki.addnew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellebex.kwitki.R;

import java.util.ArrayList;

public class KwitkiSlideMenuListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> list;



    class ViewHolder {
        TextView name;
        View v;
    }

    public KwitkiSlideMenuListAdapter(Activity context, ArrayList<String> list) {
        super(context, R.layout.kwitki_slide_menu_single_row, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row already carries its holder in its tag; only a newly inflated row needs
        // one built.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.kwitki_slide_menu_single_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.textviewOption);
            view.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // The text comes from the list passed to the constructor, at the position the list view
        // asks for.
        holder.name.setText(getList().get(position));
        return view;
    }

    private ArrayList<String> getList() {
        return list;
    }
}
