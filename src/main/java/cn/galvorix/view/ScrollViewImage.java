/*
 * Gives a ScrollView a header image that stretches when the content is pulled down from the top
 * and shrinks back when released. setImageId must be called first: it fits the bitmap to the
 * screen width through the header's image matrix and sizes the ImageView, and until then touches
 * pass straight to ScrollView. dispatchTouchEvent tracks a drag from the press and resizes the
 * ImageView and its matrix with the vertical distance. On release it posts a message that the
 * Handler repeats every 20 ms to shrink the image back. The matrices, scaleY and isBacking are
 * shared between the touch path and the Handler on the main thread.
 */
package cn.galvorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.galvorix.R;
import cn.galvorix.interfaces.ICustomListener;

/**
 * 继承ScrollView，为头部背景图添加下拉缩放和回弹的效果
 */
public class ScrollViewImage extends ScrollView {
	
	private Context mContext;
	
	private ImageView imageView;// 头部的ImageView
	private Bitmap bmp;// 需要显示的Bitmap
	private int displayWidth;// 屏幕的宽度
	private AttributeSet attrs;
	private boolean isHaveHead = false;// 是否有头
	private float scaleY = 0;// Y轴的缩小比例
	
	private float imgHeight, imgWidth;// 图片宽度和高度
	private boolean isBacking = false;// 是否正在回弹动画
	private static final int BACK_SCALE = 0;// 正在回弹更新界面
	
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of the image matrix taken at the press; each move and each rebound step rescales
	 * from it rather than stacking scales onto the previous frame.
	 */
	private Matrix currentMatrix = new Matrix();
	/**
	 * Fit-to-width matrix from initHead, restored when the rebound ends.
	 */
	private Matrix defaultMatrix = new Matrix();
	/**
	 * Growth stops once dy / 2 exceeds (scale - 1) times imgHeight; with imgHeight 400 that is any
	 * dy above 640.
	 */
	private float scale = 1.8f;// 最大放大倍数
	/**
	 * Set when a drag passes the size cap; the next release then calls the listener once and
	 * clears it.
	 */
	private boolean flagRefresh;
	private View headerView;

	/**
	 * 0 means no drag; only MODE_DRAG lets ACTION_MOVE resize the header.
	 */
	private int mode = 0;// 默认
	private final int MODE_DRAG = 2;
	private PointF startPoint = new PointF();

