/*
 * Posts a reservation JSON with a bearer token to the web service and returns the raw response
 * body, or null on failure. doInBackground takes the token and JSON from its arguments and calls
 * getReservation. The nested classes model the two reply shapes and the passenger details inside a
 * successful one.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import mobile.safaryab.charterflight.SplashScreen;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WSReservation extends AsyncTask<String, Void, String> {
    /**
     * The base address is read once, when this class is initialized, so later changes to
     * SplashScreen.webserviceURL do not affect this URL.
     */
    public final static String MY_URL = SplashScreen.webserviceURL + "/APi/WebService/Reservation";

    /**
     * Sends json as the UTF-8 request body with token in the Authorization header. A null token
     * still yields the text "Bearer null", and a non-success status still returns its body.
     */
    public String getReservation(String token, String json) {

        HttpParams p = new BasicHttpParams();
        p.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(p);

        // Declare the HttpPost class with Url
        HttpPost post = new HttpPost(MY_URL);

        // Set Headers
        post.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
        post.setHeader("ProtocolVersion", "HttpVersion.Version10");
        post.setHeader("KeepAlive", "false");
        post.setHeader("Timeout", "60000");
        post.setHeader("SendChunked", "false");
        post.setHeader("Method", "Post");
        post.setHeader("Content-Encoding", "utf-8");
        post.setHeader("Content-type", "text/json; charset=utf-8");
        post.setHeader("Authorization", "Bearer " + token);


        String result = null;

        // A null json throws here and is caught below, so the method returns null without sending
        // anything.
        try {
            // Set the Json object to the HttpEntity
            post.setEntity(new ByteArrayEntity(json.getBytes("UTF-8")));
            HttpResponse response = client.execute(post);

            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected String doInBackground(String... str) {
        try {

            String result = getReservation(str[0], str[1]);
            return result;

        } catch (Exception e) {
            try {
                Log.e("Error", "getReservation ==>>" + e.toString());

            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return null;
        }

    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Same keys as ReservationFlightsTrue but Data is plain text, so the caller must pick the
     * class that matches the reply before parsing.
     */
    public class ReservationFlightsFalse {
        @SerializedName("Result")
        public String rsrv_result;
        @SerializedName("Msg")
        public String rsrv_msg;
        @SerializedName("Data")
        public String data;
    }

    public class ReservationFlightsTrue {
        @SerializedName("Result")
        public String rsrv_result;
        @SerializedName("Msg")
        public String rsrv_msg;
        @SerializedName("Data")
        public DataInfoTrue data;
    }

    /**
     * Fields without SerializedName bind by exact name; passenger_info holds one entry per
     * passenger returned.
     */
    public class DataInfoTrue {
        public String id_faktor;
        public String id_request;
        public String totalprice_request;
        public String msg;
        @SerializedName("passenger_info")
        public PassengerInfo[] passenger_info;
    }

    public class PassengerInfo {
        public String fname;
        public String lname;
        public String type;
        public String fare;
    }

}
