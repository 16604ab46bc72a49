/*
 * Sends a JSON body over a raw TCP socket, framed as an HTTP/1.0-style POST and terminated by an
 * end marker, then reads the reply up to that marker. Unless the reply is empty or starts with
 * "err", it is parsed as an HTTP message and only the message body is returned. Failures map to
 * fixed codes "error1" to "error5" instead of throwing, so callers must check the string before
 * using it as data.
 */
package mobile.safaryab.charterflight.ws_job;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import mobile.safaryab.charterflight.util.HttpRequestParser;

public class clientcomet extends AsyncTask<String, Void, String> {

    String dstAddress;
    int dstPort;
    int timeout;
    String response = "";
   /**
    * timeout is in milliseconds and bounds both the connection attempt and each later read.
    */
   public clientcomet(String addr, int port, int timeout) {
        dstAddress = addr;
        dstPort = port;
        this.timeout = timeout;
    }

    @Override
    protected String doInBackground(String... arg0) {

        try {
            final String firstLine = "POST";
            // Content-Length counts the UTF-8 bytes and includes the appended end marker;
            // e.g. "{}" gives 2 + 7 = 9.
            String data = firstLine + " / HTTP/1.0\r\n"
                    + "ProtocolVersion: HttpVersion.Version10\r\n"
                    + "User-Agent: Mozilla/5.0 (Windows NT 6.2; WOW64; rv:50.0) Gecko/20100101 Firefox/50.0\r\n"
                    + "KeepAlive: false\r\n"
                    + "ReadWriteTimeout: 60000\r\n"
                    + "SendChunked: false\r\n"
                    + "Method: Post\r\n"
                    + "Timeout: 60000\r\n"
                    + "Content-Encoding: utf-8\r\n"
                    + "Content-Type: text/json; charset=utf-8\r\n"
                    + "Content-Length: "
                    + String.valueOf((arg0[0] + "<<EOF>>").getBytes(StandardCharsets.UTF_8).length)
                    + "\r\n\r\n";
            response = "error";
            SocketAddress sockaddr = new InetSocketAddress(dstAddress, dstPort);

            Socket socket = new Socket();
            socket.connect(sockaddr, timeout);
            socket.setSoTimeout(timeout);
            socket.setKeepAlive(false);
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF8");
            // The body is followed by the same marker that the Content-Length counted, so the
            // server can find the end without the socket closing.
            out.write(data + arg0[0].toString() + "<<EOF>>");
            out.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            StringBuffer strBufResp = new StringBuffer();
            // Read until the server closes the stream or sends the end marker
            do {
                // readLine strips line endings, so CRLF is appended again to keep the reply
                // parseable as HTTP lines; a null means the server closed the stream.
                String responseLine = rd.readLine();
                if (responseLine == null) break;
                strBufResp.append(responseLine + "\r\n");

                if (strBufResp.toString().contains("<<EOF>>")) {
                    break;
                }

            } while (true);
            // After the marker is stripped, the text still ends with the CRLF appended after the
            // marker's line.
            response =  strBufResp.toString().replace("<<EOF>>","");
            Log.i("arg0[0]", arg0[0].toString());
            Log.i("response", response);
            // A reply beginning with "err" is treated as an error string from the server and
            // returned unparsed.
            if (!response.equalsIgnoreCase("") && !response.startsWith("err")) {
                HttpRequestParser parser = new HttpRequestParser();
                parser.parseRequest(response);
                response = parser.getMessageBody();
            }
            out.close();
            rd.close();
            socket.close();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            response="error1";
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            response="error2";
        }catch (IOException e) {
            e.printStackTrace();
            response="error3";

        }catch (HttpRequestParser.HttpFormatException he) {
            he.printStackTrace();
            response="error4";
        }catch (Exception ex) {
            ex.printStackTrace();
            response="error5";
        }
        return response;


    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
    }
}
