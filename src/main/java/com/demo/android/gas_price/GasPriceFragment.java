/*
 * Shows the last ten weeks of four fuel prices as a line chart. Each time the view is created or
 * the fragment resumes, a new HistoryLoadTask runs. In the background it either downloads a JSON
 * history and caches it under HISTORY or, with no network, parses that cached copy, filling
 * historyValues and the task's price range. Back on the UI thread it builds a dataset and renderer
 * from those values and swaps the new chart into chartLayout. onCreateView must set chartRootView
 * before any task runs, since every context lookup goes through it.
 */
package com.demo.android.gas_price;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;

public class GasPriceFragment extends Fragment {

	private View chartRootView = null;
	/**
	 * The chart now inside chartLayout; it stays null until the first successful load and is
	 * removed before the next one is added.
	 */
	private View chartView = null;
	private HistoryLoadTask historyTask = null;
	private LinearLayout chartLayout = null;
	private String prefName = "gasprice";

	/**
	 * X values for each series, rebuilt by showChart with one entry per fuel name.
	 */
	private List<double[]> priceSeries = new ArrayList<double[]>();
	/**
	 * Y values, one array of ten prices per pass of the loop in loadHistory; filled on the
	 * background thread and read by showChart on the UI thread afterwards.
	 */
	private List<double[]> historyValues = new ArrayList<double[]>();

	class HistoryLoadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Price range over every value this task parses, used for the y axis; because a new task
		 * is made for each load, it starts at -1 and 1000, so any price between those bounds
		 * replaces both. lastPrice holds the value just parsed.
		 */
		double maxPrice = -1, minPrice = 1000, lastPrice;

