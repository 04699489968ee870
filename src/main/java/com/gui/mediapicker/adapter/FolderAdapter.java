/*
 * Binds a list of Folder items to the closed and opened states of a drop-down selector. The closed
 * view shows the folder name with a trailing arrow icon, while each drop-down row shows the name
 * together with its image count. Both paths reuse the recycled row when one is passed and
 * otherwise inflate item_folder.
 */
package com.gui.mediapicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gui.mediapicker.Folder;
import com.gui.mediapicker.R;

import java.util.List;

public class FolderAdapter extends ArrayAdapter<Folder> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Folder f = getItem(position);
        // Inflating only when no recycled view is given avoids rebuilding rows. attachToRoot is
        // false because the parent adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black, 0);
        tvName.setText(f.getFolderName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Folder f = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(String.format(getContext().getString(R.string.ef_folder_name_with_number),
                f.getFolderName(), f.getNumImage()));
        return convertView;
    }

    public FolderAdapter(Context context, List<Folder> objects) {
        super(context, R.layout.item_folder, objects);
    }
}
