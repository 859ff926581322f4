/*
 * Registers the device with the server again whenever Firebase issues a new instance token.
 * onTokenRefresh reads the token and passes it, with the device's ANDROID_ID, to
 * RegisterTokenTask. That task builds a form body on the calling thread in onPreExecute, posts it
 * in doInBackground, and writes isTokenSave as true or false in onPostExecute. A false flag makes
 * Gas_priceActivity retry the registration in its next onCreate when online.
 */
package com.demo.android.gas_price;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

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

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * The last token read by onTokenRefresh; it is only passed on, never read again.
     */
    private String token=null;

    /**
     * ANDROID_ID is read here, on the service side, because the static task has no access to the
     * service beyond the Context it receives.
     */
    private void registerToken(String token) {
        String androidId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RegisterTokenTask(this, androidId, token).execute();
    }


    @Override
    public void onTokenRefresh() {
        token= FirebaseInstanceId.getInstance().getToken();
        registerToken(token);

    }

    /**
     * A static nested class, so it holds no implicit reference to the service; the service comes
     * in as context and is used only for Pref in onPostExecute.
     */
    private static class RegisterTokenTask extends AsyncTask<Void, Void, Boolean> {
        URL registerUrl=null;
        StringBuilder postBody=null;

        HttpURLConnection connection = null;
        private JSONObject params=null;

        private Context context;
        private String androidId;
        private String token;

        public RegisterTokenTask(Context context, String androidId, String token) {
            this.context=context;
            this.androidId=androidId;
            this.token=token;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays false unless the server answers 200 and the first response line is exactly
            // success.
            Boolean result=false;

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

                if (connection.getResponseCode()==200) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String returnString=in.readLine();
                    if ("success".equals(returnString)) {
                        result=true;
                    }
                }


            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Disconnects on every path, whether the post succeeded or threw an IOException.
                connection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The URL and body are ready before doInBackground starts, because AsyncTask
                // always runs onPreExecute first.
                registerUrl=new URL("https://server.example/app/register.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            params=new JSONObject();
            try {
                params.put("device_id", androidId);
                // A null token removes gcm_regid from params, so the posted body would then hold
                // only device_id.
                params.put("gcm_regid", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Same form encoding as in Gas_priceActivity.TokenRegisterTask: URL-encoded pairs
            // joined by &.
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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // result is never null here, since doInBackground always returns a boxed value;
            // writing false on failure is what makes the activity's startup check send the
            // registration again.
            if (result) {
                Pref.putString(context, "isTokenSave", "true");
            }
            else {
                Pref.putString(context, "isTokenSave", "false");
            }

        }
    }
}
