/*
 * Blank spacer section whose background can be set from a resource id. A colour of 0 leaves the
 * layout's default background in place.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;

public class EmptySection extends Section {
        
    private LinearLayout layout;
    private int colour = 0;

    public EmptySection(Context context) {
        super(context);
        initSection(null, null, null);
    }

    public EmptySection(Context context, int colour) {
        super(context);
        // colour is stored before initSection so that the layout step can apply it.
        this.colour = colour;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_empty);
        layout = (LinearLayout) findViewById(R.id.layout);
        setBackgroundColor(colour); 
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {
        
    }
    
    /**
     * The value goes to setBackgroundResource, so it must be a resource id, not a colour value.
     * Zero skips the call, which leaves any earlier background as it was.
     */
    public void setBackgroundColor(int colour) {
        if (colour != 0)
            layout.setBackgroundResource(colour);
    }

}
