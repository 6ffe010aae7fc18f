/*
 * Card for one module identified by moduleUid, filling its title, subtitle and image from
 * ModuleUtils and ResourceManager. A click passes moduleUid to the click callback, while a long
 * click passes the section itself.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.utils.ModuleUtils;

public class HealthCardSection extends Section{

    private ImageView image;
    private TextView title;
    private TextView subTitle;
    
    private Long moduleUid;
    
    public HealthCardSection(Long moduleUid, Context context, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        this.moduleUid = moduleUid;
        initSection(clickAction, longClickAction, dataUpdated);

    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_health_card);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        image = (ImageView) findViewById(R.id.image);
        initData();
    }
    
    private void initData() {
        // Lab tests use a dedicated long title string instead of the module's usual name string.
        if (moduleUid.equals(Constants.MODULE_LAB_TESTS))
            title.setText(ResourceManager.getStringValue(R.string.module_8_long));
        else
            title.setText(ResourceManager.getStringValue(ModuleUtils.getModuleStringID(moduleUid)));
        subTitle.setText(ResourceManager.getStringValue(ModuleUtils.getModuleSubName(moduleUid)));
        image.setImageResource(ModuleUtils.getModuleSyncImageID(moduleUid));
    }

    @Override
    public Object getData() {
        return moduleUid;
    }

    @Override
    public void setData(Object data) {
        
    }
    
    @Override
    public void setClickAction(final SCallback action) {
        this.clickAction = action;
        // A listener is installed only for a non-null action. Passing null clears the field but
        // leaves any earlier listener attached.
        if (clickAction != null)
            setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    clickAction.run(getData());
                }
            });
    }
    
    @Override
    public void setLongClickAction(final SCallback action) {
        this.longClickAction = action;
        if (longClickAction != null)
        setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View view) {
                longClickAction.run(HealthCardSection.this);
                // Returning true consumes the long press, so Android does not also fire the
                // ordinary click.
                return true;
            }
        });
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
