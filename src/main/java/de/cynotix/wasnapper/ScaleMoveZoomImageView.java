/*
 * Shows an image placed by mMatrix and turns touches into pan, zoom, rotation and mirror flips of
 * that matrix. Each event goes first to a GestureDetector for taps, double taps and long presses.
 * Events it does not consume feed the RotationGestureDetector and then a hand-written down/move/up
 * state machine. Taps are classified by touchInRange, which splits the view into fifths, and drags
 * by moveInRange, which uses ninths. Every change edits mMatrix and is pushed with applyMatrix,
 * while each layout pass through setFrame resets the matrix to identity.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view whose picture is placed by mMatrix. A single tap steps through zoom levels and a
 * double tap jumps to maximum zoom or back. A long press on an edge flips the image. A
 * one-finger drag pans in the middle and rotates in the edge bands. Two fingers rotate and
 * pinch-zoom.
 */
public class ScaleMoveZoomImageView extends ImageView implements RotationGestureDetector.OnRotationGestureListener, View.OnTouchListener {

	// This matrix is used to move and zoom the image
	private Matrix mMatrix;

	/**
	 * Rebuilt by each initialize; when it consumes an event, onTouchEvent skips rotation and
	 * manual handling for that event.
	 */
	private GestureDetector mDetector;

	/**
	 * Its OnRotation callback writes angle and the focal point, which the two-finger move branch
	 * reads.
	 */
	RotationGestureDetector mRotationDetector;

	/**
	 * Frame bounds stored by setFrame; touchInRange and moveInRange take widths from them, and
	 * onDoubleTap compares tap coordinates with them directly.
	 */
	private int mLeft;
	private int mRight;
	private int mTop;
	private int mBottom;

	/**
	 * View size, 0 until the first setFrame, which is why initialize skips centring before layout.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Finger position from the previous one-finger event; move deltas are previous minus current.
	 */
	private float mPrevMoveX;
	private float mPrevMoveY;

	/**
	 * Finger spacing at the last applied pinch step; it only updates when a step passes the
	 * threshold, so small changes add up.
	 */
	private float mPrevDistance;

	// For Scaling
	private int mIntrinsicWidth;
	private int mIntrinsicHeight;

	private float mScale;
	/**
	 * zoomTo skips the touch-point shift when the factor equals this.
	 */
	private float mMinScale = 1;
	/**
	 * getNextScale snaps to this when the zoom lies within 0.4 below it.
	 */
	private float MAX_SCALE = 10;

	// nextScale[i][1] : max scale level for ith scale
	// nextScale[i][0] : scale to be applied when zooming
	private static final float[][] nextScale = { { 1, 1 }, { 2, 2 }, { 2, 4 }, { 2, 6 }, { 2, 8 }, { 2, 10 }, };

	/**
	 * Index into nextScale, stepped by single taps and jumped by maxZoomTo.
	 */
	private int scaleLevel = 0;
	/**
	 * Set once stepping is exhausted; while true zoomTo changes nothing, and the next tap resets
	 * to the original view.
	 */
	private boolean maxArr = false;
	private float currentScale = 1;

	/**
	 * Written by OnRotation and applied again on each two-finger move whose value reaches 0.1
	 * degree.
	 */
	private float angle = 0;
	private volatile float focalX = 0;
	private volatile float focalY = 0;

	/**
	 * When true, the next one-finger move only records its position, so a stale mPrevMoveX cannot
	 * cause a jump.
	 */
	private boolean firstTouch;
	/**
	 * isMoving and isRotating lock a one-finger drag into panning or rotating until a finger lifts
	 * or goes down.
	 */
	private boolean isMoving;
	private boolean isRotating;

	/**
	 * Set only by setImageBitmap, so it stays 0 after setImageResource alone; the pan limits scale
	 * it by the zoom.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	// for internal use
	private final float[] mMatrixValues = new float[9];
	String TAG = "ScaleImageView";
	private Context mContext;

	/**
	 * Move and touch codes share the values 0 to 5, and 0 falls to the default branch of each
	 * switch.
	 */
	private static final int	OUTER_MOVE	= 0;

	private static final int MIDDLE_MOVE	= 5;
	private static final int MIDDLE_TOUCH	= 5;



