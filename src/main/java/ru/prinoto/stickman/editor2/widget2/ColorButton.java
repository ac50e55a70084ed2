/*
 * Image button that paints a colour swatch: a square 50 px per side, centred in the view, filled
 * with the current colour and outlined in white. In STROKE mode the inner square is cut out, so
 * only a coloured frame with white edges remains. setColor redraws at once; setType takes effect
 * on the next draw.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ColorButton extends ImageButton {    
 
	public static enum TYPE {FILL, STROKE}
	
	private float SIDE = 50;
	private int mColor;
	private TYPE mType = TYPE.FILL;
	private Paint mPaint = new Paint();
	
    public ColorButton(Context context, AttributeSet attrs) { 
    	super(context, attrs);
   }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = SIDE;
        // Centres the square; a view 80 wide gives a left padding of (80-50)/2 = 15.
        float paddingLeft = (getWidth() - side)/2;
        float paddingTop = (getHeight() - side)/2;
 
        RectF container = new RectF(paddingLeft, paddingTop, paddingLeft + side, paddingTop + side);
        // Inner square inset by a fifth of the side on each edge, so with side 50 it spans 10 to
        // 40 from the outer square's corner.
        RectF container2 = new RectF(paddingLeft + side/10*2, paddingTop + side/10*2, paddingLeft + side/10*8, paddingTop + side/10*8);
        
        Path path = new Path();
        path.addRect(container, Path.Direction.CCW);
        
        Path path2 = new Path();
        path2.addRect(container2, Path.Direction.CCW);
     
        if (mType == TYPE.STROKE) {       
            //Separate layer so the inner square can be cut out with XOR.
            canvas.saveLayer (null,null,Canvas.ALL_SAVE_FLAG);
        }
         
        //Fill square
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawPath(path, mPaint);
        
        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(path, mPaint);
        
        if (mType == TYPE.STROKE) { 
            //Cut out the inner square, leaving only a colored frame.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            mPaint.setStyle(Style.FILL);
            mPaint.setColor(mColor);
            // XOR against the already filled square clears the overlap, punching a hole in the
            // layer.
            canvas.drawPath(path2, mPaint);
         
            //Reset Xfermode and style
            mPaint.setStyle(Style.STROKE);
            mPaint.setXfermode(null);
             
            // Restoring composites the layer onto the canvas; the white inner outline is drawn
            // after this, so the XOR layer does not touch it.
            canvas.restore();
         
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Color.WHITE);
            canvas.drawPath(path2, mPaint);
        }
    } 
     
    public void setColor(int color) {
        this.mColor = color;
        invalidate();
    }
 
    public void setType(TYPE type) {
        this.mType = type;
    }
}
