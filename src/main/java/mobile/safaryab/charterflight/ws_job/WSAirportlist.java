/*
 * Fetches the airport list with a GET request that carries a bearer token, and declares the shapes
 * Gson can map the JSON reply onto. Running the task calls getAirportlist on a background thread
 * with the token as the first parameter, and gives back the reply body as text, or null on
 * failure. onPostExecute does nothing, so callers must take the text from the task's result.
 * Airportlist maps the Result, Msg and Data keys, with Data as an array of AirportDetails.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import mobile.safaryab.charterflight.SplashScreen;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WSAirportlist extends AsyncTask<String, Void, String> {

    /**
     * Built once when the class loads, so a later change to SplashScreen.webserviceURL does not
     * reach this URL.
     */
    public static final String MY_URL = SplashScreen.webserviceURL + "/APi/WebService/Airportlist";

    public String getAirportlist(String accessToken){

        HttpParams httpParameters = new BasicHttpParams();

        httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet request = new HttpGet(MY_URL);
        HttpResponse response = null;

        // ProtocolVersion, KeepAlive, Timeout and similar entries are sent only as header text;
        // they do not configure the client, which uses the HTTP/1.1 setting above.
        request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
        request.setHeader("ProtocolVersion", "HttpVersion.Version10");
        request.setHeader("KeepAlive", "false");
        request.setHeader("Timeout", "60000");
        request.setHeader("SendChunked", "false");
        request.setHeader("Method", "Get");
        request.setHeader("Content-Encoding", "utf-8");
        request.setHeader("Content-type", "text/json; charset=utf-8");
        request.setHeader("Authorization", "Bearer " + accessToken);


        try {
            response = client.execute(request);

            // The whole body is returned whatever the status code, so an error reply comes back as
            // text rather than null.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            // Network or read errors are printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params[0] must be the access token; a missing entry throws and yields null.
            return getAirportlist(params[0]);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * One airport entry; field names are used as the JSON keys directly, since none carries
     * SerializedName.
     */
    public class AirportDetails implements Serializable {
        public String IATA_airport;
        public String code_int;
        public String name_en;
        public String name_fa;
    }

    /**
     * Top-level reply: Result and Msg as text, Data as the airport array.
     */
    public class Airportlist {
        @SerializedName("Result")
        public String result;

        @SerializedName("Msg")
        public String message;

        @SerializedName("Data")
        public AirportDetails[] data;
    }
}