	private static final int OUTER_TOUCH	= 0;
	// TOP
	private static final int	TOP_TOUCH	= 1;
	private static final int	TOP_MOVE	= 1;
	// BOTTOM
	private static final int	BOTTOM_TOUCH	= 2;
	private static final int	BOTTOM_MOVE	= 2;
	// LEFT
	private static final int	LEFT_TOUCH	= 3;
	private static final int	LEFT_MOVE	= 3;
	// RIGHT
	private static final int	RIGHT_TOUCH	= 4;
	private static final int	RIGHT_MOVE	= 4;


	/**
	 * initialize runs here before any layout, so mWidth is 0 and no centring happens.
	 */
	public ScaleMoveZoomImageView(Context context) {
		super(context);
		mContext = context;
		initialize();

	}

	public ScaleMoveZoomImageView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		initialize();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The bitmap size is recorded before initialize so the pan bounds match the new image.
		super.setImageBitmap(bm);

		bitmapWidth = bm.getWidth();
		bitmapHeight = bm.getHeight();

		initialize();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		initialize();
	}

	/**
	 * Rebuilds both detectors and starts from an identity matrix, which the view shows at once.
	 * Centring needs mWidth and mHeight, which are 0 until setFrame has run, so calls from the
	 * constructors never translate. A drawable 1200 wide in an 800 view shifts by -200.
	 */
	private void initialize() {
		mRotationDetector = new RotationGestureDetector(this);

		scaleLevel = 0;
		firstTouch = true;

		// With ScaleType.MATRIX the view draws through the matrix given to setImageMatrix.
		this.setScaleType(ScaleType.MATRIX);
		mMatrix = new Matrix();

		Drawable d = this.getDrawable();


		if(d!=null){
			// center the drawable if it is larger than the view
			mIntrinsicWidth = d.getIntrinsicWidth();
			mIntrinsicHeight = d.getIntrinsicHeight();

			if(mIntrinsicWidth != 0 && mWidth != 0) {
				if (mIntrinsicWidth > mWidth) {
					Log.i(TAG,"Move to Center "+mIntrinsicWidth+"/"+mWidth);
					mMatrix.postTranslate( -( mIntrinsicWidth - mWidth) / 2f, 0 );
					applyMatrix();
				}
			}
			if(mIntrinsicHeight != 0 && mHeight != 0) {
				if (mIntrinsicHeight > mHeight) {
					Log.i(TAG,"Move to Center "+mIntrinsicHeight+"/"+mHeight);
					mMatrix.postTranslate( 0, -( mIntrinsicHeight - mHeight)/ 2f);
					applyMatrix();
				}
			}




			applyMatrix();

			// The listener passes events to ImageView's own handling, and this class's
			// onTouchEvent runs only when that returns false.
			this.setOnTouchListener(this);
		}

		mDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

			// ダブルタップ操作
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) { // First Touch
				}
				return super.onDoubleTapEvent(e);
			}

			@Override
			public boolean onDown(MotionEvent e) {
				Log.i(TAG, "onDown occurs");
				return super.onDown(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean ret = false;

				// Example: with a frame of 0 to 1080 by 0 to 1920, the shifted test in the default
				// branch zooms for taps with x below 830 and y below 1670.
				int touch = touchInRange(e.getX(), e.getY());
				switch(touch){
				case MIDDLE_TOUCH:
					Log.i(TAG,"Double touchInRange");
					ret = true;
					maxZoomTo(e.getX(), e.getY());
					applyMatrix();
					break;
				default:
					if(	e.getX()+250 < mRight && e.getX()+250  > mLeft &&
							e.getY()+250 < mBottom && e.getY()+250  >mTop){
						ret = true;
						maxZoomTo(e.getX(), e.getY());
						applyMatrix();
					}else ret = super.onDoubleTap(e);
					break;
				}

				return ret;
			}

			@Override
			public void onLongPress(MotionEvent e) {

				Log.i(TAG,"e.getX():"+e.getX()+" e.getY()"+e.getY()+"  mRight"+mRight+" mLeft"+mLeft+" mBottom"+mBottom+" mTop"+mTop);

				// Top or bottom edge bands mirror vertically, left or right bands horizontally,
				// and other regions do nothing; the drag locks are cleared afterwards.
				int touch = touchInRange(e.getX(), e.getY());

				switch(touch){
				case TOP_TOUCH:
				case BOTTOM_TOUCH:
					Log.i(TAG,"flip_vertical");
					flip_vertical(mMatrix);
					applyMatrix();
					break;
				case LEFT_TOUCH:
				case RIGHT_TOUCH:
					Log.i(TAG,"flip_horizontal");
					flip_horizontal(mMatrix);
					applyMatrix();
					break;
				case MIDDLE_TOUCH:
					setOrig();
					break;
				default:

					break;

				}
				isMoving = false;
				isRotating = false;

			}


			// タッチ操作
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Zoom to next level
				zoomTo(getNextScale(),e.getX(),e.getY());
				// Trace from scale 1: taps zoom to 2, 4 and 8; the next tap only sets maxArr, and
				// the tap after that restores the original view.
				applyMatrix();
				return true;
			}

		});

	}

	/**
	 * Every layout pass stores the frame and resets mMatrix, and so the view, dropping pan, zoom,
	 * rotation and flips.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Log.i(TAG,"setFrame (1): ");
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
		mWidth = r-l;
		mHeight = b-t;

		mMatrix.reset();
		applyMatrix();

		// Only computes and logs fit ratios; the matrix stays identity.
		zoomBestFit();

		return super.setFrame(l, t, r, b);
	}

	/**
	 * Fills the shared mMatrixValues array and returns the entry picked by a Matrix index
	 * constant.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}


	/**
	 * The zoom whatever the rotation or flip: the length of the matrix's first column.
	 */
	protected float getCurrentScale() {
		// Example: after a 90 degree turn at zoom 2, MSCALE_X is 0 and MSKEW_Y is 2, giving 2.
		return (float) Math.hypot(this.getValue(mMatrix, Matrix.MSCALE_X), this.getValue(mMatrix, Matrix.MSKEW_Y));
	}

	public float getTranslateX() {
		return this.getValue(mMatrix, Matrix.MTRANS_X);
	}

	protected float getTranslateY() {
		return this.getValue(mMatrix, Matrix.MTRANS_Y);
	}

	private float getNextScale() {

		// The branches run in order: snap near MAX_SCALE, step up while the zoom is at most the
		// level's limit, restore if maxArr is already set, otherwise set maxArr.
		Log.i(TAG,"getNextScale (-1-)"+getCurrentScale()+"/"+scaleLevel);
		if (getCurrentScale() > MAX_SCALE - 0.4
				&& getCurrentScale() < MAX_SCALE) {

			currentScale = MAX_SCALE;
			scaleLevel = nextScale.length - 1;
			maxArr = false;

		} else if ((scaleLevel < nextScale.length - 1) &&
				(getCurrentScale() <= nextScale[scaleLevel][1] )) {

			scaleLevel++;

		} else if (maxArr == true) {

			scaleLevel = 0; // reset scaleLevel

			maxArr = false;

			setOrig();

		} else {

			maxArr = true;

		}

		Log.i(TAG,"getNextScale (-2-)"+getCurrentScale()+"/"+scaleLevel);

		// The factor returned is always nextScale[level][0]; the guard keeps the index inside the
		// table.
		return nextScale[scaleLevel >= (nextScale.length) ? 0 : scaleLevel][0];

	}

	private void setOrig() {
		Log.i(TAG,"setOrig()");
		// Reusing the stored bounds resets mMatrix to identity and shows it.
		setFrame(mLeft,mTop,mRight,mBottom);
		zoomBestFit();
	}


	/**
	 * Any raised scale level resets. Otherwise it multiplies by (10 / current scale), so any scale
	 * becomes 10.
	 */
	protected void maxZoomTo(float x, float y) {
		if (scaleLevel > 0){
			scaleLevel = 0;
			setOrig();
		}
		else {
			// Example: at zoom 2.5 the factor is 10 / 2.5 = 4.
			float scale = nextScale[nextScale.length-1][1] / getCurrentScale();
			zoomTo(scale,x,y);
			scaleLevel = nextScale.length-1;
			applyMatrix();

		}
	}

	public void zoomTo(float scale,float x, float y) {

		if(!maxArr){
			// Scale も考慮にいれる
			Log.i(TAG,"Scale="+scale);
			// Scaling about the origin followed by a shift of -(s-1)*w/2 equals scaling about the
			// view centre.
			mMatrix.postScale(scale,scale);
			mMatrix.postTranslate( -(mWidth * scale - mWidth) / 2f, -(mHeight * scale - mHeight) / 2f);


			// タッチした位置が画面上で常駐場所にくるように  移動
			if( x!=-1 && y!= -1 && scale!=mMinScale) {
				// Moves the touched point to the view centre: with w=800, s=2 and x=600 the point
				// lands at 800, and the shift of -400 brings it to 400.
				mMatrix.postTranslate( -(x-mWidth/2f) * scale, 0 );
				mMatrix.postTranslate( 0, -(y-mHeight/2f) * scale );
			}
		}
	}


	/**
	 * Every edit of mMatrix needs this call before it shows on screen.
	 */
	public void applyMatrix() {

		setImageMatrix(mMatrix);

	}

	private float distance(float x0, float x1, float y0, float y1) {

		float x = x0 - x1;

		float y = y0 - y1;

		return FloatMath.sqrt(x * x + y * y);

	}

	/**
	 * The view diagonal; pinch spacing changes are divided by it, making them fractions of the
	 * diagonal.
	 */
	private float dispDistance() {

		return FloatMath.sqrt(mWidth*mWidth + mHeight*mHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// タッチ操作を取る
		if( mDetector.onTouchEvent(event) ){
			// ジェスチャーがあったが何もしない
		}
		else {

			// Fed before the switch so OnRotation has updated angle before the move branch uses
			// it.
			mRotationDetector.onTouchEvent(event);

			int touchCount = event.getPointerCount();

			// getAction keeps the pointer index bits, so the pointer cases match only the listed
			// constants.
			switch (event.getAction()) {
			// タッチダウン or 二点目のタッチ
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if( touchCount >= 2 ){
					float distance = this.distance(event.getX(0), event
							.getX(1), event.getY(0), event.getY(1));

					mPrevDistance = distance;

				}
				if( touchCount == 1 ){
					// 移動処理の時間差をなくす
					firstTouch = true;
					mPrevMoveX = event.getX();
					mPrevMoveY = event.getY();
				}
				isMoving = false;
				isRotating = false;

				break;

			case MotionEvent.ACTION_UP: // ON LIFTOFF OF ANY FINGER
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				isMoving = false;
				isRotating = false;
				// re-anchors the next one-finger move
				firstTouch = true;

				break;

			case MotionEvent.ACTION_MOVE:
				// 画像回転/拡大/移動処理
				float scale;
				float distance;
				float tempX;
				float tempY;
				float fSX;
				float fSY;
				float fFX;
				float fFY;
				if( touchCount >= 2 ){ // 回転 or 拡大

					firstTouch = true;
					Log.i(TAG,"ACTION_MOVE (1): "+event.getX(0)+" "+event.getX(1)+" "+event.getY(0)+" "+event.getY(1));
					distance = this.distance(event.getX(0), event.getX(1),
							event.getY(0), event.getY(1));
					// Example: a diagonal of 1000 and spacing grown by 60 give 0.06, which passes;
					// 1.06 squared gives a factor of 1.1236, while shrinking by 60 gives 0.8836.
					scale = (distance - mPrevDistance) / dispDistance();

					fSX = event.getX(0);
					fSY = event.getY(0);
					fFX = event.getX(1);
					fFY = event.getY(1);
					focalX = getMidpoint(fFX, fSX);
					focalY = getMidpoint(fFY, fSY);

					if (rotate(angle, focalX, focalY)) {
						Log.i(TAG,"ACTION_MOVE (2) "+angle);
						// After a two-finger rotation the stored finger position becomes the focal
						// point.
						mPrevMoveX = focalX;
						mPrevMoveY = focalY;
						applyMatrix();

					}

					if ((scale >= 0.05f) || (scale <= -0.05f)) {

						mPrevDistance = distance;
						scale += 1;
						scale *= scale;

						Log.i(TAG,"ACTION_MOVE (3)"+scale+" "+focalX+" "+focalY );


						zoomTo(scale,getCenterX(),getCenterY());
						applyMatrix();
					}

				} else if( touchCount == 1 ){


					// distance holds the x delta and fSY the y delta, both positive when the
					// finger moves left or up.
					distance = mPrevMoveX - event.getX();
					tempX = event.getX();

					tempY = event.getY();
					fSY = mPrevMoveY - event.getY();
					mPrevMoveX = event.getX();

					mPrevMoveY = event.getY();

					if( firstTouch ){
						Log.i(TAG,"First Touch was true");
						firstTouch = false;
						break;
					}
					// Bottom is tested before top, right and left, so corners count as bottom or
					// top bands.
					switch(moveInRange(tempX, tempY)){
					case TOP_MOVE:
						break;
					case BOTTOM_MOVE:
						// A drag across the full width turns one full circle: 108 px on a 1080 px
						// view gives 36 degrees.
						if(!isMoving && rotate(360f/mWidth*distance,getCenterX(), getCenterY())){
							Log.i(TAG,"Rotate horizinal");
							isRotating = true;
							applyMatrix();
						}
						break;
					case LEFT_MOVE:
						if(!isMoving && rotate(360f/mHeight*fSY, getCenterX(), getCenterY() )){
							Log.i(TAG,"Rotate vertical");
							isRotating = true;
							applyMatrix();
						}
						break;
					case RIGHT_MOVE:
						// The sign is flipped against the left band so that the edge under the
						// finger follows it on both sides.
						if(!isMoving && rotate(-fSY*(360f/mHeight), getCenterX(), getCenterY() )){
							Log.i(TAG,"Rotate vertical");
							isRotating = true;
							applyMatrix();
						}
						break;
					default:
						if( !isRotating && (distance!=0 || fSY!=0) ){
							isMoving = true;
							Log.i(TAG,"postTranslate w:"+mWidth+" tX:"+getTranslateX()+" dX:"+distance
									+"\n              h:"+mHeight+" tY:"+getTranslateY()+" dY:"+fSY
									+"\n             cS:"+getCurrentScale()+" Bw:"+bitmapWidth);

							// Moving left needs the image's right edge, taken as bitmapWidth times
							// the zoom plus the translation, to stay more than 5 px inside. Moving
							// right needs its left edge to stay left of the view's right edge.
							if ( distance > 0 && ( bitmapWidth * getCurrentScale() + getTranslateX() - distance ) > 5.0f ){
								mMatrix.postTranslate( -distance, 0 );
								applyMatrix();
							}
							Log.i(TAG,"postTranslate (1) "+( bitmapWidth * getCurrentScale() + getTranslateX() - distance ) );

							if ( distance < 0 && ( getTranslateX() + 1.0f - distance ) < mWidth ){
								mMatrix.postTranslate( -distance, 0 );
								applyMatrix();
							}
							Log.i(TAG,"postTranslate (2) "+( getTranslateX() + 1.0f - distance ) );

							// Vertical limits mirror the horizontal ones, with a 5 px margin on
							// both sides.
							if ( fSY > 0 && ( bitmapHeight * getCurrentScale() + getTranslateY() - fSY ) > 5.0f ){
								mMatrix.postTranslate( 0, -fSY );
								applyMatrix();
							}
							if ( fSY < 0 && ( getTranslateY() + 5.0f - fSY ) < mHeight ){
								mMatrix.postTranslate( 0, -fSY );
								applyMatrix();
							}
						}
						break;
					}
				} // end if
			}
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns ImageView's own result, which decides whether the overriding onTouchEvent still
		// runs.
		return super.onTouchEvent(event);
	}

	/**
	 * Ignores turns under 0.1 degree and reports whether the matrix changed, so callers only apply
	 * when true.
	 */
	private boolean rotate(float f, float posX, float posY) {

		boolean rotating = false;

		if ((f >= 0.1f) || (f <= -0.1f)) { // Rotation

			mMatrix.postRotate(f,posX, posY);
			rotating = true;

		}

		return rotating;
	}

	@Override
	public float getRotation() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		// For postRotate(t), MSKEW_X is -sin t and MSCALE_X is cos t, so atan2 gives -t, and
		// negating gives t rounded to whole degrees.
		float rAngle = Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
		return -rAngle;
	}

	/**
	 * The view's own centre, in the coordinates of mMatrix.
	 */
	private float getCenterX(){
		return this.getWidth() / 2f;
	}

	private float getCenterY(){
		return this.getHeight() / 2f;
	}


	@Override
	public boolean OnRotation(RotationGestureDetector rotationDetector) {
		// Only records values; the returned true does not affect the caller here.
		angle = rotationDetector.getAngle();
		focalX = rotationDetector.getfocalX();
		focalY = rotationDetector.getfocalY();
		if( (angle >= 0.1f) ||
				(angle <= -0.1f) ){
		}

		return true;

	}

	private static float getMidpoint(float a, float b) {

		return (a + b) / 2;

	}
	
	private void flip_horizontal(Matrix matrix){
		// Mirrors about x = 0, then the shift of -(-w - w)/2 = w brings the image back into the
		// view.
		mMatrix.postScale(-1,1);
		mMatrix.postTranslate( -(mWidth * -1 - mWidth) / 2f, -(mHeight * 1 - mHeight) / 2f);
	}
	/**
	 * Mirroring about y = 0, then shifted back by mHeight, as flip_horizontal does for x.
	 */
	private void flip_vertical(Matrix matrix){
		mMatrix.postScale(1,-1);
		mMatrix.postTranslate( -(mWidth * 1 - mWidth) / 2f, -(mHeight * -1 - mHeight) / 2f);
	}

	private void transpose(Matrix matrix){

		// A quarter turn about the view centre, followed by the same mirror as flip_horizontal.
		rotate(90,getCenterX(),getCenterY());


		mMatrix.postScale(-1,1);
		mMatrix.postTranslate( -(mWidth * -1 - mWidth) / 2f, -(mHeight * 1 - mHeight) / 2f);
	}


	private void tranverse(Matrix matrix){

		rotate(-90,getCenterX(),getCenterY());


		mMatrix.postScale(-1,1);
		mMatrix.postTranslate( -(mWidth * -1 - mWidth) / 2f, -(mHeight * 1 - mHeight) / 2f);
	}


	private int touchInRange(float getX, float getY) {
		// Integer fifths: the middle strips run from 2/5 to 3/5 of each side, bounds inclusive,
		// and taps outside both strips return OUTER_TOUCH.
		int partH = (mRight - mLeft)/5;
		int rangeMinH = partH*2;
		int rangeMaxH = partH*3;

		int partV = (mBottom - mTop)/5;
		int rangeMinV = partV*2;
		int rangeMaxV = partV*3;

		if(getX>=rangeMinH && getX<=rangeMaxH ){
			if(getY<=rangeMinV){
				return TOP_TOUCH;
			}
			if(getY>=rangeMaxV){
				return BOTTOM_TOUCH;
			}
		}
		if(getY>=rangeMinV && getY<=rangeMaxV ){
			if(getX<=rangeMinH){
				return LEFT_TOUCH;
			}
			if(getX>=rangeMaxH){
				return RIGHT_TOUCH;
			}
		}
		return OUTER_TOUCH;
	}
	private int moveInRange(float getX, float getY) {
		int ret = OUTER_MOVE;
		// Integer ninths: a drag within the outer ninth of any side counts as that side's band.
		int partH = (mRight - mLeft)/9;
		int rangeMinH = partH*1;
		int rangeMaxH = partH*8;

		int partV = (mBottom - mTop) / 9;
		int rangeMinV = partV*1;
		int rangeMaxV = partV*8;

		if(getY>=rangeMaxV ){
			ret = BOTTOM_MOVE;
		}else if(getY<=rangeMinV){
			ret = TOP_MOVE;
		}else if(getX>=rangeMaxH ){
			ret = RIGHT_MOVE;
		}else if(getX<=rangeMinH){
			ret = LEFT_MOVE;
		}
		return ret;
	}

	private void zoomBestFit(){
		int displayWidth = getScreenWidth();
		int displayHeight = getScreenHeight();



		// With bitmapWidth 0 the float division gives Infinity rather than throwing.
		float scaleX = (float) displayWidth / bitmapWidth;
		float scaleY = (float) displayHeight / bitmapHeight;

		Log.i(TAG,"zoomBestFit()"
				+" displayWidth:"+displayWidth
				+" displayHeight:"+displayHeight
				+" bitmapWidth:"+bitmapWidth
				+" bitmapHeight:"+bitmapHeight
				+" scaleX:"+scaleX
				+" scaleY:"+scaleY
				);

	}


	private int getScreenWidth() {
		// Display metrics give the screen size, not the view size.
		return this.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	private int getScreenHeight() {
		return this.getContext().getResources().getDisplayMetrics().heightPixels;
	}

}
