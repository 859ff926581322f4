/*
 * Stand-in for the chart library's factory, which no registry serves, under the name its caller
 * uses: a(context, dataset, renderer) gives a plain line chart view. Each series is drawn as a
 * line in its renderer's colour, within the renderer's x and y range, under the chart title.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class a_2 {

    public static View a(Context context, org.achartengine.b.c dataset, org.achartengine.c.d renderer) {
        return new LineChartView(context, dataset, renderer);
    }

    public static final class LineChartView extends View {
        public final org.achartengine.b.c dataset;
        public final org.achartengine.c.d renderer;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineChartView(Context context, org.achartengine.b.c dataset, org.achartengine.c.d renderer) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float margin = renderer.textSize * 2;
            float left = margin, top = margin, right = getWidth() - margin, bottom = getHeight() - margin;

            paint.setTextSize(renderer.textSize);
            paint.setColor(renderer.labelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.chartTitle, getWidth() / 2f, renderer.textSize * 1.5f, paint);

            paint.setColor(renderer.axesColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);

            for (int i = 0; i < dataset.series.size() && i < renderer.renderers.size(); i++) {
                org.achartengine.c.e seriesRenderer = renderer.renderers.get(i);
                paint.setColor(seriesRenderer.color);
                paint.setStrokeWidth(seriesRenderer.lineWidth);
                float[] previous = null;
                for (double[] point : dataset.series.get(i).points) {
                    float[] at = {
                            left + (float) ((point[0] - renderer.xMin) / (renderer.xMax - renderer.xMin)) * (right - left),
                            bottom - (float) ((point[1] - renderer.yMin) / (renderer.yMax - renderer.yMin)) * (bottom - top) };
                    if (previous != null)
                        canvas.drawLine(previous[0], previous[1], at[0], at[1], paint);
                    previous = at;
                }
            }
        }
    }
}
