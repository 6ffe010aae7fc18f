/*
 * Pages through a list of tutorial entries, one inflated page per entry, showing its title, text
 * and image with a play button. The list is loaded once in the constructor. instantiateItem
 * inflates a page, caches its child views in an ItemHolder, wires the play button, fills in the
 * entry data and attaches the page. destroyItem detaches it again. Pressing play builds a
 * localized video URL, stores it in the runtime model singleton and then runs the callback given
 * at construction.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.other.TutorialData;
import com.quabetro.izdorov.utils.TutorialUtils;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter{

    /**
     * Loaded once at construction; a null list makes the pager empty rather than failing.
     */
    private List<TutorialData> dataList;
    private Context context;
    /**
     * May be null, in which case pressing play only stores the URL.
     */
    private SCallback playCallback;
    /**
     * Caches the child views of one page so they are looked up once; it is kept as the page view's
     * tag.
     */
    private static class ItemHolder{
        TextView title;
        TextView contentText;
        ImageView image;
        ImageButton play;
    }


    public TutorialPagerAdapter(Context context, SCallback playCallback){
        this.context = context;
        this.playCallback = playCallback;
        dataList = TutorialUtils.getTutorialListData();
    }

    @Override
    public void destroyItem(View container, int pos, Object view) {
        ((ViewPager)container).removeView((View) view);
    }


    @Override
    public void finishUpdate(View container) {}

    @Override
    public int getCount() {
        // Returns 0 when no tutorial data was loaded.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View itemView = collection;

        ItemHolder holder;
        if(itemView == null && itemView.getTag() != null){
            holder = (ItemHolder) itemView.getTag();
        }else{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the page is attached by the addView call below.
            itemView = inflater.inflate(R.layout.tutorial_item, null);
            holder = initItemComponents(itemView);
            // The click listener captures this position, so each page's play button resolves the
            // URL of its own entry.
            initListaners(position, holder);
            itemView.setTag(holder);
        }
        initItemData(position, holder);
        ((ViewPager) collection).addView(itemView);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts the object back to a View.
        return itemView;
    }

    private TutorialData getItem(int pos){
        return dataList.get(pos);
    }

    private void initItemData(int pos, ItemHolder holder){
        TutorialData item = getItem(pos);

        // Title and text are set to GONE when null or empty, so they take no layout space.
        if(item.getTitle() != null && !item.getTitle().equals("")){
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(item.getTitle());
        }else{
            holder.title.setVisibility(View.GONE);
        }
        if(item.getContentText() != null && !item.getContentText().equals("")){
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(item.getContentText());
        }else{
            holder.contentText.setVisibility(View.GONE);
        }

        // The entry holds a drawable resource id, which is applied as the view's background rather
        // than its image source.
        holder.image.setBackgroundResource(item.getImage());
    }

    private ItemHolder initItemComponents(View itemView){
        ItemHolder holder = new ItemHolder();
        holder.title = (TextView) itemView.findViewById(R.id.title);
        holder.contentText = (TextView) itemView.findViewById(R.id.content_text);
        holder.image = (ImageView) itemView.findViewById(R.id.image);
        holder.play = (ImageButton) itemView.findViewById(R.id.play);
        return holder;
    }


    private void initListaners(final int pos, ItemHolder holder){
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is stored before the callback runs, so it is already set when the
                // callback is called; the callback itself receives null.
                HPRuntimeModel.getInstance().setVideoUrl(getUrl(pos));
                if(playCallback != null){
                    playCallback.run(null);
                }
            }
        });
    }

    private String getUrl(int pos){
        String url = HPApplication.getInstance().getResources().getString(getItem(pos).getUrl());
        // Appends the current locale's language code and ".mp4" to the base string resource; for
        // example, a base of "intro_" with language "en" gives "intro_en.mp4".
        url = url + (HPModel.getInstance().getLocaleType().getLanguage()) + ".mp4";
        return url;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader){}

    @Override
    public Parcelable saveState(){
        // No adapter state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void startUpdate(View container){}

}
