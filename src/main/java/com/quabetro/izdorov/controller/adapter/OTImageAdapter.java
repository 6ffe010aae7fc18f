/*
 * Backs a gallery of examination images in which each item shows a thumbnail, a no-preview icon
 * with its file name, or an add-image tile. getView binds an OtherExaminationBitmap through an
 * ImageHolder stored under R.id.holder, and thumbnails are loaded through ImageManager at 200 by
 * 200. The delete button reports the item's inner id to the delete callback, and removeItem takes
 * that id out of the list. setSelectItem marks one item with a selected background on the next
 * bind.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class OTImageAdapter extends BaseAdapter {

    /**
     * A LinkedList, so reads by position walk the list from one end.
     */
    private LinkedList<OtherExaminationBitmap> imageBitmaps = new LinkedList<>();
    private Context galleryContext;
    private SCallback deleteCallback;

    /**
     * Requested thumbnail width and height passed to ImageManager.loadBitmap.
     */
    private static final int targetW = 200;
    private static final int targetH = 200;
    private OtherExaminationBitmap selectItem;

    /**
     * The given list is copied with addAll, so images must not be null.
     */
    public OTImageAdapter(Context c, List<OtherExaminationBitmap> images, SCallback callback) {
        galleryContext = c;
        imageBitmaps.addAll(images);
        deleteCallback = callback;

        TypedArray typedArray = galleryContext.obtainStyledAttributes(R.styleable.PicGallery);
        typedArray.recycle();
    }

    @Override
    public int getCount() {
        return imageBitmaps.size();
    }

    @Override
    public OtherExaminationBitmap getItem(int position) {
        return imageBitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(OtherExaminationBitmap item) {
        // Inserts at index 1, right after the first item, so the list must already hold at least
        // one item or add throws IndexOutOfBoundsException. It does not call notifyDataSetChanged.
        imageBitmaps.add(1, item);
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged.
     */
    public void setImageBitmaps(List<OtherExaminationBitmap> imageBitmaps) {
        this.imageBitmaps.clear();
        this.imageBitmaps.addAll(imageBitmaps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            LayoutInflater layoutInflater = (LayoutInflater) galleryContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.section_ot_gallery_item, null);
            holder = initItemComponents(convertView);
            convertView.setTag(R.id.holder, holder);

            // The delete button carries its item under R.id.data, and the click listener reads
            // that tag to find which id to report.
            holder.delete.setTag(R.id.data, imageBitmaps.get(position));
        } else {
            holder = (ImageHolder) convertView.getTag(R.id.holder);
        }

        initItemData(holder, position);
        initItemListeners(holder, position);

        return convertView;
    }

    private void initItemListeners(final ImageHolder holder, int position) {
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteCallback != null) {
                    // Sends the inner id, not the position, so removeItem can find the item even
                    // after the list has shifted.
                    deleteCallback.run(((OtherExaminationBitmap) holder.delete.getTag(R.id.data)).getInnerId());
                }
            }
        });
    }

    public void removeItem(int id) {
        // Returns right after the first match, so the for-each loop never continues over a
        // modified list and cannot throw ConcurrentModificationException. An unknown id changes
        // nothing.
        for (OtherExaminationBitmap bitmap : imageBitmaps) {
            if (bitmap.getInnerId() == id) {
                imageBitmaps.remove(bitmap);
                notifyDataSetChanged();
                return;
            }
        }
    }

    private void initItemData(ImageHolder holder, int position) {
        OtherExaminationBitmap otherExaminationBitmap = imageBitmaps.get(position);
        // Unavailable items show the no-preview icon together with their file name.
        if (!otherExaminationBitmap.isAvailable()) {
            holder.image.setImageResource(R.drawable.ic_no_preview);
            holder.fileName.setText(otherExaminationBitmap.getFileName());
            holder.fileName.setVisibility(View.VISIBLE);
        } else {
            if (otherExaminationBitmap.getImagePath() != null) {
                // A blank image is set when the bitmap is not in the memory cache, so the view
                // does not keep another item's image.
                if (!ImageManager.getInstance().isContainsInMemCache(otherExaminationBitmap.getImagePath())) {
                    holder.image.setImageResource(R.drawable.ic_blank_img);
                }

                File file = new File(otherExaminationBitmap.getImagePath());
                // Only a file that exists on disk is loaded, and in that case the add-image tile
                // is hidden.
                if (file.exists()) {
                    ImageManager.getInstance().loadBitmap(otherExaminationBitmap.getImagePath(), holder.image, targetW, targetH, true);
                    holder.addImageLayout.setVisibility(View.GONE);
                }
                // Matched by inner id, so a different object for the same item still shows as
                // selected.
                if (selectItem != null && selectItem.getInnerId() == otherExaminationBitmap.getInnerId()) {
                    holder.imageBackground.setBackgroundResource(R.drawable.bg_selected_img);
                } else {
                    holder.imageBackground.setBackgroundResource(R.drawable.bg_img_placeholder);
                }

            } else {
                // An available item with no path serves as the add-image tile: it has no delete
                // button and shows the add layout.
                holder.delete.setVisibility(View.GONE);
                holder.addImageLayout.setVisibility(View.VISIBLE);
            }

            holder.fileName.setVisibility(View.GONE);
        }
    }

    private ImageHolder initItemComponents(View convertView) {
        ImageHolder holder = new ImageHolder();
        holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        holder.delete = (LinearLayout) convertView.findViewById(R.id.delete_btn);
        holder.addImageLayout = (LinearLayout) convertView.findViewById(R.id.add_image_layout);
        holder.imageBackground = (LinearLayout) convertView.findViewById(R.id.image_background);

        return holder;
    }

    private static class ImageHolder {
        TextView fileName;
        ImageView image;
        LinearLayout delete;
        LinearLayout addImageLayout;
        LinearLayout imageBackground;
    }

    public void setSelectItem(OtherExaminationBitmap selectItem) {
        this.selectItem = selectItem;
    }
}
