// Replacement for MPAndroidChart's 2.x PieChart: a view drawing one slice per entry, sized by its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * This stub is a plain View that does its own drawing and touch handling, unlike MPAndroidChart,
 * whose charts extend ViewGroup and hand these jobs to renderer and listener classes.
 */
public class PieChart extends View {
    private static final float LEGEND_TEXT_DP = 10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF slice = new RectF();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieData data;
    /**
     * The description defaults to empty, so nothing is drawn until it is set, unlike
     * MPAndroidChart 2.x, whose default text is "Description".
     */
    private String description = "";
    private boolean rotationEnabled = true;
    private OnChartValueSelectedListener listener;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock: 270 is the top. */
    private float rotationAngle = 270f;
    /** The x index of the highlighted slice, or -1. */
    private int highlighted = -1;
    private float cx, cy, radius;
    private float touchAngle;
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Highlights the first given entry; null or empty clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights == null || highlights.length == 0 ? -1 : highlights[0].getXIndex();
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getEntries()) total += Math.abs(e.getVal());
        return total;
    }

    /** Places the pie in the space left above the legend, leaving room for a shifted slice. */
    private void placePie() {
        float legendHeight = dp(LEGEND_TEXT_DP) * 2 + dp(legend.getYEntrySpace());
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        radius = Math.max(0f, Math.min(w, h) / 2f - dp(data.getDataSet().getSelectionShift()));
        cx = getPaddingLeft() + w / 2f;
        cy = getPaddingTop() + h / 2f;
        viewPortHandler.getContentRect().set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows a no-data
        // message.
        if (data == null) return;
        placePie();
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = total();
        int drawn = 0;
        for (Entry e : entries) if (e.getVal() != 0) drawn++;
        // The gap between slices, as an angle at the rim; a lone slice keeps its full circle.
        float gap = drawn > 1 && radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        ValueFormatter formatter = data.getValueFormatter();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        float angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            Entry e = entries.get(i);
            float sweep = 360f * Math.abs(e.getVal()) / total;
            if (sweep == 0) continue;
            double mid = Math.toRadians(angle + sweep / 2f);
            float shift = e.getXIndex() == highlighted ? dp(set.getSelectionShift()) : 0f;
            slice.set(viewPortHandler.getContentRect());
            slice.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            paint.setColor(set.getColor(i));
            // Slices are drawn as full wedges with no hole in the middle, unlike MPAndroidChart's
            // PieChart, which draws a center hole by default.
            canvas.drawArc(slice, angle + Math.min(gap, sweep) / 2f, sweep - Math.min(gap, sweep), true, paint);
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getVal(), e, 0, viewPortHandler) : String.valueOf(e.getVal());
            paint.setColor(data.getValueTextColor());
            canvas.drawText(text, slice.centerX() + (float) Math.cos(mid) * radius * 0.6f,
                    slice.centerY() + (float) Math.sin(mid) * radius * 0.6f + paint.getTextSize() / 3f, paint);
            angle += sweep;
        }
        drawLegend(canvas, set);
        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(dp(8f));
            paint.setColor(0xFF000000);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), paint);
        }
    }

    /** One row centered below the pie: a color square and the x label for each entry. */
    private void drawLegend(Canvas canvas, PieDataSet set) {
        List<String> labels = data.getXVals();
        float size = dp(LEGEND_TEXT_DP);
        float formGap = size / 2f;
        float entryGap = dp(legend.getXEntrySpace());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(size);
        float width = 0;
        for (int i = 0; i < labels.size(); i++) {
            width += size + formGap + paint.measureText(labels.get(i)) + (i > 0 ? entryGap : 0);
        }
        float x = (getWidth() - width) / 2f;
        float y = getHeight() - getPaddingBottom() - size;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y - size, x + size, y, paint);
            x += size + formGap;
            paint.setColor(0xFF000000);
            canvas.drawText(labels.get(i), x, y - size / 6f, paint);
            x += paint.measureText(labels.get(i)) + entryGap;
        }
    }

    /** The angle of a point around the pie's center, 0 to 360 clockwise from 3 o'clock. */
    private float angleAt(float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        return a < 0 ? a + 360f : a;
    }

    /** The index of the entry whose slice covers a point, or -1 outside the pie. */
    private int entryAt(float x, float y) {
        float total = total();
        if (total == 0 || Math.hypot(x - cx, y - cy) > radius) return -1;
        float a = ((angleAt(x, y) - rotationAngle) % 360f + 360f) % 360f;
        List<Entry> entries = data.getDataSet().getEntries();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += 360f * Math.abs(entries.get(i).getVal()) / total;
            if (a < end) return i;
        }
        return -1;
    }

    /** A tap selects the slice under it (or clears the selection); a drag turns the pie. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        placePie();
        float angle = angleAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchAngle = angle;
                rotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = angle - touchAngle;
                if (delta > 180f) delta -= 360f;
                if (delta < -180f) delta += 360f;
                if (rotationEnabled && (rotating || Math.abs(delta) > 5f)) {
                    rotating = true;
                    rotationAngle = (rotationAngle + delta) % 360f;
                    touchAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!rotating) {
                    select(entryAt(event.getX(), event.getY()));
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(int index) {
        Entry e = index < 0 ? null : data.getDataSet().getEntries().get(index);
        if (e == null || e.getXIndex() == highlighted) {
            highlighted = -1;
            if (listener != null) listener.onNothingSelected();
        } else {
            highlighted = e.getXIndex();
            if (listener != null) listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
        }
        invalidate();
    }
}
