/*
 * Shows a fixed array of strings as RecyclerView rows. The row at selectedPosition, which starts
 * at 0, is highlighted with white large text, and the others use the normal colour and small text.
 * Each row view stores its position as a tag. This adapter is the single click listener for every
 * row: it reads that tag back and passes it to the registered ItemClickListener.
 */
package com.quavidex.btsmartaudio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidex.btsmartaudio.R;

public class CustomViewPagerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
  /* Items to display */
  private String[] items;
  /* Click listener to call */
  private ItemClickListener itemClickListener;
  /* Cached inflater to create views */
  private LayoutInflater inflater;
  private Context context;
  private int selectedPosition;

  public CustomViewPagerAdapter(Context context, String[] items) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever produces HorizontalScrollViewHolder
    // instances.
    bindViewHolder((HorizontalScrollViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Creates new item view
   */
  public HorizontalScrollViewHolder createHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.item_text, null);
    HorizontalScrollViewHolder viewHolder = new HorizontalScrollViewHolder(itemView);
    // The listener is set on the row view itself, so the tag written in bindViewHolder is exactly
    // what onClick reads.
    itemView.setOnClickListener(this);
    return viewHolder;
  }

  @Override
  public int getItemCount() {
    // items must be non-null, and its length sets the row count.
    return items.length;
  }

  public void bindViewHolder(HorizontalScrollViewHolder holder, int position) {
    if (selectedPosition == position){
      holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
      // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX; a scaled
      // unit here would scale the value a second time.
      holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.big_textsize));
    }else {
      holder.titleView.setTextColor(context.getResources().getColor(R.color.numberpicker_norml));
      holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.smill_textsize));
    }
    // The tag is rewritten on every bind because rows are recycled; a tag left over from an
    // earlier position would report the wrong index on click.
    holder.itemView.setTag(position);
    holder.titleView.setText(items[position]);

  }

  @Override
  public void onClick(View v) {
    if (itemClickListener != null) {
      // Unboxes the Integer tag set during binding. With no listener registered, clicks are
      // ignored.
      itemClickListener.onItemClick(v, (int) v.getTag());
    }
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface ItemClickListener {
    void onItemClick(View view, int position);
  }

  public class HorizontalScrollViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public HorizontalScrollViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_text);
    }
  }
}
