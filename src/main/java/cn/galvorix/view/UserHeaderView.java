/*
 * Draws a user avatar clipped to a rounded square as wide as the view. The picture comes from one
 * of three sources: a slice cut by index from one of two shared sprite strips, a photo file found
 * through CMTool and scaled by screen density, or a bitmap passed in directly. Each source stores
 * its result in m_drawBitmap and invalidates. onDraw then rebuilds the rounded image from it, with
 * an optional grey border and inset.
 */
package cn.galvorix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.galvorix.MyApplication;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UserHeaderView extends View
{
	private boolean m_bBorder;
	private boolean m_bBig;

	/**
	 * Static, so every instance shares these strips; m_bBig selects which one setHeader slices.
	 */
	private static Bitmap m_bigBitmap;
	private static Bitmap m_bitmap;
	public Bitmap m_drawBitmap;
	
	public UserHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(m_bigBitmap != null && m_bitmap == null) {
        }
    }
	private Bitmap decodeResource(Resources resources, int id) {
		 
		TypedValue value = new TypedValue();
		// Opening the raw resource fills value with the density of the bucket the resource came
		// from.
		resources.openRawResource(id, value);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding at the resource's own density means no density scaling, so the bitmap keeps the
		// file's pixel size.
		opts.inTargetDensity = value.density;

		return BitmapFactory.decodeResource(resources, id, opts);
	}

	public void setHeader(long nHeader) {
		if(m_bBig) {
			int nHeight = m_bigBitmap.getHeight();
			// The strip is split into 56 equal columns, and nHeader selects a column starting at x
			// = nHeader times the column width.
			int nWidth = m_bigBitmap.getWidth() / 56;
			m_drawBitmap = Bitmap.createBitmap(m_bigBitmap, ((int)nHeader) * nWidth, 0, nHeight, nWidth);
		}
		else {
			int nHeight = m_bitmap.getHeight();
			int nWidth = m_bitmap.getWidth() / 56;
			m_drawBitmap = Bitmap.createBitmap(m_bitmap, ((int)nHeader) * nWidth, 0, nHeight, nWidth);
		}
		
		invalidate();
	}
	
	public void setHeader(long nHeader, float scale) {
		if(m_bBig) {
			int nHeight = m_bigBitmap.getHeight();
			int nWidth = m_bigBitmap.getWidth() / 56;
			m_drawBitmap = Bitmap.createBitmap(m_bigBitmap, ((int)nHeader) * nWidth, 0, nHeight, nWidth);
		}
		else {
			int nHeight = m_bitmap.getHeight();
			int nWidth = m_bitmap.getWidth() / 56;
			m_drawBitmap = Bitmap.createBitmap(m_bitmap, ((int)nHeader) * nWidth, 0, nHeight, nWidth);
		}
		
		invalidate();
	}
	
	/**
	 * 判断头像是否存在，如果存在读取并显示
	 * @param app
	 * @param imsUserInfo
	 */
	public void setHeader(MyApplication app,ImsUserInfo imsUserInfo,float scale){
		
		String path = CMTool.getHeadPhotoPath(app,imsUserInfo);
		File file = new File(path);
		// A missing file leaves the current picture unchanged.
		if (file.exists()) {
			Bitmap b = BitmapFactory.decodeFile(path);
			DisplayMetrics dm = app.getApplicationContext().getResources().getDisplayMetrics(); 
			// Example: scale 50 on a density-3 screen gives 150, and 150 / 55 is formatted as
			// "2.7" and parsed back to 2.7.
			float nHeight =scale * dm.density;
			DecimalFormat fnum = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));    
			String dd=fnum.format(nHeight / 55f);
			// The text is parsed back to float. The format always uses a dot as the decimal
			// separator, whatever the default locale.
			float nScale = Float.parseFloat(dd);
			setBitmap(b, nScale);
		} 
	}

	public void setBitmap(Bitmap bitmap, float scale) {
		if(bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Filtering is on, so the scaled copy is smoothed.
			m_drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			invalidate();
		}		
	}
	
	public void Reset() {
		// There is no invalidate here, so the old picture stays on screen until the view is
		// redrawn for another reason.
		m_drawBitmap = null;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(m_drawBitmap != null) {
			if(m_bBorder) {	
				final float fRx = 5;
				final float fRy = 5;
				
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
				paint.setColor(Color.GRAY);
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawColor(Color.WHITE);
				
				RectF rect = new RectF(
						0,
						0,
						getWidth(),
						getHeight());
				canvas.drawRoundRect(rect, fRx, fRy, paint); 
			}
		
			// With a border, the picture is clipped 2 pixels inside each edge so the outline stays
			// visible.
			int offset = m_bBorder ? 2 : 0;
			canvas.save();

			Rect src = new Rect(offset, offset, getWidth() - offset, getHeight() - offset); 
			canvas.clipRect(src); 

			// The rounded copy is rebuilt on every draw at the view's current width.
			canvas.drawBitmap(createRoundConerImage(m_drawBitmap, getWidth()), 0, 0, null);
			canvas.restore();
		}
	}
	
	
	public static Bitmap createRoundConerImage(Bitmap source, int width) { 
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));
		
		Bitmap target = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		
		RectF rect = new RectF(0, 0, width, width); 
		// The white rounded square acts as a mask; with SRC_IN, the source then keeps only the
		// pixels that fall over it.
		canvas.drawRoundRect(rect, 9, 9, paint); 
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is drawn unscaled from the top-left, so anything beyond the square is cut
		// off.
		canvas.drawBitmap(source, 0, 0, paint); 
		 
		return target; 
	} 
	
	
	public static Bitmap decodeBitmap(Bitmap bmp, int displayWidth, int displayHeight){
	    BitmapFactory.Options op = new BitmapFactory.Options();
	    op.inJustDecodeBounds = true;   
	            
	    // Rounded-up shrink factor per side; a 1000-pixel width against 300 gives 4.
	    int wRatio = (int) Math.ceil(bmp.getWidth() / (float) displayWidth);
	    int hRatio = (int) Math.ceil(bmp.getHeight() / (float) displayHeight);
	            
	    // The larger factor is used only when both exceed 1.
	    if (wRatio > 1 && hRatio > 1) {
	        if (wRatio > hRatio) {
	            op.inSampleSize = wRatio;
	        } else {
	            op.inSampleSize = hRatio;
	        }
	    }

	    op.inJustDecodeBounds = false;

	    // The result is exactly displayWidth by displayHeight, stretched if the aspect ratios
	    // differ.
	    bmp = Bitmap.createScaledBitmap(bmp, displayWidth, displayHeight, true);

	    return bmp;
	}
}
