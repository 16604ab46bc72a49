/*
 * Fetches advert entries for a fixed agency URL on an AsyncTask worker thread and returns the raw
 * response body, or null on any failure. doInBackground calls getAdvImage, which posts an empty
 * request and reads the whole reply as text. GetAdvImageResult and GetAdvImageData describe the
 * JSON that text is expected to contain.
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

public class WSGetAdvImage extends AsyncTask<Void, Void, String> {

    public final static String MY_URL = "https://api.flights.example/ResponsePage/advSearch.aspx?idA=11070";

    /**
     * Instance method: a new client is created on every call. Any exception from execute or from
     * reading the entity leaves result null. A non-success status still returns its body text.
     */
    public String getAdvImage() {

        HttpParams p = new BasicHttpParams();
        p.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient client = new DefaultHttpClient(p);

        // Declare the HttpPost class with Url
        HttpPost post = new HttpPost(MY_URL);

        // Set Headers
        post.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0");
        // Only header text is set here; the protocol version the client uses comes from the params
        // set above.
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

            String result = getAdvImage();
            return result;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Data is an array, so one response can list several adverts; an empty array means none.
     */
    public class GetAdvImageResult {
        @SerializedName("Result")
        public String Result;
        @SerializedName("Msg")
        public String Msg;
        @SerializedName("Data")
        public GetAdvImageData[] Data;
    }

    /**
     * Each key is bound explicitly through SerializedName, so a field can be renamed without
     * changing the JSON it reads.
     */
    public class GetAdvImageData {
        @SerializedName("Id_agency")
        public String Id_agency;
        @SerializedName("urlImage")
        public String urlImage;
        @SerializedName("urlPageName")
        public String urlPageName;
        @SerializedName("urlDescri")
        public String urlDescri;
        @SerializedName("urlShow")
        public String urlShow;
        @SerializedName("urlLink")
        public String urlLink;
    }
}
