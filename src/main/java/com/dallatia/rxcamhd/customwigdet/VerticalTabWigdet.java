/*
 * TabWidget laid out vertically, giving each added tab wrap-content size, weight 1 and zero
 * margins.
 */
package com.dallatia.rxcamhd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class VerticalTabWigdet extends TabWidget {

    public VerticalTabWigdet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addView(View child) {
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        
        float weight = 1;
        // Weight 1 on every tab in a vertical layout splits any spare height equally among them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, weight);
        lp.setMargins(0, 0, 0, 0);
        child.setLayoutParams(lp);
        super.addView(child);
    }

}
