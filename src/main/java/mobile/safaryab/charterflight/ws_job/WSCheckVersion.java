/*
 * Fetches the app's version-check record from a fixed server URL and returns the raw response
 * text. doInBackground runs the static getCheckVersion on an AsyncTask worker thread; both return
 * null when the request fails. CheckVersionInfo and ResultDetails describe the JSON that body is
 * expected to hold.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WSCheckVersion extends AsyncTask<Void, Void, String> {
    public final static String MY_URL = "https://api.flights.example/ResponsePage/CheckVersion.aspx?idA=11070";

    /**
     * Builds a fresh client for each call and posts with no body. It returns the whole response
     * body as text for any status code, or null if sending or reading throws, so it must run off
     * the UI thread.
     */
    public static String getCheckVersion() {

        HttpParams p = new BasicHttpParams();
        p.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(p);

        // Declare the HttpPost class with Url
        HttpPost post = new HttpPost(MY_URL);

        // Set Headers
        post.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
        // These go out as ordinary header text and the client does not act on them, so the request
        // stays an HTTP/1.1 POST whatever ProtocolVersion or Method say.
        post.setHeader("ProtocolVersion", "HttpVersion.Version10");
        post.setHeader("KeepAlive", "false");
        post.setHeader("Timeout", "60000");
        post.setHeader("SendChunked", "false");
        post.setHeader("Method", "Get");
        post.setHeader("Content-Encoding", "utf-8");
        post.setHeader("Content-type", "text/json; charset=utf-8");

        String result = null;

        // Send the HttpPost request and
        // receive HttpResponse
        try {
            HttpResponse response = client.execute(post);

            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {

            String result = getCheckVersion();
            return result;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Without SerializedName, Gson binds each field by its exact name, so renaming one loses its
     * JSON value.
     */
    public static class ResultDetails {
        public String version;
        public String apk_name;
        public String link;
        public String Id_apk;
        public String WSURL;
        public String update_notes;
        public String conflicted_versions;
        public String release_date;
        public String bank;
        public String download_count;
        public String Id_agency;
    }

    /**
     * Data is a single nested object, unlike the array in the advert response.
     */
    public static class CheckVersionInfo {
        @SerializedName("Result")
        public String Result;
        @SerializedName("Msg")
        public String Msg;
        @SerializedName("Data")
        public ResultDetails Data;

    }
}
