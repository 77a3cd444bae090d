/*
 * Feeds a grid of cloud album categories, where each cell shows a category's cover image and its
 * title. The constructor keeps the list it is given by reference, so changes the caller makes to
 * that list appear once the grid is refreshed.
 */
package com.quavidex.btsmartaudio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.CategoriesEntity;

import java.util.List;

/**
 * 云专辑分类
 */
public class CategoryGridAdapter extends BaseAdapter {
  private Context context;
  LayoutInflater inflater = null;
  private List<CategoriesEntity> categories;
  public CategoryGridAdapter(Context context, List<CategoriesEntity> categoryList) {
    this.context = context;
    categories = categoryList;
    // categoryList must be non-null, because its size is read here for the log.
    log("mCategoryList sizeof  :"+ categories.size());
  }

  @Override
  public int getCount() {
    return categories == null ? 0 : categories.size();
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the row id, so ids shift whenever the list's order or contents
    // change.
    log("getItemId  :"+ position);
    return position;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  @SuppressLint("InflateParams")
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    // A new cell is inflated only when the grid offers no recycled view; otherwise the holder
    // stored in the view's tag is reused, which skips the findViewById lookups.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_gview_category, null);
      holder = new CategoryViewHolder();
      holder.cover = (ImageView) convertView.findViewById(R.id.img_cover);
      holder.title = (TextView) convertView.findViewById(R.id.tv_title);
      convertView.setTag(holder);
    } else {
      holder = (CategoryViewHolder) convertView.getTag();
    }
    CategoriesEntity cat = categories.get(position);
      // Glide shows the logo until the cover URL loads, and it replaces any earlier load bound to
      // this recycled ImageView, so a reused cell never ends up with another category's cover.
      Glide.with(context).load(cat.getCover_url()).placeholder(R.drawable.logo).into(holder.cover);
    holder.title.setText(cat.getTitle());
    return convertView;
  }

  static class CategoryViewHolder {
    ImageView cover;
    TextView title;
  }

    private void log(String msg)
    {
        Log.e("CategoryGridViewAdapter", msg);
    }
}
