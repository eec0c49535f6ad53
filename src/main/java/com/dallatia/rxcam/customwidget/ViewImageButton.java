/*
 * Draws one line of text over the normal ImageButton image, in a colour the caller can set, at a
 * text size of 24 pixels.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ViewImageButton extends ImageButton {
	private String text = "";
	private int color = Color.WHITE;

	Paint p = new Paint();

	public ViewImageButton(Context context) {
		super(context);
	}

	public ViewImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setColor(int color){
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		p.setTextAlign(Align.CENTER);
		p.setColor(color);
		p.setTextSize(24);
		p.setStyle(Style.FILL);
		// The text is centre-aligned at x = width/2 - 5, with its baseline at y = height/2 + 3, so
		// a 100 by 40 button places it at (45, 23). setText and setColor do not invalidate, so
		// changes appear on the next redraw.
		canvas.drawText(text, getWidth() / 2 - 5, (getHeight() / 2 + 3),p);
	}
}
