/*
 * Talks to a license server over HTTP: it fetches and removes nonces, asks the server to check
 * signed data, and redeems or recovers licenses. The constructor builds one pooled client and
 * registers basic-auth credentials that are sent with the first request, and every request method
 * then reuses that shared client. Each request prefixes serverUrl to a fixed path. Except for
 * removeNonce, which only checks the status, each request reads the whole body with readFully,
 * parses it as JSON and closes the reader in finally. IO and JSON failures are rethrown as the
 * unchecked RemoteException, so callers never handle checked exceptions.
 */
package org.solvonex.recognizer.billing;

import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseService {
    private static final String LOG_TAG = "i";
    /**
     * Base URL that every request prefixes to its own path, such as /get-nonce.
     */
    protected String serverUrl;
    protected DefaultHttpClient httpClient;

    public LicenseService() {
        // The default timeout is 30000 ms, and it only bounds connection setup (see
        // configureHttpClient). The system property license.server.url points it at another server.
        this(System.getProperty("license.server.url", "https://license-server.example"), 30000);
    }

    public LicenseService(String serverUrl, int timeout) {
        this.serverUrl = serverUrl;

        // This must run first because it creates httpClient, which the interceptor and credentials
        // below are attached to.
        configureHttpClient(timeout);

        try {
            // The URL is parsed only to get the host and the scheme's default port for the
            // credential scope; a malformed value ends up as RemoteException below.
            URL url = new URL(this.serverUrl);

            // Sends the stored credentials with the first request instead of waiting for a challenge.
            HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) {
                    AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
                    CredentialsProvider credentialsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
                    HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                    // This acts only when no auth scheme has been chosen yet, so an existing
                    // scheme is left alone. When credentials match the target it installs Basic,
                    // so the first request already carries an Authorization header instead of
                    // waiting for a 401 challenge.
                    if (authState.getAuthScheme() == null) {
                        Credentials creds = credentialsProvider.getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
                        if (creds != null) {
                            authState.setAuthScheme(new BasicScheme());
                            authState.setCredentials(creds);
                        }
                    }
                }
            };

            // Index 0 places this interceptor ahead of any interceptors already registered on the
            // client.
            httpClient.addRequestInterceptor(preemptiveAuth, 0);

            // The scope is the host plus the scheme's default port, for example 443 for an https
            // URL. The interceptor gets these credentials back only for a target that matches this
            // scope.
            httpClient.getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(url.getHost(), url.getDefaultPort()),
                            (new UsernamePasswordCredentials("USERNAME_PLACEHOLDER",
                                    "PASSWORD_PLACEHOLDER")));

        } catch (MalformedURLException e) {
            // The checked MalformedURLException is turned into the unchecked RemoteException, so a
            // bad server URL fails at construction rather than on the first request.
            throw new RemoteException(e);
        }
    }

    /** Reads all lines from the reader and returns them as one string. */
    protected String readFully(BufferedReader reader) throws IOException {
        StringBuffer out = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append('\n');
        }
        // Line breaks are normalized to '\n' and the result is trimmed, so the lines "{" and "}"
        // give "{\n}". Surrounding whitespace and the final newline never reach the JSON parser.
        return out.toString().trim();
    }

    public long fetchNonce() {
        long nonce;
        BufferedReader reader = null;
        try {
            HttpGet get = new HttpGet(serverUrl + "/get-nonce");
            HttpResponse response = httpClient.execute(get);
            // On a non-200 status the body is drained first, so the pooled connection can be
            // reused, and then the call fails.
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                throw new RemoteException("error " + response.getStatusLine());
            }
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            String responseText = readFully(reader);
            JSONObject jsonResponse = new JSONObject(responseText);
            // A reply without a numeric nonce field throws JSONException, which is rethrown below
            // as RemoteException.
            nonce = jsonResponse.getLong("nonce");
        } catch (IOException e) {
            throw new RemoteException(e);
        } catch (JSONException e) {
            throw new RemoteException(e);
        } finally {
            // This runs on every path; reader is still null if the request failed before the body
            // was opened, and closeQuietly accepts null.
            closeQuietly(reader);
        }
        return nonce;
    }

    /**
     * A failure while closing is only logged, so it never replaces the result or the exception
     * already leaving the caller's try block.
     */
    private static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ex) {
            Log.w(LOG_TAG, "error closing reader: " + ex.getMessage(), ex);
        }
    }

    public void removeNonce(long nonce) {
        try {
            HttpPost post = new HttpPost(serverUrl + "/remove-nonce");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            nvps.add(new BasicNameValuePair("nonce", Long.toString(nonce)));
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse response = httpClient.execute(post);
            // Unlike the other requests, a non-200 status here is only logged and the body
            // drained; the method still returns normally.
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e(LOG_TAG, "servlet error: " + response.getStatusLine());
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * This method and verifySignatureV3 both delegate to verifySignatureAt and differ only in the
     * endpoint path.
     */
    public boolean verifySignature(String data, String signature) {
        return verifySignatureAt(data, signature, "/check-signature");
    }

    public boolean verifySignatureV3(String data, String signature) {
        return verifySignatureAt(data, signature, "/check-signature-v3");
    }

    /**
     * The result is the server's verified flag. Every path either returns that value or throws
     * RemoteException, so false means the server rejected the signature and never that the call
     * failed.
     */
    public boolean verifySignatureAt(String data, String signature, String path) {
        boolean verified = false;
        BufferedReader reader = null;
        try {
            HttpPost post = new HttpPost(serverUrl + path);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            // The signed data and signature are form-encoded into the POST body under the field
            // names the server reads.
            nvps.add(new BasicNameValuePair("signedData", data));
            nvps.add(new BasicNameValuePair("signature", signature));
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new RemoteException("error " + response.getStatusLine());
            }
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            String responseText = readFully(reader);
            JSONObject jsonResult = new JSONObject(responseText);
            verified = jsonResult.getBoolean("verified");
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } finally {
            closeQuietly(reader);
        }
        return verified;
    }

    public LicenseResponse redeemLicense(String productId, String couponCode,
                                         String deviceId, String emailAddress, PackageInfo packageInfo) {
        LicenseResponse response = null;
        BufferedReader reader = null;
        try {
            HttpPost post = new HttpPost(serverUrl + "/api/v1/redeem-license");
            // The initial capacity of 2 is only a sizing hint; the list grows as the fields below
            // are added.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            nvps.add(new BasicNameValuePair("productId", productId));
            nvps.add(new BasicNameValuePair("couponCode", couponCode));
            nvps.add(new BasicNameValuePair("deviceId", deviceId));
            nvps.add(new BasicNameValuePair("emailAddress", emailAddress));

            // Device fields are always sent, while app version fields are added only when
            // packageInfo is non-null.
            addDeviceParams(nvps);

            if (packageInfo != null) {
                addAppVersionParams(nvps, packageInfo);
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse httpResponse = httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                throw new RemoteException("error " + httpResponse.getStatusLine());
            }
            reader = new BufferedReader(new InputStreamReader(
                    httpResponse.getEntity().getContent()));
            String responseText = readFully(reader);
            // The full reply text is logged at debug level before it is parsed.
            Log.d(LOG_TAG, "Redeem license response: " + responseText);
            JSONObject jsonResponse = new JSONObject(responseText);
            // A 200 status only means the server answered. Whether the license was granted is in
            // the reply's statusCode, which the caller reads through isOk.
            response = new LicenseResponse(jsonResponse);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } finally {
            closeQuietly(reader);
        }
        // This is never null here, because a failed request or parse throws before reaching this
        // line.
        return response;
    }

    private void addAppVersionParams(List<NameValuePair> nvps, PackageInfo packageInfo) {
        AppVersionInfo versionInfo = AppVersionInfo.fromPackageInfo(packageInfo);
        nvps.add(new BasicNameValuePair("appVersionName", versionInfo.getVersionName()));
        nvps.add(new BasicNameValuePair("appVersionCode",
                versionInfo.getVersionCode()));
    }

    private void addDeviceParams(List<NameValuePair> nvps) {
        // Adds four fields describing the device, taken from a fresh DeviceInfo for each request.
        DeviceInfo deviceInfo = DeviceInfo.create();
        nvps.add(new BasicNameValuePair("manufacturer", deviceInfo
                .getManufacturer()));
        nvps.add(new BasicNameValuePair("model", deviceInfo.getModel()));
        nvps.add(new BasicNameValuePair("deviceInfo", deviceInfo
                .getDeviceDescription()));
        nvps.add(new BasicNameValuePair("androidVersion", deviceInfo
                .getReleaseInfo()));
    }

    /**
     * Follows the same request flow as redeemLicense but adds a pin field and posts to the recover
     * endpoint.
     */
    public LicenseResponse recoverLicense(String productId, String couponCode,
                                          String pin, String deviceId, String emailAddress,
                                          PackageInfo packageInfo) {
        LicenseResponse response = null;
        BufferedReader reader = null;
        try {
            HttpPost post = new HttpPost(serverUrl + "/api/v1/recover-license");
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
            nvps.add(new BasicNameValuePair("productId", productId));
            nvps.add(new BasicNameValuePair("couponCode", couponCode));
            nvps.add(new BasicNameValuePair("pin", pin));
            nvps.add(new BasicNameValuePair("deviceId", deviceId));
            nvps.add(new BasicNameValuePair("emailAddress", emailAddress));

            addDeviceParams(nvps);

            if (packageInfo != null) {
                addAppVersionParams(nvps, packageInfo);
            }
            post.setEntity(new UrlEncodedFormEntity(nvps));

            HttpResponse httpResponse = httpClient.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                throw new RemoteException("error " + httpResponse.getStatusLine());
            }
            reader = new BufferedReader(new InputStreamReader(
                    httpResponse.getEntity().getContent()));
            String responseText = readFully(reader);
            Log.d(LOG_TAG, "Recover license response: " + responseText);
            JSONObject jsonResponse = new JSONObject(responseText);
            response = new LicenseResponse(jsonResponse);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new RemoteException(e);
        } finally {
            closeQuietly(reader);
        }
        return response;
    }

    private void configureHttpClient(int timeout) {
        HttpParams params = new BasicHttpParams();

        // HTTP.DEFAULT_CONTENT_CHARSET is ISO-8859-1, which is used for content that declares no
        // charset.
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        // This fixed User-Agent is sent with every request made through the client.
        HttpProtocolParams.setUserAgent(params, "HKR/1.0");

        // The pool allows up to 10 open connections to one route and 20 in total, which bounds
        // concurrent requests made from different threads.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(params, 20);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The library's default SSL socket factory serves https on port 443, next to plain http on
        // port 80.
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        // The thread-safe manager lets this single client be shared by callers on several threads
        // at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(cm, params);
    }
}