		/**
		 * Returns true once a history string has been parsed as a JSON array. The network check
		 * picks the source: offline reads only the cache, and online reads only the server.
		 */
		private boolean loadHistory() throws JSONException {
			String gasString = null;
			boolean getFlag = false;
			// buildSeries reads the first rows, so a new load drops the weeks of the last one
			historyValues.clear();

			// ----- from cached data ----- //
			if (!isNetworkAvailable()) {
				gasString = Pref.getString(chartRootView.getContext(), "HISTORY");
				if (gasString != "") {
					JSONArray json = new JSONArray(gasString);
					getFlag = true;

					// Pass 0 reads gas92, pass 1 gas95, pass 2 gas98 and pass 3 gassuper, and j
					// walks the JSON rows in order, so row j lands at index j of that fuel's
					// array.
					for (int i = 0; i < 5; i++) {
						double[] nums = new double[10];
						// At most ten rows are read: 14 rows give a count of 10, and 6 rows give
						// 6.
						int count = Math.min(json.length(), nums.length);

						for (int j = 0; j < count; j++) {
							switch (i) {
							case 0:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas92"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas92"));
								break;
							case 1:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas95"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas95"));
								break;
							case 2:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas98"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas98"));
								break;
							case 3:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gassuper"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gassuper"));
								break;
							}
							if (lastPrice > maxPrice)
								maxPrice = lastPrice;
							if (lastPrice < minPrice)
								minPrice = lastPrice;
						}
						historyValues.add(nums);
					}
				}

			} else {
				URL url;
				HttpURLConnection conn = null;
				try {
					// ----- from new data ----- //
					url = new URL(
							"http://history-server.example/gasprice/showHistory_old.php");
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					// Connecting and each read are limited to 3000 ms.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);

					// Lines are read to the end and joined with their line breaks dropped before
					// the finally block closes the connection.
					InputStreamReader in = new InputStreamReader(
							conn.getInputStream());
					BufferedReader buffer = new BufferedReader(in);

					StringBuilder sb = new StringBuilder();
					String line = null;

					while ((line = buffer.readLine()) != null) {
						sb.append(line);
					}
					gasString = sb.toString();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}

				// A failed download leaves gasString null, and an empty or non-JSON answer fails
				// before caching, so the cache keeps the last good history and false is returned.
				if (gasString != null && !gasString.isEmpty()) {
					JSONArray json = new JSONArray(gasString);
					// cache the downloaded history for offline use
					Pref.putString(chartRootView.getContext(), "HISTORY", gasString);
					getFlag = true;

					// Same parsing as the cached branch, so either source gives historyValues the
					// same shape.
					for (int i = 0; i < 5; i++) {
						double[] nums = new double[10];
						int count = Math.min(json.length(), nums.length);

						for (int j = 0; j < count; j++) {
							switch (i) {
							case 0:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas92"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas92"));
								break;
							case 1:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas95"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas95"));
								break;
							case 2:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gas98"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gas98"));
								break;
							case 3:
								nums[j] = Double.parseDouble(json
										.getJSONObject(j).getString("gassuper"));
								lastPrice = Double.parseDouble(json
										.getJSONObject(j).getString("gassuper"));
								break;
							}
							if (lastPrice > maxPrice)
								maxPrice = lastPrice;
							if (lastPrice < minPrice)
								minPrice = lastPrice;
						}
						historyValues.add(nums);
					}
				}
			}

			return getFlag;
		}

		/**
		 * A JSONException is only logged and reported as false, so showChart draws nothing for
		 * this load.
		 */
		protected Boolean load(Void... params) {

			boolean getFlag = false;
			try {
				getFlag = loadHistory();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return getFlag;
		}

		/**
		 * Runs on the UI thread; with false, any earlier chart stays in place.
		 */
		protected void showChart(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				String[] gasName = new String[4];
				gasName[0] = "92無鉛";
				gasName[1] = "95無鉛";
				gasName[2] = "98無鉛";
				gasName[3] = "超級柴油";

				// Weeks are numbered 1 to 10 on x. The same array serves all four series, so index
				// k of each price array plots at week k+1.
				double[] x1 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
				priceSeries.clear();
				priceSeries.add(x1);
				priceSeries.add(x1);
				priceSeries.add(x1);
				priceSeries.add(x1);

				// ----- Build Chart ----- //
				XYMultipleSeriesDataset dataSet = buildSeries(gasName,	priceSeries, historyValues);
				// Colours and point styles are matched to series by position, so both arrays need
				// one entry per fuel name.
				int[] colors = new int[] { Color.CYAN, Color.YELLOW, Color.GREEN, Color.RED };
				PointStyle[] styles = new PointStyle[] {
						PointStyle.DIAMOND, PointStyle.DIAMOND,
						PointStyle.DIAMOND, PointStyle.DIAMOND };

				XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
				// The x axis spans 0 to 11 to leave room around weeks 1 to 10. The y axis pads the
				// price range by one on each side, e.g. prices from 27.5 to 31.2 give an axis from
				// 26.5 to 32.2.
				applyChartStyle(renderer, "近十個禮拜油價", "X", "Y", 0,	11, minPrice - 1, maxPrice + 1, Color.WHITE, Color.WHITE);
				// the new chart takes the place of the last load's
				chartLayout.removeView(chartView);
				chartView = ChartFactory.getLineChartView(chartRootView.getContext(), dataSet, renderer);
				chartView.setBackground(ContextCompat.getDrawable(getContext(),	R.color.black));
				chartLayout.addView(chartView);
			}
		}

		/**
		 * Runs off the UI thread, where the network read and JSON parsing happen.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			return load(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			showChart(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	/**
	 * Pairs xValues.get(i) with yValues.get(i) point by point for each name. The x array's length
	 * sets the point count, so each y array must be at least as long. If either list is empty,
	 * each series is still added, but with no points.
	 */
	private XYMultipleSeriesDataset buildSeries(String[] gasName, List<double[]> xValues, List<double[]> yValues) {

		XYMultipleSeriesDataset series = new XYMultipleSeriesDataset();

		for (int i = 0; i < gasName.length; i++) {
			XYSeries xySeries = new XYSeries(gasName[i]);
			
			double[] xx = null;
			double[] yy = null;
			
			if (!xValues.isEmpty() && !yValues.isEmpty()) {
				xx = xValues.get(i);
				yy = yValues.get(i);
			}
			
			int length = 0;
			if (xx != null) {
				length = xx.length;
			}
			
			for (int k = 0; k < length; k++) {
				xySeries.add(xx[k], yy[k]);
			}
			series.addSeries(xySeries);
		}
		return series;
	}

	/**
	 * Builds one renderer per colour, in the same order as the dataset's series; styles must be at
	 * least as long as colors. Each renderer draws filled points with their values printed beside
	 * them.
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setDisplayChartValues(true);
			r.setDisplayChartValuesDistance(1);
			r.setChartValuesTextSize(19.0F);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);

			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Fixes both axis ranges, so the chart does not fit itself to the data, and turns on a grid
	 * with 11 x labels and 12 y labels.
	 */
	private void applyChartStyle(XYMultipleSeriesRenderer chart, String title, String xTitle, String yTitle, double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		chart.setChartTitle(title);
		chart.setXTitle(xTitle);
		chart.setYTitle(yTitle);
		chart.setXAxisMin(xMin);
		chart.setXAxisMax(xMax);
		chart.setYAxisMin(yMin);
		chart.setYAxisMax(yMax);
		chart.setAxesColor(axesColor);
		chart.setLabelsColor(labelsColor);
		chart.setShowGrid(true);
		chart.setXLabels(11);
		chart.setYLabels(12);
		chart.setChartTitleTextSize(19.0F);
	}

	/**
	 * True when an active network is connected or still connecting. This only chooses between
	 * server and cache, and a download can still fail afterwards.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) chartRootView
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// chartRootView and chartLayout are set before the task starts, since loadHistory and
		// showChart read them.
		chartRootView = inflater.inflate(R.layout.chart, container, false);
		chartLayout = (LinearLayout) chartRootView.findViewById(R.id.LinearLayoutChart);

		historyTask = new HistoryLoadTask();
		historyTask.execute();

		return chartRootView;
	}

	@Override
	public void onResume() {

		super.onResume();
		// only this load's chart is shown, not the one that onCreateView started
		historyTask.cancel(false);
		historyTask = new HistoryLoadTask();
		historyTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// a load that ends after the screen is left shows nothing; onResume loads again
		historyTask.cancel(false);
	}

}
