/*
 * Runs a navigation drawer whose five entries swap four lazily built fragments in and out of one
 * content frame; the fifth entry opens a map search instead. onCreate wires up the drawer, the ad
 * container and analytics, and shows the price fragment first. Later drawer taps go through
 * selectItem, which also decides the single interstitial. Ad setup waits for PricesFragment to
 * call chooseAd, and the text-size dialog previews sizes live on that same fragment. On startup,
 * if the stored isTokenSave flag is the string false and a network is up, TokenRegisterTask posts
 * the device id and messaging token to the server and sets the flag on success.
 */
package com.demo.android.gas_price;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Gas_priceActivity extends AppCompatActivity implements PricesFragment.AdChooseListener{
    /**
     * Drawer labels indexed by drawer position; selectItem uses the same index for the title, so
     * positions must stay within 0 to 4.
     */
    private String[] menuTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Counts back presses for the whole life of the activity and is never reset, so the exit hint
     * appears only once.
     */
    private int backPressCount = 0;

    private ActionBarDrawerToggle drawerToggle;

    private CharSequence drawerTitle;
    private CharSequence currentTitle;

    /**
     * Each is created on first selection and then kept, so switching pages hides and shows the
     * same instances rather than rebuilding them; currentPriceFragment is always a PricesFragment,
     * which the text-size code casts to.
     */
    private Fragment currentPriceFragment, historyFragment, savingsFragment;
    /**
     * The fragment currently in content_frame; selectItem hides it before showing the next one.
     */
    private Fragment currentFragment;
    private Fragment newsFragment;
    private FragmentManager fragmentManager;


    private RelativeLayout adContainer;

    private InterstitialAd interstitialAd;

    private FirebaseAnalytics analytics;

    String senderId = "YOUR_SENDER_ID";

    /**
     * Allows at most one interstitial per activity instance: once set, it is never cleared.
     */
    private boolean interstitialShown=false;
    /**
     * Stays false until the first selectItem call, which uses it up without showing an ad, so the
     * first drawer pick is never interrupted.
     */
    private boolean initialized=false;
    /**
     * Set by interstitialAdListener when its load completes; checked only when adType is 1.
     */
    private boolean interstitialLoaded=false;

    /**
     * Stays -1 until chooseAd runs; 1 means the AdMob views are skipped, and any other value
     * builds them. While it is -1, neither interstitial branch in selectItem can run.
     */
    private int adType=-1;

    CustomEventBannerListener bannerAdListener =new CustomEventBannerListener() {
        @Override
        public void onAdLoaded(View view) {
            adContainer.addView(view);
        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClicked() {

        }
    };

    CustomEventInterstitialListener interstitialAdListener=new CustomEventInterstitialListener() {
        @Override
        public void onAdLoaded() {
            interstitialLoaded=true;
        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClicked() {

        }
    };


    /**
     * Looks up this app's own package, so NameNotFoundException is wrapped as an unchecked
     * exception rather than handled.
     */
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void selectItem(final int position) {
        // Hide the current fragment, then show the one chosen by position
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment!=null)
            transaction.hide(currentFragment);

        // Example: the first tap only sets initialized; the second tap, with adType 0 and a loaded
        // interstitial, shows the ad and sets interstitialShown; every later tap skips this block.
        if (!initialized) {
            initialized=true;

        }
        else if (!interstitialShown) {
            // Type 1 only marks the ad as shown here; this branch displays nothing.
            if (adType==1 && interstitialLoaded) {
                interstitialShown=true;
            }
            else if (adType==0 && interstitialAd.isLoaded()) {
                // interstitialAd exists only after chooseAd ran with a type other than 1, and the
                // adType 0 test keeps the -1 case out of this branch.
                interstitialAd.show();
                interstitialShown=true;
            }
        }


        switch (position) {
            case 0:
                // Each case builds its fragment once and reuses it, so a hidden fragment keeps its
                // views and state.
                if (currentPriceFragment==null)
                    currentPriceFragment = new PricesFragment();
                currentFragment=currentPriceFragment;
                break;
            case 1:
                if (historyFragment==null)
                    historyFragment = new GasPriceFragment();
                currentFragment=historyFragment;
                break;
            case 2:
                if (savingsFragment==null)
                    savingsFragment = new FuelPriceFragment();
                currentFragment=savingsFragment;
                break;
            case 3:
                if (newsFragment==null)
                    newsFragment=new NewsFragment();
                currentFragment=newsFragment;
                break;
            // Position 4, or any other index, leaves currentFragment unchanged and opens another
            // app instead of a page.
            default:
                if (isGoogleMapsInstalled()) {
                    // geo:0,0 with a q= parameter asks the map app to search for the query text
                    // around the user's current location.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=加油站" ));
                    startActivity(intent);
                }
                else {
                    new AlertDialog.Builder(this)
                            .setTitle("此功能需要安裝google地圖")
                            .setMessage("跳轉至play商店下載地圖?")
                            .setPositiveButton("跳轉", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The market URI opens the Play Store listing for the same maps
                            // package that isGoogleMapsInstalled checks for.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                        }
                    })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create()
                            .show();

                }
                break;
        }

        // Logs which page was picked, using the fragment's tag; fragments added without a tag, as
        // they are here, report null as the item name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Menu");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentFragment.getTag());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Adds each fragment only once; later selections reuse the instance that is already added.
        if (!currentFragment.isAdded())
            transaction.add(R.id.content_frame, currentFragment);

        // The commit happens only in this branch, so the hide queued above is applied together
        // with the show in one step.
        if (!currentFragment.isVisible())
            transaction.show(currentFragment).commit();
        // update highlighted navMenu and title, then close navMenu

        drawerList.setItemChecked(position, true);
        // Goes through the overridden setTitle, which updates currentTitle, so onDrawerClosed
        // later restores this label.
        setTitle(menuTitles[position]);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Registers the channel with id default; creating a channel that already exists does not reset
     * its importance, so calling this on every onCreate does no harm.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String id="default";
            String name = "GasPrice Notification";
            String description = "Notify when gas price predicted or changed";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Counts a network that is still connecting as available; with no active network the lookup
     * gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * getApplicationInfo throws NameNotFoundException when the maps package is absent, and that
     * becomes false.
     */
    private boolean isGoogleMapsInstalled()
    {
        try
        {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }


    /**
     * Called by PricesFragment through AdChooseListener. It uses adContainer, so it must run after
     * onCreate. For any type other than 1 it attaches a smart banner at once and starts loading an
     * interstitial that selectItem shows later; type 1 only records the choice.
     */
    @Override
    public void chooseAd(int type) {
        adType=type;
        if (adType!=1) {
            AdView adView = new AdView(this);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        }
    }

    /**
     * Does not call super, so Back never pops the back stack entry added in onCreate. The first
     * press shows a hint toast and the second finishes; later presses do nothing because the count
     * keeps rising past 2.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        if (backPressCount == 1) {
            Toast.makeText(getApplicationContext(), "再按一次返回即可跳出", Toast.LENGTH_SHORT).show();
        } else if (backPressCount == 2) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainscreen);


        // The first page is placed with replace and committed here directly rather than through
        // selectItem, so initialized stays false until the first drawer tap.
        fragmentManager= getSupportFragmentManager();
        currentPriceFragment = new PricesFragment();
        currentFragment=currentPriceFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, currentFragment );
        transaction.addToBackStack(null);

        transaction.commit();


        // The order here fixes the positions selectItem switches on: 0 to 3 are pages and 4 is the
        // map search.
        menuTitles = new String[]{"中油油價","歷史油價","省錢精算","新聞快報","加油站查詢"};

        //set up navigation navMenu
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerList
                .setAdapter(new ArrayAdapter<String>(this, R.layout.textview_custom, R.id.customtext, menuTitles));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        //set up title for ActionBar
        drawerTitle = currentTitle = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // A toolbar built in code, given the ic_drawer icon and handed to the drawer toggle.
        Toolbar toolbar = new Toolbar(this);

        toolbar.setNavigationIcon(R.drawable.ic_drawer);

        // Switches the action bar title to drawerTitle while the drawer is open and back to
        // currentTitle when it closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.open, R.string.close) {

            /** Called when the drawer has been opened */
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                ActionBar ab = Gas_priceActivity.this.getSupportActionBar();
                if (ab != null)
                    ab.setTitle(drawerTitle);
                // bringToFront reorders the list to the top of its parent; on older platform
                // versions that reorder takes effect only after requestLayout.
                drawerList.bringToFront();
                drawerLayout.requestLayout();
            }


            /** Called when the drawer has been closed */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                ActionBar ab = Gas_priceActivity.this.getSupportActionBar();
                if (ab != null)
                    ab.setTitle(currentTitle);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);

        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        getVersionCode(getApplicationContext());


        // Must be set before PricesFragment calls chooseAd, which adds ad views into it.
        adContainer= (RelativeLayout) findViewById(R.id.adViewLayout);

        analytics=FirebaseAnalytics.getInstance(this);

        // Registration runs only when the stored flag is exactly false and a network is up; a
        // successful post stores true so later launches skip it, and a failure leaves false so the
        // next launch tries again.
        if (Pref.getString(getApplicationContext(), "isTokenSave").equals("false") && isNetworkAvailable()) {
            new TokenRegisterTask().execute();
        }

        createNotificationChannel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.settings: {
                // Text-size dialog: the bar previews sizes live through textSizeListener, so every
                // way out of the dialog must either save the new size or roll it back.
                AlertDialog.Builder seekbar=new AlertDialog.Builder(this);
                seekbar.setTitle("滑動來設定字體大小");

                LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = li.inflate(R.layout.seekbar, (ViewGroup) findViewById(R.id.rootElement));

                final SeekBar bar=(SeekBar)layout.findViewById(R.id.seekBar1);
                final String previousSize=Pref.getString(getApplicationContext(), "TEXT_SIZE");
                // TEXT_SIZE is stored as a decimal string; parseInt throws NumberFormatException
                // if it holds anything else.
                bar.setProgress(Integer.parseInt(previousSize));

                bar.setOnSeekBarChangeListener(textSizeListener);

                // Back or a touch outside the dialog restores the size saved when it opened, both
                // in prefs and on screen.
                seekbar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Pref.putString(getApplicationContext(), "TEXT_SIZE", previousSize);
                        ((PricesFragment) currentPriceFragment).applyTextSize(Integer.parseInt(previousSize));
                    }
                });

                seekbar.setPositiveButton("設定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the previewed value; the fragment already shows it because of the
                        // live listener.
                        Pref.putString(getApplicationContext(), "TEXT_SIZE", ""+bar.getProgress());
                    }
                });
                seekbar.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Pref.putString(getApplicationContext(), "TEXT_SIZE", previousSize);
                        ((PricesFragment) currentPriceFragment).applyTextSize(Integer.parseInt(previousSize));
                    }
                });
                seekbar.setNeutralButton("預設值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the default from resources but applies a literal 22 on screen;
                        // the two match only while DEFAULT_TEXTSIZE is 22.
                        Pref.putString(getApplicationContext(), "TEXT_SIZE", getResources().getString(R.string.DEFAULT_TEXTSIZE));
                        ((PricesFragment) currentPriceFragment).applyTextSize(22);
                    }
                });

                seekbar.setView(layout);
                seekbar.show();
                break;
            }
            case R.id.question: {
                // The mail chooser is offered only when online; otherwise a dialog shows the
                // needinternet string.
                if (isNetworkAvailable()) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "油價查詢");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\n---\n" + "裝置:" + Build.MODEL + "\nAndroid版本:" + android.os.Build.VERSION.RELEASE);
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "寫信給作者"));
                }
                else {

                    new AlertDialog.Builder(this)
                            .setTitle("噢歐!")
                            .setMessage(R.string.needinternet)
                            .create()
                            .show();
                }

                break;
            }
        }

        // Every item falls through to super here, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(drawerList);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the notice comes back each time the activity returns while
        // offline; the empty listener is enough because tapping a snackbar action dismisses it.
        if (!isNetworkAvailable()) {
            Snackbar.make(findViewById(R.id.rootLayout), "沒有網路連線", Snackbar.LENGTH_INDEFINITE)
                    .setAction("了解", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps currentTitle in step so onDrawerClosed can restore it after the drawer title was
        // shown.
        currentTitle = title;
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setTitle(currentTitle);
    }

    // The click listener for ListView in the navMenu
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlight the selected item, update the title, and close the drawer
            selectItem(position);
        }
    }

    /**
     * Applies each progress step to the price fragment at once, giving the live preview that the
     * dialog buttons later keep or undo.
     */
    private final SeekBar.OnSeekBarChangeListener textSizeListener
            = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (currentPriceFragment!=null)
                ((PricesFragment) currentPriceFragment).applyTextSize(progress);
        }
    };

    /**
     * Inner class, so it reaches getContentResolver, getApplicationContext and Pref through the
     * activity; onPreExecute runs on the main thread and fills the fields that doInBackground then
     * reads.
     */
    class TokenRegisterTask extends AsyncTask<Void, Void, String> {
        String androidId=null;
        String token=null;
        URL registerUrl=null;
        StringBuilder postBody=null;

        HttpURLConnection connection = null;
        private JSONObject params=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both values are read before the background step; a null token makes JSONObject.put
            // drop gcm_regid, so the body then carries only device_id.
            androidId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            token= FirebaseInstanceId.getInstance().getToken();
            Log.d("gasprice", "token retrieved");

            try {
                registerUrl=new URL("https://server.example/app/register.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            params=new JSONObject();
            try {
                params.put("device_id", androidId);
                params.put("gcm_regid", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Builds a form-encoded body by joining URL-encoded key=value pairs with &; for id abc
            // and token x:y it gives device_id=abc&gcm_regid=x%3Ay.
            postBody=new StringBuilder();
            boolean first=true;
            String key;
            Object value;
            Iterator<String> keysIterator=params.keys();
            while (keysIterator.hasNext()) {
                value=null;
                key=keysIterator.next();
                try {
                    value=params.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The first flag puts & between pairs but never before the first pair.
                if (first)
                    first=false;
                else
                    postBody.append("&");

                try {
                    postBody.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {


            try {
                // Send the POST request
                connection = (HttpURLConnection) registerUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
                out.write(postBody.toString());
                out.flush();
                out.close();

                // Only status 200 with a first line of exactly success marks the token as saved;
                // any other reply, or an IOException, leaves the flag as it was.
                if (connection.getResponseCode()==200) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String returnString=in.readLine();
                    if ("success".equals(returnString)) {
                        Pref.putString(getApplicationContext(), "isTokenSave", "true");
                    }
                }


            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Runs on every path, including after a failed write.
                connection.disconnect();
            }

            // The result is always null and no onPostExecute uses it; the outcome is kept only in
            // the isTokenSave preference.
            return null;
        }



    }
}
