/*
 * Lets the user annotate the view with arrows and circles, kept as Shape objects in one list that
 * onDraw replays in order. Two flags choose the mode. In arrow mode, down, move and up build a
 * shaft Path and a rotated head Path, and a shaft no longer than 150 pixels is dropped. In circle
 * mode, one finger grabs or creates a circle and drags it, while two or more fingers go to a
 * ScaleGestureDetector that resizes the grabbed circle. onTouchEvent tests arrow mode first, the
 * view's own onItemChange switches arrow mode off, and undoCanvas removes the newest shape.
 */
package com.synomex.AdvanceCamera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.synomex.AdvanceCamera.interfaces.OnItemChange;
import com.synomex.AdvanceCamera.model.CircleValue;
import com.synomex.AdvanceCamera.model.Shape;
import com.synomex.AdvanceCamera.model.Type;

import java.util.ArrayList;

public class AddCustomAnnotations extends View implements OnItemChange {

   /**
    * Every shape in draw order; during an arrow stroke the last entry is the arrow being drawn,
    * which actionUp reads and may remove, and undo also takes from the end.
    */
   private ArrayList<Shape> shapeArrayList=new ArrayList<>();
    private ScaleGestureDetector mScaleDetector;

    private int mColor=Color.RED;
    /**
     * startX/startY hold the down point of the arrow in progress and mX/mY its latest move point;
     * actionUp sets all four back to -1, which onDraw and actionUp read as no active stroke or no
     * movement.
     */
    private float startX = -1,startY=-1;
    private float x, y;
    private float mX = -1, mY = -1;
    private float middleX = -1, middleY = -1;


    private final static String TAG="AddCustomAnnotations";
    /**
     * isDraw enables circle editing and isDrawing enables arrow drawing; onDraw paints the list
     * only while either is on, so turning both off hides the shapes without deleting them.
     */
    private boolean isDraw =false;
    private boolean isDrawing=false;
    private boolean addNextLine=false;

    private OnItemChange onItemChange;
    /**
     * In pixels; dpToPx can call getContext() here because field initializers run after
     * super(context) has finished.
     */
    public float arrowLength = dpToPx(15);
    public float arrowWidth = dpToPx(9);
 public float strokeWidth = dpToPx(10);

    //circle
    private SparseArray<CircleValue> mCirclePointer = new SparseArray<>(1);
    /**
     * The circle currently being dragged or scaled, shared between the touch switch and
     * ScaleListener.
     */
    private CircleValue touchedCircle;
    /**
     * Gates ScaleListener.onScale; every circle-mode event sets it to true except ACTION_CANCEL,
     * which clears it.
     */
    private boolean isShapesSelected=false;

