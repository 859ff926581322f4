/*
 * Shows current and previous fuel prices in a pull-to-refresh screen, keeping the last fetched
 * values in preferences through Pref so they survive restarts. Each refresh, at view creation and
 * on each swipe, runs a new PriceLoadTask. Its onPreExecute paints the cached values,
 * doInBackground downloads a JSON array and writes its fields under PREF_KEYS, and onPostExecute
 * repaints from the same keys, works out the effective date and weekly prediction window, and
 * passes the stored ad number to the host. The task and applyTextSize share the view fields bound
 * in initViews, so onCreateView binds them before the first refresh.
 */
package com.demo.android.gas_price;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class PricesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys are used by position. Indices 0–5 hold the latest prices and date, 6–11 the previous
     * ones, 19 the prediction and 20 the ad number. Indices 3, 9 and 12–18 are neither read nor
     * written here.
     */
    private static String[] PREF_KEYS = {"CUR92","CUR95","CUR98","CURalcho","CURsuper","CURday",
            "PRE92","PRE95","PRE98","PREalcho","PREsuper","PREday",
            "DIFF92", "DIFF95", "DIFF98", "DIFFalcho", "DIFFsuper", "DIFday", "VERSION", "prediction", "adChoose"};

    /**
     * Set in onCreateView. Every view lookup and every Pref context below goes through it, so no
     * method here can run before the view is created.
     */
    private View rootView;
    private TextView effectiveDateText;
    private TextView messageText1;
    private TextView change92Text;
    private TextView changeSuperText;
    private TextView price92Text;
    private TextView price95Text;
    private TextView price98Text;
    private TextView priceSuperText;
    private TextView labelGas92;
    private TextView labelGas95;
    private TextView labelGas98;
    private TextView labelGasSuper;
    private ImageView arrow92Image;
    private ImageView arrowSuperImage;
    private TextView textViewGas;
    private TextView textViewDiesel;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Host activity cast in onAttach. onPostExecute calls it with the stored ad number.
     */
    private AdChooseListener adListener;
    private TextView textView2;
    private TextView textView1;
    private TextView textView3;

    /**
     * Binds every view field from rootView and gives the price and change views the typeface
     * loaded from assets. Both PriceLoadTask and applyTextSize dereference these fields, so this
     * must run before either.
     */
    private void initViews() {

        effectiveDateText = (TextView) rootView.findViewById(R.id.message2);
        labelGas92 = (TextView) rootView.findViewById(R.id.label1);
        labelGas95 = (TextView) rootView.findViewById(R.id.label2);
        labelGas98 = (TextView) rootView.findViewById(R.id.label3);
        labelGasSuper = (TextView) rootView.findViewById(R.id.label4);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView3 = (TextView) rootView.findViewById(R.id.textView3);
        price92Text = (TextView) rootView.findViewById(R.id.textView7);
        price95Text = (TextView) rootView.findViewById(R.id.textView8);
        price98Text = (TextView) rootView.findViewById(R.id.textView9);
        priceSuperText = (TextView) rootView.findViewById(R.id.textView10);
        // Loaded once and shared by the six numeric views: four prices and two changes.
        Typeface myTypeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "digital-7.ttf");
        price92Text.setTypeface(myTypeface);
        price95Text.setTypeface(myTypeface);
        price98Text.setTypeface(myTypeface);
        priceSuperText.setTypeface(myTypeface);
        change92Text = (TextView) rootView.findViewById(R.id.gaschange);
        changeSuperText = (TextView) rootView.findViewById(R.id.superchange);
        change92Text.setTypeface(myTypeface);
        changeSuperText.setTypeface(myTypeface);
        messageText1 = (TextView) rootView.findViewById(R.id.message1);
        arrow92Image = (ImageView) rootView.findViewById(R.id.imageView2);
        arrowSuperImage = (ImageView)rootView.findViewById(R.id.imageView1);
        textViewGas = (TextView) rootView.findViewById(R.id.textViewGas);
        textViewDiesel = (TextView) rootView.findViewById(R.id.textViewDiesel);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Registering the fragment makes a pull gesture call onRefresh, which starts a new
        // PriceLoadTask.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.price_color), ContextCompat.getColor(getContext(), R.color.red), ContextCompat.getColor(getContext(), R.color.predictioin_up_color), ContextCompat.getColor(getContext(), R.color.predictioin_down_color));


    }

    /**
     * Runs on the background thread. It reads the whole response into one string and parses it as
     * a JSON array. Element 0 supplies the current prices and date, element 1 the previous ones,
     * element 2 the "predict" value and element 3 the integer "adChoose". Failures are only
     * printed, so the preferences keep their earlier values. Each field is stored before the next
     * is read, so a JSON error partway through leaves the keys already written updated and the
     * rest unchanged.
     */
    private void fetchPrices(){
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String message = null;
        try {
            url = new URL("http://prices.example/fuel/show_2016.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // Asks for a fresh response rather than a cached copy, since the prices change weekly.
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // Connecting and each read are bounded, to 3 s.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            inputStream = urlConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bf = new BufferedReader(reader);
            StringBuilder buf = new StringBuilder();
            String str;
            // readLine drops line terminators, so the buffer holds the body with its line breaks
            // removed before it is parsed.
            while ((str = bf.readLine()) != null) {
                buf.append(str);
            }
            message = buf.toString();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether the read succeeded or
            // threw.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // After a timeout or other IO error, message stays null and parsing is skipped entirely.
        if( message != null && message != ""){


            try {
                JSONArray jsonArray = new JSONArray(message);
                Pref.putString(rootView.getContext(), PREF_KEYS[0], jsonArray.getJSONObject(0).getString("gas92"));
                Pref.putString(rootView.getContext(), PREF_KEYS[1], jsonArray.getJSONObject(0).getString("gas95"));
                Pref.putString(rootView.getContext(), PREF_KEYS[2], jsonArray.getJSONObject(0).getString("gas98"));
                Pref.putString(rootView.getContext(), PREF_KEYS[4], jsonArray.getJSONObject(0).getString("gassuper"));
                Pref.putString(rootView.getContext(), PREF_KEYS[5], jsonArray.getJSONObject(0).getString("date"));
                Pref.putString(rootView.getContext(), PREF_KEYS[6], jsonArray.getJSONObject(1).getString("gas92"));
                Pref.putString(rootView.getContext(), PREF_KEYS[7], jsonArray.getJSONObject(1).getString("gas95"));
                Pref.putString(rootView.getContext(), PREF_KEYS[8], jsonArray.getJSONObject(1).getString("gas98"));
                Pref.putString(rootView.getContext(), PREF_KEYS[10],jsonArray.getJSONObject(1).getString("gassuper"));
                Pref.putString(rootView.getContext(), PREF_KEYS[11], jsonArray.getJSONObject(1).getString("date"));
                Pref.putString(rootView.getContext(), PREF_KEYS[19], jsonArray.getJSONObject(2).getString("predict"));
                // Pref stores strings, so the integer is kept as its decimal text (2 becomes "2").
                // onPostExecute turns it back into an int with Integer.parseInt.
                Pref.putString(rootView.getContext(), PREF_KEYS[20], jsonArray.getJSONObject(3).getInt("adChoose") + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
    /**
     * Returns true only when there is an active network that reports connected. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager service = (ConnectivityManager)rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = service.getActiveNetworkInfo();
        return networkInfo!=null && networkInfo.isConnected();
    }

    /**
     * A new instance is created for each refresh because an AsyncTask can execute only once.
     * onPreExecute and onPostExecute run on the UI thread around the background fetch.
     */
    private class PriceLoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(30);
            // When offline, nothing is fetched and onPostExecute simply repaints from the cached
            // keys.
            if(isNetworkAvailable()){
                fetchPrices();
                try {
                    // After a fetch, the refresh indicator stays visible about three more seconds
                    // before onPostExecute clears it.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the task ran. In that case no view is
            // touched and the refresh indicator is not stopped.
            if (getActivity() != null) {


                // The repaint runs only when a current 92 price is stored.
                if (Pref.getString(rootView.getContext(), PREF_KEYS[0]) != "") {
                    Calendar calendar = Calendar.getInstance();
                    Calendar today = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    price92Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[0]));
                    price95Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[1]));
                    price98Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[2]));
                    priceSuperText.setText(Pref.getString(rootView.getContext(), PREF_KEYS[4]));

                    SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E");
                    // Before 12:10 on Sunday (hour under 12, or 12 with minute up to 10), the
                    // label says prices hold until today. Otherwise the date is moved forward
                    // SATURDAY - day + 1 days, which lands on the coming Sunday. For example,
                    // Wednesday (4) gives 7 - 4 + 1 = 3 days later, and Sunday afternoon (1) gives
                    // 7 days.
                    if(day == Calendar.SUNDAY && (hour ==12 && minute <= 10 || hour < 12)) {
                        today.add(Calendar.DAY_OF_WEEK, 7);
                        effectiveDateText.setText("價格實施至今天 23:59");
                    }else{
                        today.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - day + 1);
                        effectiveDateText.setText("價格實施至" + format.format(today.getTime()) + " 23:59");
                    }

                    DecimalFormat formatter = new DecimalFormat("0.00");
                    // Shows the size of the change without its sign, rounded to two decimals. For
                    // example, a current 28.9 and a previous 29.3 give "0.40". The direction is
                    // shown by the arrow instead.
                    change92Text.setText(formatter.format(Math.abs(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[0])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[6])))));
                    changeSuperText.setText(formatter.format(Math.abs(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[4])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[10])))));
                    //show prediction (from Friday 12:10 until Sunday 12:10)
                    String predictionStr = Pref.getString(rootView.getContext(), PREF_KEYS[19]);
                    if(!predictionStr.equals("")) {
                        float prediction = Float.parseFloat(predictionStr);
                        // The window runs from Friday after 12:10, through Saturday, to Sunday up
                        // to 12:10. Friday 12:10 is outside it and Friday 12:11 is inside. Inside
                        // the window, a positive prediction shows in the up color, a negative one
                        // shows its absolute value in the down color, and zero gets a fixed text.
                        // Outside it, the prediction is hidden, and on Sunday after 12:10
                        // textView1 also changes.
                        if ((day == Calendar.FRIDAY && (hour == 12 && minute > 10 || hour > 12)) || day == Calendar.SATURDAY || (day == Calendar.SUNDAY && (hour < 12 || hour == 12 && minute <= 10))) {
                            if (prediction > 0) {
                                messageText1.setTextColor(ContextCompat.getColor(getContext(), R.color.predictioin_up_color));
                                messageText1.setText("漲" + prediction + "元");
                            } else if (prediction < 0) {
                                messageText1.setTextColor(ContextCompat.getColor(getContext(), R.color.predictioin_down_color));
                                messageText1.setText("降" + Math.abs(prediction) + "元");
                            } else {
                                messageText1.setText("不調整");
                            }

                            // Visibility is set back to VISIBLE here because the out-of-window
                            // branch sets it GONE, and onPreExecute never restores it.
                            textView2.setText("下週預計");
                            //set visibility
                            messageText1.setVisibility(View.VISIBLE);
                        } else {
                            textView2.setText("中油已公告");
                            if(day == Calendar.SUNDAY &&  (hour > 12 || hour == 12 && minute > 10))
                               textView1.setText("明天開始");
                            messageText1.setVisibility(View.GONE);
                        }

                    }
                    //set arrow
                    if(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[0])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[6])) > 0){
                        // Reached only when the current 92 price is strictly above the previous
                        // one. An equal price falls through to the down arrow.
                        arrow92Image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.up));
                    }else{
                        arrow92Image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.down));
                    }

                    if (Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[4])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[10])) > 0) {
                        arrowSuperImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.up));
                    } else {
                        arrowSuperImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.down));
                    }


                }

                // The indicator stops here whether or not any price was stored, so a first run
                // without data still ends the refresh.
                swipeRefresh.setRefreshing(false);
                String adIdStr = Pref.getString(rootView.getContext(), PREF_KEYS[20]);
                // The host receives the last stored ad number on every completed refresh,
                // including one where the fetch failed.
                if(adIdStr!= null && adIdStr != ""){
                    int adId = Integer.parseInt(adIdStr);
                    adListener.chooseAd(adId);
                }


            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            swipeRefresh.setRefreshing(true);
            //check the app is not just installed (no storage data)
            if (Pref.getString(rootView.getContext(), PREF_KEYS[0]) != "") {
                price92Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[0]));
                price95Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[1]));
                price98Text.setText(Pref.getString(rootView.getContext(), PREF_KEYS[2]));
                priceSuperText.setText(Pref.getString(rootView.getContext(), PREF_KEYS[4]));
                effectiveDateText.setText("實施日期:" + Pref.getString(rootView.getContext(), PREF_KEYS[5]));
                // show prediction
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String predictionStr = Pref.getString(rootView.getContext(), PREF_KEYS[19]);
                if(!predictionStr.equals("")) {
                    float prediction = Float.parseFloat(predictionStr);
                    // Same window test as in onPostExecute: Friday after 12:10 through Sunday
                    // 12:10.
                    if ((day == Calendar.FRIDAY && (hour == 12 && minute > 10 || hour > 12)) || day == Calendar.SATURDAY || (day == Calendar.SUNDAY && (hour < 12 || hour == 12 && minute <= 10))) {
                        if (prediction > 0) {
                            messageText1.setTextColor(ContextCompat.getColor(getContext(), R.color.predictioin_up_color));
                            messageText1.setText("漲" + prediction + "元");
                        } else if (prediction < 0) {
                            messageText1.setTextColor(ContextCompat.getColor(getContext(), R.color.predictioin_down_color));
                            messageText1.setText("降" + Math.abs(prediction) + "元");
                        } else {
                            messageText1.setText("不調整");
                        }
                    } else {

                        textView2.setText("中油已公告");
                        if(day == Calendar.SUNDAY &&  (hour > 12 || hour == 12 && minute > 10))
                            textView1.setText("明天開始");
                        messageText1.setVisibility(View.GONE);

                    }
                }
                //show difference
                DecimalFormat formatter = new DecimalFormat("0.00");
                // Same absolute two-decimal difference as in onPostExecute, using cached current
                // and previous values.
                change92Text.setText(formatter.format(Math.abs(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[0])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[6])))));
                changeSuperText.setText(formatter.format(Math.abs(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[4])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[10])))));

                //set arrow
                if(Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[0])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[6])) > 0){
                    arrow92Image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.up));
                }else{
                    arrow92Image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.down));
                }

                if (Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[4])) - Double.parseDouble(Pref.getString(rootView.getContext(), PREF_KEYS[10])) > 0) {
                    arrowSuperImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.up));
                } else {
                    arrowSuperImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.down));
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, leaving the container to place the returned view.
        rootView = inflater.inflate(R.layout.prices_screen, container, false);
        initViews();
        // The first load starts right away. initViews has already bound the fields the task uses.
        onRefresh();
        return rootView;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try{
            adListener = (AdChooseListener) context;
            Log.v("aa", "try attach");
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AdChooseListener");
        }
    }

    /**
     * Callback to the host. It receives the integer stored at PREF_KEYS[20] after each refresh.
     */
    public interface AdChooseListener{
        void chooseAd(int plan);
    }
    //applies new size (based on default value 22)
    public void applyTextSize(int newTextSize){
        // A negative argument means the size is read from the stored TEXT_SIZE entry. A
        // non-negative one is used directly but is not saved. Labels get the size minus 7 sp and
        // prices the size plus 23 sp.
        String newTextSizeString;
        if(newTextSize < 0) //if input no value for param newTextSize, then get text size from pref
            newTextSizeString = Pref.getString(rootView.getContext(), "TEXT_SIZE");
        else                //if input parameter newTextSize value is valid, then use new text size
            newTextSizeString = newTextSize + "";
        //if there is no text size entry saved in pref, apply default 22
        if(newTextSizeString == "") {
            newTextSizeString = "22";
            // Saves the default so later calls read 22 directly.
            Pref.putString(rootView.getContext(), "TEXT_SIZE", "22");
        }
        float newTextSizeFloat = Float.parseFloat(newTextSizeString);//get float text size
        //apply text size for labels
        float labelsRelativeTextSize = newTextSizeFloat + 15 - 22;
        labelGas92.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        labelGas95.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        labelGas98.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        labelGasSuper.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        effectiveDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        textViewGas.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        textViewDiesel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsRelativeTextSize);
        //apply text size for prices
        float pricesRelativeTextSize = newTextSizeFloat + 45 - 22;
        // For example, 22 gives 45 sp prices and 30 gives 53 sp. The change amounts and prediction
        // text use the same size.
        price92Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        price95Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        price98Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        priceSuperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        change92Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        changeSuperText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);
        messageText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, pricesRelativeTextSize);

    }
    @Override
    public void onRefresh() {
        // Each call starts a fresh task. It is called from onCreateView and from each swipe, so
        // overlapping refreshes are possible.
        new PriceLoadTask().execute();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Passing -1 makes applyTextSize use the stored size, so a changed setting is reapplied
        // whenever the screen returns. The views are already bound because onCreateView runs
        // before onResume.
        applyTextSize(-1);
    }
}
