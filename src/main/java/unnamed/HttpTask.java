/*
 * Sends one AbstractTask to its server and turns the reply text into an HttpResponse. execute
 * builds the address from url and query and picks one of four static helpers by the request's
 * method string. It times the call into lastDuration and hands a non-empty reply to
 * request.createResponse. The helpers share the session token as a bearer Authorization header,
 * 10-second connect and read timeouts, and a read loop that decodes the whole body as UTF-8; each
 * returns null instead of throwing.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs one AbstractTask over HTTPS (plain HTTP for an http address) and returns its parsed reply,
 * or null on any failure.
 */
public final class HttpTask {
    public final String logTag;
    public AbstractTask request;
    /**
     * Milliseconds taken by the last helper call; EccUnlockTask copies it for its report text.
     */
    public long lastDuration;


    public HttpTask(AbstractTask request) {
        this.logTag = "j1";
        this.request = request;
    }

    /**
     * Returns null for a null request or URL, an unknown method, an empty reply or any exception,
     * including one thrown by createResponse.
     */
    public final HttpResponse execute() {
        String output = null;

        if (this.request == null) {
            Log.e(this.logTag, "Get no request object.");
        } else if (this.request.url == null) {
            Log.e(this.logTag, "Get no request URL.");
        } else {
            String url = this.request.url;
            if (this.request.query != null) {
                // Escaping covers the whole address and runs only when a query exists. "%" goes
                // first so the "%" in the later %2B and %20 is not escaped again: "x=1+2%" becomes
                // "x=1+2%25" and then "x=1%2B2%25". In the other order, "+" would end up as %252B.
                url = url + '?' + this.request.query;
                url = url.replace("%", "%25")
                        .replace("+", "%2B").replace(" ", "%20");
            }

            if (LogUtil.debugEnabled) {
                LogUtil.logInfo(this.logTag, "URL: " + url + " " + this);
                LogUtil.logInfo(this.logTag, "Method: " + this.request.method);
            }

            String body;
            try {
                long requestTimestamp = System.currentTimeMillis();

                // Methods are matched case-sensitively; any other method leaves output null and
                // logs that there is no content.
                if ("GET".equals(this.request.method)) {
                    output = getJson(BaseLoginSession.loginStore.sessionId, url);
                } else if ("PUT".equals(this.request.method)) {
                    // The JSON body is sent as it is; only the query string above is escaped.
                    body = this.request.jsonBody();
                    output = putJson(BaseLoginSession.loginStore.sessionId, url, body);
                } else if ("POST".equals(this.request.method)) {
                    // The JSON body is sent as it is; only the query string above is escaped.
                    body = this.request.jsonBody();
                    output = postJson(BaseLoginSession.loginStore.sessionId, url, body);
                } else if ("DELETE".equals(this.request.method)) {
                    output = deleteJson(BaseLoginSession.loginStore.sessionId, url);
                }

                // Measured even when the reply is empty, but not when jsonBody throws first.
                this.lastDuration = System.currentTimeMillis() - requestTimestamp;
                if (output == null || "".equals(output)) {
                    Log.e(this.logTag, "Error, no response content.");
                } else {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo(this.logTag, this.request.getClass().getSimpleName() + " Response content: " + output);
                    }
                    return this.request.createResponse(output);
                }
            } catch (Exception exception) {
                Log.e(this.logTag, "Exception happens when running http task: " + exception.getMessage());
                exception.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Sends a GET and returns the reply body, or null on any failure.
     */
    public static String getJson(String token, String url) {
        String str = null;
        try {
            HttpURLConnection httpsConn = openConnection(url);
            httpsConn.setRequestMethod("GET");
            httpsConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpsConn.setRequestProperty("Content-Type", "application/json");

            // A null or empty token sends no Authorization header.
            if (token != null && !"".equals(token)) {
                httpsConn.setRequestProperty("Authorization", "bearer " + token);
            }
            // Both limits are in milliseconds, so each wait is capped at 10 seconds.
            httpsConn.setConnectTimeout(10000);
            httpsConn.setReadTimeout(10000);

            httpsConn.connect();
            // Any code of 300 or more throws, and the catch below turns that into a null result.
            if (httpsConn.getResponseCode() >= 300) {
                httpsConn.disconnect();
                throw new Exception("HTTP Request is not success, Response code is " + httpsConn.getResponseCode());
            }

            BufferedInputStream bifStream = new BufferedInputStream(httpsConn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            int bytesRead;
            byte[] buf = new byte[1024];
            // Reads 1024 bytes at a time until read returns -1 at end of stream.
            while (true) {
                bytesRead = bifStream.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buf, 0, bytesRead);
                outStream.flush();
            }
            outStream.close();
            // Closing the response stream frees the connection for reuse.
            bifStream.close();
            // The whole body is held before decoding, so multi-byte characters split across chunks
            // still decode correctly.
            str = new String(outStream.toByteArray(), "utf-8");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return str;
    }

    /**
     * Unlike GET and DELETE, no status check is made. getOutputStream opens the connection, and
     * getInputStream throws for codes of 400 and above, which the catch turns into null.
     */
    public static String postJson(String token, String url, String body) {
        String str = null;
        try {
            HttpURLConnection httpsConn = openConnection(url);
            httpsConn.setRequestMethod("POST");
            httpsConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpsConn.setRequestProperty("Content-Type", "application/json");

            if (token != null && !"".equals(token)) {
                httpsConn.setRequestProperty("Authorization", "bearer " + token);
            }
            httpsConn.setConnectTimeout(10000);
            httpsConn.setReadTimeout(10000);

            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);

            // PrintWriter encodes the body with the platform default charset, while the reply is
            // decoded as UTF-8.
            PrintWriter writer = new PrintWriter(httpsConn.getOutputStream());
            writer.write(body);
            writer.flush();
            writer.close();

            BufferedInputStream bifStream = new BufferedInputStream(httpsConn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            int bytesRead;
            byte[] buf = new byte[1024];
            while (true) {
                bytesRead = bifStream.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buf, 0, bytesRead);
                outStream.flush();
            }
            outStream.close();
            // Closing the response stream frees the connection for reuse.
            bifStream.close();
            str = new String(outStream.toByteArray(), "utf-8");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    /**
     * Same flow as postJson with the PUT method.
     */
    public static String putJson(String token, String url, String body) {
        String str = null;
        try {
            HttpURLConnection httpsConn = openConnection(url);
            httpsConn.setRequestMethod("PUT");
            httpsConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpsConn.setRequestProperty("Content-Type", "application/json");

            if (token != null && !"".equals(token)) {
                httpsConn.setRequestProperty("Authorization", "bearer " + token);
            }
            httpsConn.setConnectTimeout(10000);
            httpsConn.setReadTimeout(10000);

            httpsConn.setDoOutput(true);
            httpsConn.setDoInput(true);

            PrintWriter writer = new PrintWriter(httpsConn.getOutputStream());
            writer.write(body);
            writer.flush();
            writer.close();

            BufferedInputStream bifStream = new BufferedInputStream(httpsConn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            int bytesRead;
            byte[] buf = new byte[1024];
            while (true) {
                bytesRead = bifStream.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buf, 0, bytesRead);
                outStream.flush();
            }
            outStream.close();
            // Closing the response stream frees the connection for reuse.
            bifStream.close();
            str = new String(outStream.toByteArray(), "utf-8");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return str;
    }

    /**
     * Same flow as getJson with the DELETE method, including the check for codes of 300 and above.
     */
    public static String deleteJson(String token, String url) {
        String str = null;
        try {
            HttpURLConnection httpsConn = openConnection(url);
            httpsConn.setRequestMethod("DELETE");
            httpsConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpsConn.setRequestProperty("Content-Type", "application/json");

            if (token != null && !"".equals(token)) {
                httpsConn.setRequestProperty("Authorization", "bearer " + token);
            }
            httpsConn.setConnectTimeout(10000);
            httpsConn.setReadTimeout(10000);

            httpsConn.connect();
            if (httpsConn.getResponseCode() >= 300) {
                httpsConn.disconnect();
                throw new Exception("HTTP Request is not success, Response code is " + httpsConn.getResponseCode());
            }

            BufferedInputStream bifStream = new BufferedInputStream(httpsConn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            int bytesRead;
            byte[] buf = new byte[1024];
            while (true) {
                bytesRead = bifStream.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buf, 0, bytesRead);
                outStream.flush();
            }
            outStream.close();
            // Closing the response stream frees the connection for reuse.
            bifStream.close();
            str = new String(outStream.toByteArray(),"utf-8");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return str;
    }

    /**
     * Only the exact scheme "http" gets a plain connection. Every other address is cast to
     * HttpsURLConnection, so a scheme that yields another connection type throws
     * ClassCastException, which the helpers turn into null.
     */
    public static HttpURLConnection openConnection(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL address = new URL(url);
        if ("http".equals(address.getProtocol())) {
            return (HttpURLConnection) address.openConnection();
        }
        // Relies on the platform's default certificate and host name checks
        return (HttpsURLConnection) address.openConnection();
    }


}
