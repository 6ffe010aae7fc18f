/*
 * Fixed-content section that only inflates its layout, passing the click, long-click and update
 * callbacks on through initSection. It holds no data, so getData returns null and setData does
 * nothing.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

public class DateAndTestSection extends Section {
    
    
    
    
    public DateAndTestSection(Context context, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {  
        inflateXml(R.layout.section_ot_date_and_test);
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) { 
        
    }

}
