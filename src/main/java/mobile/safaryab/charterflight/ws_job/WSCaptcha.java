/*
 * Requests a captcha for one chosen flight by POSTing eight flight fields with a bearer token, and
 * defines the Gson shapes for the reply. The task takes nine parameters: the eight flight values,
 * then the token. It returns the reply body as text, or null on failure. A successful reply maps
 * onto AccessCaptcha, whose Data holds the captcha link and a request id; AccessCaptchaFalse reads
 * Data as plain text.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;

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
import org.json.JSONException;
import org.json.JSONObject;

public class WSCaptcha extends AsyncTask<String, Void, String> {
    public static final String MY_URL = SplashScreen.webserviceURL + "/APi/WebService/GetCaptcha";

    /**
     * args[0] to args[7] are from, to, date, time, flight number, agency id, cabin class and
     * airline, the same order as the first eight searchparam items in PassengerCountActivity;
     * args[8] is the token.
     */
    public String getCaptcha(String... args){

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
        // Unlike the other service tasks, the token here is the last argument, not the first.
        request.setHeader("Authorization", "Bearer " + args[8]);

        ByteArrayEntity entity;
        String jsonString = "";
        try {

            // Eight keys sent, named after the flight fields rather than the positions.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_flight", args[0]);
            jsonObject.put("to_flight", args[1]);
            jsonObject.put("date_flight", args[2]);
            jsonObject.put("time_flight", args[3]);
            jsonObject.put("number_flight", args[4]);
            jsonObject.put("ajency_online_ID", args[5]);
            jsonObject.put("cabinclass", args[6]);
            jsonObject.put("airline", args[7]);
            jsonString = jsonObject.toString();
        }
        catch (JSONException ex1) {
            // A JSON failure leaves the body empty, and the request is still sent.
            ex1.printStackTrace();
        }

        try {
            entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            request.setEntity(entity);
            response = client.execute(request);

            // Whatever body comes back is returned as text, with no status check.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Needs at least nine parameters; fewer throw and yield null.
            return getCaptcha(params[0], params[1], params[2],
                    params[3], params[4], params[5], params[6], params[7],
                    params[8]);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * Captcha data from a successful reply: the link to the image and the request id it belongs
     * to.
     */
    public class CaptchaDetails {
        public String link_captcha;
        public String id_request;
    }

    /**
     * Success shape, with Data as a captcha object.
     */
    public class AccessCaptcha {
        @SerializedName("Result")
        public String cpt_result;

        @SerializedName("Msg")
        public String cpt_msg;

        @SerializedName("Data")
        public CaptchaDetails data;
    }

    /**
     * Same keys as AccessCaptcha, but Data is read as plain text.
     */
    public class AccessCaptchaFalse {
        @SerializedName("Result")
        public String cpt_result;

        @SerializedName("Msg")
        public String cpt_msg;

        @SerializedName("Data")
        public String data;
    }
}
