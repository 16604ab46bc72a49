/*
 * Runs at startup to choose the next screen from a server version check. It starts CometService,
 * then queries WSCheckVersion if a network is up. The reply sets the shared bank flag and the
 * service base URL, then routes to the update screen or MainActivity. Every failure path, whether
 * no network, an empty or rejected reply, or a parse error, still lands on MainActivity with a
 * toast.
 */
package mobile.safaryab.charterflight;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import mobile.safaryab.charterflight.broadcast_receivers.CometService;
import mobile.safaryab.charterflight.util.SharedValues;
import mobile.safaryab.charterflight.ws_job.WSCheckVersion;
import mobile.safaryab.charterflight.ws_job.WSCheckVersion.CheckVersionInfo;

public class SplashScreen extends Activity {

    /**
     * Base URL of the web service. Being static, the value set by the version check lasts for the
     * rest of the process. It is reset to this default before each reply is parsed and replaced by
     * the server's WSURL on success.
     */
    public static String webserviceURL = "https://api.flightbooking.example/";

    private String versionName;
    /**
     * Set when the local version appears in the conflict list. It stops the code after the loop
     * from also opening MainActivity.
     */
    private boolean update = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(mobile.safaryab.charterflight.R.layout.activity_splash_screen);

        // Local version compared with the server's reported version and its conflict list.
        versionName = "1.2";

        startService(new Intent(this, CometService.class));
        checkVersion();

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replaces the stored intent, so later getIntent() calls see the newest intent instead of
        // the one that created the activity.
        setIntent(intent);
    }

    public void checkVersion() {

        try {
            if (isNetworkAvailable()) {
                // The response text arrives in onPostExecute. Every branch there ends by leaving
                // for MainActivity or the update screen.
                new WSCheckVersion() {
                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(String result) {

                        if (result != null && !result.equalsIgnoreCase("")) {

                            try {
                                SharedValues sv = SharedValues.getInstance();
                                // Defaults are restored first, so a rejected or broken reply
                                // leaves bank off and the default URL in place.
                                sv.setHaveBank(false);

                                webserviceURL = "https://api.flightbooking.example/";

                                // A plain text check: a reply containing "Result":"false" is
                                // treated as unusable without being parsed.
                                if (!result.contains("\"Result\":\"false\"")) {

                                    Gson gson = new Gson();
                                    CheckVersionInfo versionInfo = gson.fromJson(result, CheckVersionInfo.class);

                                    if (versionInfo != null && versionInfo.Data != null && versionInfo.Result.toLowerCase().equalsIgnoreCase("true")) {

                                        // If bank, version or conflicted_versions is null, the
                                        // call on it throws. The catch below then sends the user
                                        // on without the check, possibly after WSURL was already
                                        // stored.
                                        sv.setHaveBank(versionInfo.Data.bank.equalsIgnoreCase("true"));
                                        webserviceURL = versionInfo.Data.WSURL;

                                        // Every "v" is removed, so a server value of "v1.2"
                                        // matches the local "1.2". A match means the build is
                                        // current.
                                        if (versionName.equalsIgnoreCase(versionInfo.Data.version.trim().replace("v", ""))) {

                                            gotoMainActivity();

                                        } else {

                                            // "all", in any case and with spaces trimmed, sends
                                            // every non-current version to the update screen.
                                            if (versionInfo.Data.conflicted_versions.trim().toLowerCase().equalsIgnoreCase("all")) {

                                                gotoUpdate(versionInfo.Data.update_notes, versionInfo.Data.link);

                                            } else {

                                                // For example, "1.0, 1.2" splits into "1.0" and "
                                                // 1.2". After trimming, the second matches the local
                                                // "1.2", so the update screen opens.
                                                String[] conflictedVersions = versionInfo.Data.conflicted_versions.split(",");
                                                for (int i = 0; i < conflictedVersions.length; i++) {

                                                    if (versionName.equalsIgnoreCase(conflictedVersions[i].trim())) {

                                                        update = true;
                                                        gotoUpdate(versionInfo.Data.update_notes, versionInfo.Data.link);
                                                        break;
                                                    }
                                                }

                                                if (!update) { gotoMainActivity(); }
                                            }
                                        }

                                    } else {

                                        Log.i("checkVersion", "checkVersion = >> onPostExecute = >> accessToken is null or false");
                                        goOnWithoutCheck();
                                    }

                                } else {
                                    goOnWithoutCheck();
                                }

                            } catch (Exception ex) {

                                // Any parse or field failure ends in the same fallback as an empty
                                // reply.
                                ex.printStackTrace();
                                Log.e("ERROR", "checkVersion = >> onPostExecute = >> " + ex.toString());
                                goOnWithoutCheck();
                            }

                        } else {

                            Log.i("checkVersion", "checkVersion = >> onPostExecute = >> result is empty");
                            goOnWithoutCheck();
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                myToast(getString(mobile.safaryab.charterflight.R.string.net_not_avail));
                gotoMainActivity();
            }

        } catch (Exception ex) {

            // Exceptions thrown while starting the check are only logged, and no navigation
            // follows.
            ex.printStackTrace();

            Log.e("Error", "checkVersion = >> onPostExecute = >> " + ex.toString());
        }
    }

    // The version could not be checked: say so and go on with the default service
    private void goOnWithoutCheck() {
        myToast(getString(mobile.safaryab.charterflight.R.string.service_not_responde));
        gotoMainActivity();
    }

    private void gotoMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Removing the splash screen means Back does not return to it.
        finish();
    }

    //Show Toast Message
    public void myToast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void gotoUpdate(String desc, String uri) {

        Intent intent = new Intent(this, UpdateNewVersionActivity.class);
        // Index 0 holds the HTML notes and index 1 the download link, the order
        // UpdateNewVersionActivity reads them in.
        intent.putExtra("params", new String[]{desc, uri});
        startActivity(intent);
        finish();
    }

    //Checks for internet availability
    public boolean isNetworkAvailable() {

        boolean netState = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as unavailable. An exception
            // also yields false.
            if (ni != null && ni.isConnected()) {
                netState = true;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }

        return netState;
    }
}
