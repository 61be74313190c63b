/*
 * Fills a grid or list of category cells from a list of string maps. Each cell shows the map's
 * "fdName" text and loads its "fdImage" URL as a 50 by 50 icon, falling back to the launcher icon
 * when the URL is blank.
 */
package com.obvera.charity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.obvera.charity.R;

import java.util.List;
import java.util.Map;

public class HomeTypeAdapter extends BaseAdapter {
    private List<Map<String, String>> list; //所有类型数据List
    private Context mContext;
    private AbImageLoader mAbImageLoader = null;

    public HomeTypeAdapter(Context context, List<Map<String, String>> typeList) {
        mContext = context;
        list = typeList;
        // Creates its own AbImageLoader rather than the shared getInstance one that
        // HomeGoodsAdapter uses.
        mAbImageLoader = new AbImageLoader(context);
    }

    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler vh;
        if (convertView == null) {
            vh = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.goods_type_item, null);
            vh.image = (ImageView) convertView
                    .findViewById(R.id.goods_type_image);
            vh.name = (TextView) convertView.findViewById(R.id.goods_type_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHodler) convertView.getTag();
        }

        vh.name.setText(list.get(position).get("fdName"));
        String imageUrl = (String) list.get(position).get("fdImage");
        // A null or whitespace-only URL sets the launcher icon as the background instead of
        // loading anything.
        if (imageUrl == null || imageUrl.trim().equals("")) {
            vh.image.setBackgroundResource(R.drawable.ic_launcher);
        } else {
            mAbImageLoader.display(vh.image, imageUrl, 50, 50);
        }
        // Padding of 5 pixels on each side is reapplied on every bind, whether the view is new or
        // recycled.
        convertView.setPadding(5, 5, 5, 5);

        return convertView;
    }

    class ViewHodler {
        ImageView image;
        TextView name;
    }
}
