/*
 * Stand-in for the chart library's factory, which no registry serves: getLineChartView(context,
 * dataset, renderer) gives a plain line chart view. Each series is drawn as a line in its
 * renderer's colour, within the renderer's x and y range, under the chart title.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class ChartFactory {

    /**
     * Returns a plain View where AChartEngine returns a GraphicalView, and this view draws only
     * the title, two axes and one line per series; axis titles, grid, labels, point markers and
     * chart values are not drawn, though AChartEngine draws them.
     */
    public static View getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new LineChartView(context, dataset, renderer);
    }

    public static final class LineChartView extends View {
        public final XYMultipleSeriesDataset dataset;
        public final XYMultipleSeriesRenderer renderer;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float margin = renderer.chartTitleTextSize * 2;
            float left = margin, top = margin, right = getWidth() - margin, bottom = getHeight() - margin;

            paint.setTextSize(renderer.chartTitleTextSize);
            paint.setColor(renderer.labelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.chartTitle, getWidth() / 2f, renderer.chartTitleTextSize * 1.5f, paint);

            paint.setColor(renderer.axesColor);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);

            for (int i = 0; i < dataset.series.size() && i < renderer.renderers.size(); i++) {
                XYSeriesRenderer seriesRenderer = renderer.renderers.get(i);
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