	public ScrollViewImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.attrs = attrs;
		initView();
	}

	public ScrollViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.attrs = attrs;
		initView();
	}

	public ScrollViewImage(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private ICustomListener customListener;

	/**
	 * 设置图片ID
	 * 
	 * @param imageView
	 */
	public void setImageId(ImageView imageView, int id, Bitmap bitmap,
			ICustomListener customListener) {
		this.imageView = imageView;
		bmp = bitmap;
		this.customListener = customListener;
		flagRefresh = false;
		initHead();
	}
	
 // 定义Handler对象  
    private Handler mHandler = new Handler(new Handler.Callback() {  
        @Override  
        public boolean handleMessage(Message msg) {  
            switch (msg.what) {  
            case BACK_SCALE:
            	//回弹动画的时候，移动到-scaleY/2回到初始位置
            	float scaleBack = (scaleY / 2 + imgHeight) / imgHeight;
            	if(scaleY >0){
            		isBacking = true;  //If this is true, ignore finger operation
            		matrix.set(currentMatrix);
            		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(imgWidth *scaleBack), (int)(imgHeight * scaleBack));
            		imageView.setLayoutParams(param);
            		
            		//宽高缩放的时候,X轴要减少，左边移动到中线上移动到一半,作用是保持图片在中线
            		matrix.postScale(scaleBack, scaleBack, imgWidth / 2, 0);
            		imageView.setImageMatrix(matrix);
            		// Each step halves the distance and subtracts 1, so 200 goes 99, 48.5, 23.25,
            		// 10.6, 4.3, 1.15, -0.42 and stops after seven scaled frames.
            		scaleY = scaleY / 2 - 1;
            		
            		// Reposts itself until scaleY drops to zero or below.
            		mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);  
            	}else{
            		// The final frame snaps back to the exact fitted size and matrix.
            		scaleY = 0;
            		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)imgWidth, (int)imgHeight);
            		imageView.setLayoutParams(param);
            		matrix.set(defaultMatrix);
            		imageView.setImageMatrix(matrix);
            		isBacking = false;
            	}
                break;  
            }  
            return false;  
        }  
    });
	/**
	 * 初始化界面显示参数
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The screen width in pixels becomes the target width of the header in initHead.
		mWm.getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;

		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.ImgListView);
		typedArray.getResourceId(0, 0);
		typedArray.recycle();
	}

	/**
	 * 初始化头部显示
	 */
	private void initHead() {
		// Example: a 540 x 300 bitmap on a 1080-pixel screen gives 2, so the header becomes 1080 x
		// 600.
		float scale1 = ((float) displayWidth) / (float) bmp.getWidth();// 宽度比例
		matrix.reset();
		matrix.postScale(scale1, scale1, 0, 0);// 长宽放大缩小的比例
		

		imageView.setImageMatrix(matrix);// 设置ImageView的属性
		defaultMatrix.set(matrix);
		// 获取该图片显示出来后的高度
		imgHeight = bmp.getHeight() * scale1;
		imgWidth = bmp.getWidth() * scale1;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) (imgWidth), (int) (imgHeight));
		imageView.setLayoutParams(param);
		isHaveHead = true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue = false;

		if (!isHaveHead)
			return super.dispatchTouchEvent(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isBacking) {// 如果处于回弹状态中，则返回
				// While the rebound runs, the press goes to ScrollView's own touch handling and no
				// drag starts.
				return super.onTouchEvent(ev);
			}
			
			//临界点只在图片顶部
			int[] location=new int[2];
			imageView.getLocationInWindow(location);
			// A drag only starts while the image's top is at or below the window top, that is,
			// with the content scrolled to the top.
			if(location[1]>=0){
				mode = MODE_DRAG;
				// 当前ImageView出去的Matrix
				currentMatrix.set(imageView.getImageMatrix());
				startPoint.set(ev.getX(), ev.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 只在拖动模式下处理
			if (mode != MODE_DRAG) 
				break;
			float dx = ev.getX() - startPoint.x; // 得到x轴移动的距离
			float dy = ev.getY() - startPoint.y; // 得到y轴移动的距离
			
			//如果放大的高度大于最大的高度，则返回
			if (dy / 2 + imgHeight > imgHeight * scale) {
				flagRefresh = true;
				break;
			}
			matrix.set(currentMatrix);// 在没有进行移动之前的位置基础上进行移动
			// 宽高缩放比例
			float scaleBack = (dy / 2 + imgHeight) / imgHeight;
			// Upward movement leaves the header unchanged, and scaleY keeps the last downward
			// distance for the rebound.
			if (dy > 0) {
				scaleY = dy;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(imgWidth * scaleBack), (int)(imgHeight * scaleBack));
				imageView.setLayoutParams(param);
				
				//宽高缩放的时候,X轴要减少，左边移动到中线上移动到一半,作用是保持图片在中线
				matrix.postScale(scaleBack, scaleBack, imgWidth / 2, 0);
				imageView.setImageMatrix(matrix);// 设置ImageView的Matrix
			}
			break;
		case MotionEvent.ACTION_UP:
			// True only when this gesture reached the size cap.
			if(flagRefresh){
				flagRefresh = false;
				customListener.onCustomListener(0, null, 0);
			}
			//回弹动画
			mHandler.sendEmptyMessage(BACK_SCALE);
		// ACTION_UP falls through to here, so both end drag mode.
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		}
			
			
		// Apart from a press during the rebound, every event also reaches ScrollView, so the
		// content still scrolls.
		returnValue = super.dispatchTouchEvent(ev);
		return returnValue;
	}
}
