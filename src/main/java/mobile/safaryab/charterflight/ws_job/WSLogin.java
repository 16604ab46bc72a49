/*
 * Sends a login request on a worker thread and returns the server's raw reply or a sentinel error
 * string. doInBackground passes email and password to getToken, which posts to a fixed URL.
 * Failures come back as "myerrorServer" on connection timeout, "myerror" on other errors, or null
 * if doInBackground itself throws. AccessToken and TokenDetails describe the JSON a successful
 * reply is expected to carry.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WSLogin extends AsyncTask<String, Void, String> {
    public final static String MY_URL = "https://api.flights.example/magoyan.aspx";
    public final static int TOKEN_EXPIRE_DURATION = 21599;

    /**
     * JSON "Result" is read into access_token and the nested "Data" object into TokenDetails.
     */
    public class AccessToken {
        @SerializedName("Result")
        public String access_token;
        @SerializedName("Data")
        private TokenDetails data;

        public String getAccess_token() {
            return this.access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public TokenDetails getData() {
            return this.data;
        }

        public void setData(TokenDetails data) {
            this.data = data;
        }
    }

    /**
     * Fields have no SerializedName, so Gson matches the keys access_token, expires_in and
     * token_type by name. expires_in stays a string and must be parsed by the caller to use it as
     * a number.
     */
    public class TokenDetails {
        private String access_token;
        private String expires_in;
        private String token_type;

        public String getAccess_token() {
            return this.access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getExpires_in() {
            return this.expires_in;
        }

        public void setExpires_in(String expires_in) {
            this.expires_in = expires_in;
        }

        public String getToken_type() {
            return this.token_type;
        }

        public void setToken_type(String token_type) {
            this.token_type = token_type;
        }
    }

    /**
     * Never returns null itself: every failure path assigns one of the two sentinel strings, so
     * callers must compare against them before parsing the text as JSON.
     */
    public String getToken(String email, String password) {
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
        post.setHeader("ReadWriteTimeout", "60000");
        post.setHeader("SendChunked", "false");
        post.setHeader("Method", "Post");
        post.setHeader("Content-Encoding", "utf-8");
        post.setHeader("resulttype", "json");
        post.setHeader("Content-type", "text/json; charset=utf-8");
        // This is the only real timeout in the request. Connecting gives up after 10000 ms with
        // ConnectTimeoutException, while the Timeout and ReadWriteTimeout headers are sent only as
        // text.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

        String result;
        String credentials = email + ":" + password;

        // The outer try covers UTF-8 encoding and JSONObject.put before any request is sent and
        // maps their failures to "myerror".
        try {
            final byte[] credentialBytes = credentials.getBytes("UTF-8");
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.UserPassBase64 = "Basic " + Base64.encodeToString(credentialBytes, Base64.DEFAULT);
            JSONObject p_email = new JSONObject();
            p_email.put("UserPassBase64", loginInfo.UserPassBase64);
            p_email.toString();
            try {
                // The request body carries only the agency id
                String myagency = "11070";
                post.setEntity(new ByteArrayEntity(myagency.getBytes("UTF-8")));
                HttpResponse response = client.execute(post);

                result = EntityUtils.toString(response.getEntity());
            } catch (ConnectTimeoutException ex2) {
                Log.e("errorWS", "WSLoginEx: " + ex2.toString());
                ex2.printStackTrace();
                result = "myerrorServer";
            } catch (Exception ex1) {
                Log.e("errorWS", "WSLoginEx: " + ex1.toString());
                ex1.printStackTrace();
                result = "myerror";
            }
        } catch (Exception e) {
            Log.e("errorWS", "WSLogin: " + e.toString());
            e.printStackTrace();

            result = "myerror";
        }
        return result;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {

            String result = getToken(arg0[0], arg0[1]);
            return result;

        } catch (Exception ex) {
            try {
                Log.e("getToken", ex.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("getToken", e.toString());
            }
            return null;
        }

    }

    @Override
    protected void onPostExecute(String result) {

    }

}