    /**
     * The scale detector is built once and receives events only in circle mode while more than one
     * pointer is down.
     */
    public AddCustomAnnotations(Context context, OnItemChange onItemChange) {
        super(context);
        this.onItemChange = onItemChange;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    /**
     * Builds a new Paint in the current mColor on each call, so setColors affects shapes created
     * later and the live arrow preview; circles get a 4dp outline, arrows a filled stroke of
     * strokeWidth with round joins and caps.
     */
    private Paint setUpPaint(Type type) {

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);

        if (type.equals(Type.CIRCLE))
        {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dpToPx(4));
        }
        else
        {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(strokeWidth);
        }

        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        return mPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDraw || isDrawing) {
            for(int i=0;i<shapeArrayList.size();i++)
            {

                if (shapeArrayList.get(i).getType()!=null)
                {
                    switch (shapeArrayList.get(i).getType())
                    {

                        case CIRCLE:

                            canvas.drawCircle(shapeArrayList.get(i).getCirclePosition().getX(),shapeArrayList.get(i).getCirclePosition().getY(), shapeArrayList.get(i).getCirclePosition().getRadius(), shapeArrayList.get(i).getPaintCircle());
                            shapeArrayList.get(i).getPaintCircle().setTextSize(dpToPx(15));
                            break;


                        case ARROW:
                            // While a stroke is active, the live shaft and head are drawn from the
                            // raw coordinates; the stored shaft path holds only its start point
                            // until actionUp adds the end.
                            if (startX > -1 && mX > -1) {
                                canvas.drawLine(startX, startY, mX, mY, setUpPaint(Type.ARROW));
                                drawArrow(canvas);
                            }
                            Path drawLine = shapeArrayList.get(i).getDrawLine();
                            Path drawArrow =shapeArrayList.get(i).getDrawArrow();
                            Paint paintArraow = shapeArrayList.get(i).getPaintArraow();
                            canvas.drawPath(drawLine, paintArraow);
                            canvas.drawPath(drawArrow, paintArraow);
                            break;
                        default:
                            break;
                    }
                }

            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerIndex = 0, pointerId=0;
        int pointerCount = 0;
        int x=0,y=0;
        boolean handled = false;
        pointerIndex = event.getActionIndex();

        // Arrow mode consumes every event and redraws; getAction() is compared unmasked, so
        // pointer down and up events of extra fingers carry an index and fall to default.
        if(isDrawing) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    actionMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                    actionUp(event);
                    break;
                default:
                    break;

            }
            invalidate();
            return true;
        }

        if (isDraw)
        {

            // One pointer goes through the switch; more pointers go only to the scale detector.
            if (event.getPointerCount() <=1) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_POINTER_DOWN: // add a new pointer/finger on touch screen
                        x = (int) event.getX(pointerIndex); // get x coordinate
                        y = (int) event.getY(pointerIndex); // get y coordinate
                        touchedCircle = obtainTouchedCircle(x, y); // get touched circle
                        mCirclePointer.put(0, touchedCircle); // store the touched circle under key 0
                        touchedCircle.setX(x);
                        touchedCircle.setY(y);
                        invalidate();
                        handled = true; // consume the touch
                        isShapesSelected=true;
                        break;
                    // A fresh touch drops the old pointer mapping, then grabs the circle under the
                    // finger or creates one, moves it to the finger and maps the pointer id to it.
                    case MotionEvent.ACTION_DOWN: // the first pointer/finger is touched
                        clearCirclePointer();
                        x = (int) event.getX(0);
                        y = (int) event.getY(0);
                        touchedCircle = obtainTouchedCircle(x, y);
                        touchedCircle.setX(x);
                        touchedCircle.setY(y);
                        mCirclePointer.put(event.getPointerId(0), touchedCircle);
                        invalidate();
                        handled = true;
                        isShapesSelected=true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:// a pointer was lifted up
                        pointerId = event.getPointerId(pointerIndex);
                        mCirclePointer.remove(pointerId);
                        invalidate();
                        handled = true;
                        isShapesSelected=true;
                        break;
                    // Moves each mapped circle to its pointer's position; pointer ids with no
                    // mapping are skipped.
                    case MotionEvent.ACTION_MOVE: // a pointer was moved
                        pointerCount = event.getPointerCount();
                        for (int i = 0; i < pointerCount; i++) {
                            pointerId = event.getPointerId(i);
                            x = (int) event.getX(i);
                            y = (int) event.getY(i);
                            touchedCircle = mCirclePointer.get(pointerId);
                            if (touchedCircle != null) {
                                touchedCircle.setX(x);
                                touchedCircle.setY(y);
                            }
                        }
                        invalidate();
                        handled = true;
                        isShapesSelected=true;
                        break;

                    // touchedCircle stays set after the last finger lifts, and the first finger of
                    // a later pinch reassigns it in ACTION_DOWN before the detector sees two
                    // pointers.
                    case MotionEvent.ACTION_UP:
                        clearCirclePointer();
                        invalidate();
                        handled = true;
                        isShapesSelected=true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        handled = true;
                        isShapesSelected=false;
                        break;

                    default:

                        break;
                }
            } else {
                // more than one finger: resize the circle
                mScaleDetector.onTouchEvent(event);
                // The scale detector receives events only from this branch, after the first finger
                // has already chosen touchedCircle.
                isShapesSelected=true;
            }



            // True if View's own handling or the switch consumed the event; the scale branch
            // leaves handled false.
            return super.onTouchEvent(event) || handled;


        }

        // With neither mode on, touches get the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Draws the live head at the tip (mX, mY): two barbs running toward +y plus a base line,
     * rotated about the tip by 180 minus calculateAngle. Example: a shaft drawn straight down
     * gives angle 0 and rotation 180, which turns the barbs back up toward the start.
     */
    private void drawArrow(Canvas canvas) {
        double angle = calculateAngle(startX, startY, mX, mY);
        float rotation = (float) (180.0 - angle);
        Path path = new Path();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, mX, mY);

        path.moveTo(mX, mY);
        path.lineTo(mX - arrowWidth, mY + arrowLength);

        path.moveTo(mX, mY);
        path.lineTo(mX + arrowWidth, mY + arrowLength);

        path.lineTo(mX - arrowWidth, mY + arrowLength);
        path.transform(matrix);

        canvas.drawPath(path, setUpPaint(Type.ARROW));
    }

    /**
     * Writes the same head geometry into the stored head Path of the last shape; it needs mX/mY,
     * so actionUp calls it before resetting them to -1.
     */
    private void saveArrow() {

        if (mX != -1 && mY != -1) {
            double angle = calculateAngle(startX, startY, mX, mY);
            float rotation = (float) (180.0 - angle);
            Path path =shapeArrayList.get(shapeArrayList.size()-1).getDrawArrow();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation, mX, mY);

            path.moveTo(mX, mY);
            path.lineTo(mX - arrowWidth, mY + arrowLength);

            path.moveTo(mX, mY);
            path.lineTo(mX + arrowWidth, mY + arrowLength);

            path.lineTo(mX - arrowWidth, mY + arrowLength);
            path.transform(matrix);


        }
    }

    /**
     * Starts an arrow by appending a new ARROW shape whose two paths begin at the touch point,
     * then records that point as the shaft start.
     */
    private void actionDown(MotionEvent event) {
        Log.e(TAG, "actionDown: ");
        updateIndex(event);
        startX=event.getX();
        startY=event.getY();

    }
    private Path createPath(MotionEvent event)
    {
        Path mPath=new Path();
        mPath.moveTo(event.getX(), event.getY());
        return  mPath;
    }

    private void updateIndex(MotionEvent event) {
        Log.e(TAG, "updateIndex: ");
        // createPath runs twice so the shaft and the head get separate Path objects; one shared
        // path would mix head lines into the shaft.
        Shape shape=new Shape(Type.ARROW,setUpPaint(Type.ARROW),createPath(event),createPath(event));
         shapeArrayList.add(shape);
    }

    /**
     * Only tracks the latest point; the shaft Path gets its end in actionUp.
     */
    private void actionMove(MotionEvent event) {
        Log.e(TAG, "actionMove: ");
        mX=event.getX();
        mY=event.getY();
    }

    /**
     * Keeps the arrow only if a move happened and the shaft is longer than 150 pixels, and
     * otherwise removes the shape that the down event added. Example: start (100,100) and last
     * move (220,190) give sqrt(14400+8100)=150, which is not over 150, so the arrow is dropped.
     */
    private void actionUp(MotionEvent event) {
        Log.e(TAG, "actionUp: ");

        if (mX != -1 && mY != -1) {
            float distance = (float) Math.sqrt((mX - startX) * (mX - startX) + (mY - startY) * (mY - startY));
            if (distance > 150) {

                Shape shape= shapeArrayList.get(shapeArrayList.size()-1);
                Path drawLine=shape.getDrawLine();
                // The shaft ends at the up event's point, while the head and the midpoint use the
                // last move point.
                drawLine.lineTo(event.getX(), event.getY());
                shape.setMiddleX((mX+startX)/2);
                shape.setMiddleY((mY+startY)/2);
                shapeArrayList.set(shapeArrayList.size()-1,shape);

                saveArrow();
                // Reports the kept arrow to the listener passed to the constructor.
                onItemChange.onItemChange("Arrow");



            } else {
                shapeArrayList.remove(shapeArrayList.size()-1);
            }
        }
        else
        {
            shapeArrayList.remove(shapeArrayList.size()-1);
        }
        // The reset marks no active stroke, which also stops the live preview in onDraw.
        startX = -1;
        startY = -1;
        mX = -1;
        mY = -1;
    }


    /**
     * Returns the direction from start to end in degrees, measured from +y toward +x because atan2
     * takes dx first, folded into 0 up to 360. Example: to (10,0) gives 90, and to (-10,0) gives
     * -90, then ceil(0.25)=1 adds 360 for 270.
     */
    public double calculateAngle(double fromX, double fromY, double toX, double toY) {
        double angle = Math.toDegrees(Math.atan2(toX - fromX, toY - fromY));
        angle += Math.ceil(-angle / 360) * 360;
        return angle;
    }


    /**
     * Only turns dp into pixels and changes no paint.
     */
    public float dpToPx(int dp) {
        // Multiplies by display density, so 15dp at density 2.0 gives 30 pixels, as a float.
        Resources r = getContext().getResources();
        return  dp * r.getDisplayMetrics().density;


    }

    @Override
    public void onItemChange(String item) {
        // Ends arrow mode, so touches no longer reach the arrow handlers until addArrow(true) runs
        // again.
        isDrawing=false;
}

    @Override
    public void onremoveItem() {

    }

    public void addCircle(float x, float y, boolean isDraw) {
        // Only the flag is stored; the x and y arguments are not read, because touches place
        // circles.
        this.isDraw = isDraw;

        invalidate();
    }


        public void addArrow(boolean val ) {
            // While true, arrow mode takes precedence over circle mode in onTouchEvent.
            this.isDrawing = val;

            invalidate();

    }

    public void setColors(int mColor) {
        // Existing shapes keep their own Paint; only paints built afterwards use the new color.
        this.mColor=mColor;

    }

    public void undoCanvas() {
        // Removes the newest shape of either type and does nothing when the list is empty.
        if (shapeArrayList.size() > 0) {
            shapeArrayList.remove(shapeArrayList.size()-1);

            invalidate();
        }
    }

    private void clearCirclePointer() {
        mCirclePointer.clear();
    }

    /**
     * Returns the circle under the point, or appends a new CIRCLE shape with a 20dp radius in the
     * current color and returns its CircleValue, so each call yields a circle.
     */
    private CircleValue obtainTouchedCircle(int x, int y) {
        CircleValue circle = getTouchedCircle(x, y);
        if (circle == null) {
            circle = new CircleValue(this.x, this.y, mColor, (int)dpToPx(20)); // use a default radius
            Shape shape = new Shape(Type.CIRCLE,setUpPaint(Type.CIRCLE),circle);
            shapeArrayList.add(shape);
        }
        return circle;
    }

    /**
     * Hit test by squared distance, which needs no square root; the first match in list order
     * wins, so the older of two overlapping circles is picked. Example: center (100,100), radius
     * 40, touch (130,120) gives 900+400=1300 <= 1600, a hit.
     */
    private CircleValue getTouchedCircle(float touchX, float touchY) {
        for (Shape shape:shapeArrayList
        ) {
            if (shape.getType() != Type.CIRCLE) continue;
            CircleValue c = shape.getCirclePosition();
            if ((c.getX() - touchX) * (c.getX() - touchX) + (c.getY() - touchY) * (c.getY() - touchY)
                    <= c.getRadius() * c.getRadius()) return c;
        }
        return null;
    }

    /**
     * Remembers the span and radius at the last applied step, so each onScale changes the radius
     * by half the span change since then.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float lastSpan;
        private float lastRadius;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch with no current circle grabs or creates one at the gesture focus.
            if (touchedCircle == null) {
                touchedCircle = obtainTouchedCircle((int) detector.getFocusX(), (int) detector.getFocusY());
            }
            if (touchedCircle != null) {
                lastRadius = touchedCircle.getRadius();
                lastSpan = detector.getCurrentSpan();
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.e(TAG, "onScale: " );
            if (isShapesSelected) {
                if (touchedCircle != null) {
                    float span = detector.getCurrentSpan() - lastSpan;
                    boolean isIncrease = span > 0;
                    // Shrinking is allowed while the radius is at least 20dp and growing while it
                    // is under 120dp, tested on the radius before the step. Example at density 2:
                    // radius 60px and span 200 to 240 give 60+20=80px.
                    if ((!isIncrease && lastRadius >= dpToPx(20)) || (isIncrease && lastRadius < dpToPx(120))) {
                        touchedCircle.setRadius((int) (touchedCircle.getRadius() + span / 2));
                        lastRadius = touchedCircle.getRadius();
                        // lastSpan advances only when a step is applied, so a refused step's span
                        // change carries into the next comparison.
                        lastSpan = detector.getCurrentSpan();
                        invalidate();
                    }
                }
            }

            return true;
        }
    }

    public OnItemChange getInstance(){
        return this;
    }
}
