/*
 * Runs the same flight search as WSAvailable, against the Available15Days endpoint, and logs the
 * query first. The task takes the token, origin, destination and date, in that order, and returns
 * the reply body as text, or null on failure. FlightDetails here adds ROW_NUM2 and lacks the child
 * and infant prices, link, IATA code and display fields. Only one reply shape is declared, with
 * Data as an array.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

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
import org.json.JSONException;
import org.json.JSONObject;

public class WSAvailable15  extends AsyncTask<String, Void, String> {
    /**
     * Fixed when the class loads, like the other service URLs.
     */
    public static final String MY_URL = SplashScreen.webserviceURL + "/APi/WebService/Available15Days";
    public static final String KEY_From = "from";
    public static final String KEY_To = "to";
    public static final String KEY_DateFlight = "date_flight";
    public static final String KEY_TimeFlight = "time_flight";
    public static final String KEY_NumberFlight = "number_flight";
    public static final String KEY_AgencyOnlineID = "ajency_online_ID";
    public static final String KEY_CabinClass = "cabinclass";
    public static final String KEY_AirLine = "airline";
    public static final String KEY_PriceFinal = "price_final";
    public static final String KEY_Type = "type";
    public static final String KEY_Carrier = "carrier";
    public static final String KEY_Capacity = "capacity";
    /**
     * ROW_NUM2 is the only key not shared with WSAvailable.
     */
    public static final String KEY_ROW_NUM2 = "ROW_NUM2";


    public String getAvailable(String accessToken, String from_flight, String to_flight, String date_flight) {
        // Writes origin, destination and date to the log under tag "info1" on every call.
        Log.i("info1", from_flight + " " + to_flight + " " + date_flight);

        HttpParams httpParameters = new BasicHttpParams();

        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpPost request = new HttpPost(MY_URL);
        HttpResponse response = null;

        request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
        request.setHeader("ProtocolVersion", "HttpVersion.Version10");
        request.setHeader("KeepAlive", "false");
        request.setHeader("Timeout", "60000");
        request.setHeader("SendChunked", "false");
        request.setHeader("Method", "Post");
        request.setHeader("Content-Encoding", "utf-8");
        request.setHeader("Content-type", "text/json; charset=utf-8");
        request.setHeader("Authorization", "Bearer " + accessToken);

        ByteArrayEntity entity;
        // Stays empty if the JSON build below fails, and an empty body is then sent.
        String jsonString = "";
        try {

            JSONObject jsonObject = new JSONObject();
            // Same body keys as WSAvailable: from_flight, to_flight, date_flight.
            jsonObject.put("from_flight", from_flight);
            jsonObject.put("to_flight", to_flight);
            jsonObject.put("date_flight", date_flight);
            jsonString = jsonObject.toString();
        } catch (JSONException ex1) {
            ex1.printStackTrace();
        }

        try {
            entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            request.setEntity(entity);
            response = client.execute(request);

            // The body is returned for any status code; only exceptions give null.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Parameter order is the token first, then origin, destination and date.
            return getAvailable(params[0], params[1],
                    params[2], params[3]);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * Every value is text; ROW_NUM2 is read as the service sends it.
     */
    public class FlightDetails implements Serializable{
        public String ROW_NUM2;
        public String from;
        public String to;
        public String date_flight;
        public String time_flight;
        public String number_flight;
        public String ajency_online_ID;
        public String cabinclass;
        public String airline;
        public String price_final;
        public String type;
        public String carrier;
        public String capacity;
    }

    /**
     * Success shape; there is no variant with a string Data here.
     */
    public class AccessFlights {
        @SerializedName("Result")
        public String avl_result;

        @SerializedName("Data")
        public FlightDetails[] data;
    }
}
