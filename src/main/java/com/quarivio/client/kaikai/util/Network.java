/*
 * Sends the client's HTTP requests from a process-wide singleton: getNetwork builds one pooled
 * DefaultHttpClient and stores the Context and ConnectivityManager that later calls need. Before
 * sending, the request methods call wapIf, which reads the device proxy and may route the client
 * through it or rewrite URLs to a gateway host with an X-Online-Host header. Replies are checked,
 * inflated when gzip-encoded and SAX-parsed into the caller's Base handler, with most failures
 * reported as ProtocolError objects rather than thrown. Two AsyncTasks run a progress-tracked
 * multipart upload and a file download that is shown in a notification and then opened with the
 * installer.
 */
package com.quarivio.client.kaikai.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quarivio.client.kaikai.DownloadActivity;
import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.StatusUpdate;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Network {
    /**
     * Set to 1 by wapIf when the active network's type name is WIFI; nothing in this class sets it
     * back to 0.
     */
    public static int nowNetworkType = 0; // 1\u8868\u793awifi\u901a\u4fe1

    /**
     * Singleton returned by getNetwork. It is created lazily and never replaced, so the instance
     * fields below (connections, dialog, notification, encodeNAP) are shared by every caller of
     * getNetwork and by the inner AsyncTasks.
     */
    private static Network network = null;

    /**
     * Shared pooled client built once by httpInit. wapIf treats a null value as "not initialized
     * yet" and returns false without reading the network.
     */
    static DefaultHttpClient defaultHttpClient = null;
    /**
     * Proxy host installed as the client's default route proxy when the device proxy is
     * 10.0.0.200. wapIf installs it only while this field is null, so a non-null value also marks
     * that the route proxy is already set.
     */
    private static HttpHost ctWAPProxy;
    /**
     * Gateway host used to rewrite URLs. wapIf overwrites it and the port with the device's
     * default proxy whenever one is set on a non-WIFI network. Both preemptive interceptors
     * compare the target host name against this field.
     */
    public static String CMWAP_GATEWAY = "10.0.0.172";
    public static int CMWAP_GATEWAY_PORT = 8080;
    private static ConnectivityManager conManager;

    public static boolean is_ctwap = false;
    /**
     * Extra info reported by the active network, or WIFI on a WIFI network. When the current
     * network reports null, the value from an earlier call is kept.
     */
    public static String apnString = "";

    public Handler handler;

    /**
     * Sent as the X-Kai-Client request header by most request paths. httpGetUrlAsByte,
     * httpPostMultiPart and DownloadNewVersion do not send it.
     */
    public static String kai_head = "kai";

    public static boolean isHDPI = false;

    /**
     * Base64 alphabet at indexes 0..63, followed by a space at index 64. baseEncode maps each
     * 6-bit group through this table and writes the '=' padding itself.
     */
    static final String encodingChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ ";
    /**
     * Credentials shared by preemptiveAuth and the hand-built Basic headers. When username is
     * null, the interceptor reloads both values from the SETTING_Infos preferences on its next
     * request.
     */
    private static String password;
    private static String username;
    /**
     * Last Basic-auth token built from username:password. It is an instance field on the
     * singleton, so it keeps its previous value whenever a later call skips the encoding.
     */
    private String encodeNAP = "";

    /**
     * Connection and streams of the one callGear or UpdatePicture upload in progress;
     * cancelUpdatePhoto releases them. Both methods use these same three fields, so only one such
     * upload at a time can hold them.
     */
    private HttpURLConnection photoConn;
    private InputStream photoIs = null;
    private OutputStream photoBos = null;

    /**
     * Same role for LocationHttpPostUpdate. cancelUpdateLocation releases them in that method's
     * finally block.
     */
    private HttpURLConnection locationConn;
    private InputStream locationIs = null;
    private OutputStream locationBos = null;

    /**
     * Upload progress dialog created by onCreateDialog. UpdatePicture feeds it values from 0 to
     * 100 and dismisses it in onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Download notification and its manager, both set by createNotification. While manager is
     * null, Notifi and the dialog's cancel listener do nothing, and cancelNotification asks the
     * system service directly instead.
     */
    private Notification notification = null;
    private NotificationManager manager = null;
    private static final int NOTIFICATION_ID = 18;
    /**
     * Context stored by the latest getNetwork call. preemptiveAuth reads preferences from it, so
     * getNetwork must run before any request goes through defaultHttpClient.
     */
    private static Context appContext;

    /**
     * Builds the single pooled client with these limits: 30 s to connect, 50 s of socket
     * inactivity, 30 s to wait for a free pooled connection, no Expect: 100-continue handshake,
     * and a 24 KB socket buffer.
     */
    private static void httpInit() {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                new Integer(30000));
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
                new Integer(50000));
        params.setLongParameter(ConnManagerPNames.TIMEOUT, 30000L);
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
                false);
        params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
                new Integer(24576));

        // The pool allows 200 connections in total, 20 per route, and 50 on the API host route.
        // That route is built with INFO.HOST_PORT as read at this moment, so a later port change
        // by the retry handler does not move the 50-connection limit.
        ConnManagerParams.setMaxTotalConnections(params, 200);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        HttpHost localhost = new HttpHost("api.service.example", INFO.HOST_PORT);
        connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        // Registers plain sockets for http and the default SSL factory for https. The port numbers
        // are the defaults used when a URL names none.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        defaultHttpClient = new DefaultHttpClient(manager, params);

        // preemptiveAuth is placed first in the interceptor chain. setCredentials later inserts
        // its own interceptor at index 0, which pushes this one to second place.
        defaultHttpClient
                .addRequestInterceptor(preemptiveAuth, 0);

        // Allows at most one retry. HttpClient counts executions from 1, so only the first failure
        // sees a count below 2.
        defaultHttpClient
                .setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

                    @Override
                    public boolean retryRequest(IOException exception,
                            int executionCount, HttpContext context) {
                        boolean isRetry = false;
                        if (executionCount < 2) {
                            if (exception instanceof NoHttpResponseException) {
                                isRetry = true;
                            } else if (exception instanceof UnknownHostException) {
                                INFO.HOST_PORT = 8080;
                                isRetry = true;
                            } else if (exception instanceof UnknownServiceException) {
                                INFO.HOST_PORT = 8080;
                                isRetry = true;
                            } else if (exception instanceof SocketException) {
                                isRetry = true;
                            } else if (exception instanceof SSLHandshakeException) {
                            } else {
                                // Requests that carry an entity, such as POSTs with a body, count
                                // as non-idempotent. They are not resent for any remaining
                                // IOException type.
                                HttpRequest request = (HttpRequest) context
                                        .getAttribute(ExecutionContext.HTTP_REQUEST);
                                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                                if (idempotent) {
                                    isRetry = true;
                                }
                            }
                        }
                        return isRetry;
                    }
                });
    }

    /**
     * Runs before every request of the shared client. Each request gets the default locale as
     * Accept-Language (en with country US gives en-us; a locale with no country gives en-) and
     * asks for gzip. Setting a BasicScheme with credentials on the target AuthState makes
     * HttpClient send the Authorization header on the first attempt instead of waiting for a 401
     * challenge.
     */
    private static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
        public void process(HttpRequest request, HttpContext context) {
            Locale locale = Locale.getDefault();
            request.setHeader("Accept-Language",
                    (locale.getLanguage() + "-" + locale.getCountry())
                            .toLowerCase());
            request.setHeader("Accept-Encoding", "gzip");
            AuthState authState = (AuthState) context
                    .getAttribute(ClientContext.TARGET_AUTH_STATE);

            HttpHost targetHost = (HttpHost) context
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);

            String hostname = targetHost.getHostName();
            // The branch is chosen by port alone: any target whose port equals INFO.HOST_PORT gets
            // the stored credentials. The host name is compared only in the gateway branch below.
            if (INFO.HOST_PORT == targetHost.getPort()) { // every placeholder host name stands for the API host

                // Credentials are loaded lazily, whenever username is null. If the preferences
                // hold no NAME, username stays null, so the next request reads the preferences
                // again and no scheme is set.
                if (username == null) {
                    username = appContext.getSharedPreferences("SETTING_Infos",
                            0).getString("NAME", null);
                    password = appContext.getSharedPreferences("SETTING_Infos",
                            0).getString("PASSWORD", null);

                }
                if (username != null) {
                    authState.setAuthScheme(new BasicScheme()); // httpclient 4.5 fails a scheme without credentials
                    Credentials credentials = new UsernamePasswordCredentials(
                            username, password);
                    authState.setCredentials(credentials);

                }

            } else if (CMWAP_GATEWAY.equals(targetHost.getHostName())) {

                // Requests sent to the gateway host always get a BasicScheme. If no stored name
                // exists, no credentials are attached.
                authState.setAuthScheme(new BasicScheme());
                if (username == null) {
                    username = appContext.getSharedPreferences("SETTING_Infos",
                            0).getString("NAME", null);
                    password = appContext.getSharedPreferences("SETTING_Infos",
                            0).getString("PASSWORD", null);

                }
                if (username != null) {

                    Credentials credentials = new UsernamePasswordCredentials(
                            username, password);
                    authState.setCredentials(credentials);

                }

            }

        }

    };

    /**
     * Returns the singleton and replaces appContext with the given context on every call. The
     * client and the ConnectivityManager are created only by a call that finds the client null.
     * callGear, httpPostMultiPart and UpdatePicture use conManager without a null check, so they
     * depend on this having run.
     */
    public static Network getNetwork(Context context) {
        appContext = context;

        if (network == null) {
            network = new Network();
        }

        if (defaultHttpClient == null) {
            httpInit();
            conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        }

        return network;
    }

    /**
     * POSTs form fields and SAX-parses an XML reply into handler's default handler. Problems are
     * reported through handler.setError and nothing is returned. The checks run in order: status
     * 200, then a header named kai, then a text/xml content type. Parser configuration errors and
     * NullPointerExceptions are swallowed with no error set.
     */
    @SuppressWarnings("deprecation")
    public void register(String url, ArrayList<NameValuePair> params,
            Base handler) {

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        HttpPost request = new HttpPost(url);
        // wapIf is called again here, refreshing the gateway and proxy state. The X-Online-Host
        // header carries the API host and the current INFO.HOST_PORT, which the rewritten URL no
        // longer contains.
        if (wapIf()) {

            request.setHeader("X-Online-Host", "api.service.example:" + INFO.HOST_PORT);

        }

        try {
            // Form fields are URL-encoded as UTF-8; an empty list gives an empty body.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            request.setHeader("X-Kai-Client", kai_head);
            // locale
            Locale locale = Locale.getDefault();
            // preemptiveAuth sets this same header again with the same value when the request
            // executes.
            request.setHeader("Accept-Language",
                    (locale.getLanguage() + "-" + locale.getCountry())
                            .toLowerCase());

            // execute may retry through the retry handler; an exception that survives the retries
            // arrives in the IOException catch.
            HttpResponse response = defaultHttpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            ProtocolError error;
            if (statusCode != HttpStatus.SC_OK) {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
            } else if(!checkResponeHeader(response)){

                // Reached for a 200 reply with no header named kai. The check ignores the header's
                // value.
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.http.response.header");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("http response header error");
                else
                    error.setErrorMessage("\u65e0\u6cd5\u548c\u5f00\u5f00\u670d\u52a1\u5668\u6b63\u5e38\u901a\u4fe1\uff0c\u8fd9\u901a\u5e38\u662f\u56e0\u4e3a\u4f60\u4f7f\u7528\u7684\u7f51\u7edc\u6709\u9650\u5236\uff0c\u6216\u8005\u9700\u8981\u4f60\u786e\u8ba4\u4f7f\u7528\u534f\u8bae\u7b49\u60c5\u51b5\u9020\u6210\u7684\u3002");
                handler.setError(error);
            
            } else if (response.getEntity().getContentType() != null
                    && response.getEntity().getContentType().getValue()
                            .toLowerCase().indexOf("text/xml") >= 0) {

                // The body is read fully into memory before parsing. When Content-Encoding
                // contains gzip, the code inflates that copy itself, because DefaultHttpClient
                // does not decompress responses.
                HttpEntity httpEntity = response.getEntity();

                InputStream is = null;
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));
                } else {
                    is = new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity));
                }

                // A new SAX parser is built for each call. handler.getDefaultHandler() receives
                // both the content events and the error callbacks.
                SAXParserFactory f = SAXParserFactory.newInstance();
                SAXParser p = f.newSAXParser();
                XMLReader xr = p.getXMLReader();
                xr.setContentHandler(handler.getDefaultHandler());
                xr.setErrorHandler(handler.getDefaultHandler());

                xr.parse(new InputSource(is));

            } else {
                // Reached for a 200 reply that has the kai header but a missing or non-XML content
                // type. The message still shows the status code, which here is 200.
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
            }

        } catch (IOException ie) {

            // Only SocketTimeoutException gets the socket_timeout code. Every other IOException,
            // including an unknown host, a refused connection and a corrupt gzip body, is reported
            // as error.client.timeout.
            ProtocolError error = new ProtocolError();
            if (ie instanceof SocketTimeoutException) {
                error.setRequest(url);
                error.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("socket_timeout");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
                handler.setError(error);
            } else {
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
            }

        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {
            // Malformed XML ends the parse here. Any values the default handler stored before the
            // failure are left as they were.
            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("SAX error");
            else
                error.setErrorMessage("SAX\u672A\u77E5\u9519\u8BEF");
            handler.setError(error);

        } catch (FactoryConfigurationError fe) {

        }catch (NullPointerException ne) {

        }

    }

    /**
     * GET counterpart of register, with the same order of checks and the same error codes. It
     * sends no entity, so the retry handler resends it once on any IOException except an SSL
     * handshake failure.
     */
    public void httpGetUpdate(String url, Base base) {

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        HttpGet request = new HttpGet(url);
        Locale locale = Locale.getDefault();
        request.setHeader("Accept-Language",
                (locale.getLanguage() + "-" + locale.getCountry())
                        .toLowerCase());
        // Unlike the interceptor's headers, X-Kai-Client is set per request in this path.
        request.setHeader("X-Kai-Client", kai_head);

        if (wapIf()) {

            request.setHeader("X-Online-Host", "api.service.example:" + INFO.HOST_PORT);

        }

        try {
            HttpResponse response = defaultHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            ProtocolError error;
            if (statusCode != HttpStatus.SC_OK) {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                base.setError(error);
            } else if(!checkResponeHeader(response)){

                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.http.response.header");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("http response header error");
                else
                    error.setErrorMessage("\u65e0\u6cd5\u548c\u5f00\u5f00\u670d\u52a1\u5668\u6b63\u5e38\u901a\u4fe1\uff0c\u8fd9\u901a\u5e38\u662f\u56e0\u4e3a\u4f60\u4f7f\u7528\u7684\u7f51\u7edc\u6709\u9650\u5236\uff0c\u6216\u8005\u9700\u8981\u4f60\u786e\u8ba4\u4f7f\u7528\u534f\u8bae\u7b49\u60c5\u51b5\u9020\u6210\u7684\u3002");
                base.setError(error);
            

            } else if (response.getEntity().getContentType() != null
                    && response.getEntity().getContentType().getValue()
                            .toLowerCase().indexOf("text/xml") >= 0) {

                HttpEntity httpEntity = response.getEntity();

                InputStream is = null;
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));
                } else {
                    is = new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity));
                }

                // The inflated body is copied to a byte array before parsing. readInStream returns
                // null on an IOException or an OutOfMemoryError; building a ByteArrayInputStream
                // from null then throws a NullPointerException, which the last catch swallows with
                // no error set.
                byte[] con = this.readInStream(is);
                
                SAXParserFactory f = SAXParserFactory.newInstance();
                SAXParser p = f.newSAXParser();
                XMLReader xr = p.getXMLReader();
                xr.setContentHandler(base.getDefaultHandler());
                xr.setErrorHandler(base.getDefaultHandler());

                xr.parse(new InputSource(new ByteArrayInputStream(con)));

            } else {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                base.setError(error);
            }

        } catch (IOException ie) {

            ProtocolError error = new ProtocolError();
            if (ie instanceof SocketTimeoutException) {
                error.setRequest(url);
                error.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("socket_timeout");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
                base.setError(error);
            } else {
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                base.setError(error);
            }
        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {
            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("SAX error");
            else
                error.setErrorMessage("SAX\u672A\u77E5\u9519\u8BEF");
            base.setError(error);

        } catch (FactoryConfigurationError fe) {

        }catch (NullPointerException ne) {

        }

    }

    /**
     * Same flow as register, but returns the response body bytes after a successful parse. It
     * returns null on every error path: a non-200 status, a missing kai header, a non-XML reply,
     * and any caught exception, even a SAXException raised after the body was read.
     */
    public byte[] httpPostUpdate(String url, java.util.List<NameValuePair> params,
            Base base) {

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        HttpPost request = new HttpPost(url);
        request.setHeader("X-Kai-Client", kai_head);
        Locale locale = Locale.getDefault();
        request.setHeader("Accept-Language",
                (locale.getLanguage() + "-" + locale.getCountry())
                        .toLowerCase());

        if (wapIf()) {

            request.setHeader("X-Online-Host", "api.service.example:" + INFO.HOST_PORT);

        }

        byte[] con = null;
        try {

            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            // The request carries a form entity, so the retry handler does not resend it after a
            // timeout.
            HttpResponse response = defaultHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            ProtocolError error;
            if (statusCode != HttpStatus.SC_OK) {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                base.setError(error);
            } else if(!checkResponeHeader(response)){

                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.http.response.header");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("http response header error");
                else
                    error.setErrorMessage("\u65e0\u6cd5\u548c\u5f00\u5f00\u670d\u52a1\u5668\u6b63\u5e38\u901a\u4fe1\uff0c\u8fd9\u901a\u5e38\u662f\u56e0\u4e3a\u4f60\u4f7f\u7528\u7684\u7f51\u7edc\u6709\u9650\u5236\uff0c\u6216\u8005\u9700\u8981\u4f60\u786e\u8ba4\u4f7f\u7528\u534f\u8bae\u7b49\u60c5\u51b5\u9020\u6210\u7684\u3002");
                base.setError(error);
            
            } else if (response.getEntity().getContentType() != null
                    && response.getEntity().getContentType().getValue()
                            .toLowerCase().indexOf("text/xml") >= 0) {

                HttpEntity httpEntity = response.getEntity();

                InputStream is = null;
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));
                } else {
                    is = new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity));
                }

                // con is the inflated body and becomes the return value if the parse below
                // completes.
                con = this.readInStream(is);

                SAXParserFactory f = SAXParserFactory.newInstance();
                SAXParser p = f.newSAXParser();
                XMLReader xr = p.getXMLReader();
                xr.setContentHandler(base.getDefaultHandler());
                xr.setErrorHandler(base.getDefaultHandler());
                xr.parse(new InputSource(new ByteArrayInputStream(con)));

            } else {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                base.setError(error);
            }

        } catch (IOException ie) {

           // Only a non-timeout IOException aborts the request, which shuts down the underlying
           // connection. A timeout only records the error.
           con =null;

           ProtocolError error = new ProtocolError();
           if (ie instanceof SocketTimeoutException) {
               error.setRequest(url);
               error.setErrorCode("error.client.socket_timeout");
               if ("en".equals(Locale.getDefault().getLanguage()
                       .toLowerCase()))
                   error.setErrorMessage("socket_timeout");
               else
                   error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
               base.setError(error);
           } else {
               error.setRequest(url);
               error.setErrorCode("error.client.timeout");
               if ("en".equals(Locale.getDefault().getLanguage()
                       .toLowerCase()))
                   error.setErrorMessage("connectionless network service");
               else
                   error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
               base.setError(error);
               request.abort();
           }    
        } catch (ParserConfigurationException pe) {

            con =null;

        } catch (SAXException se) {

            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("SAX error");
            else
                error.setErrorMessage("SAX\u672A\u77E5\u9519\u8BEF");
            base.setError(error);
            con =null;

        } catch (FactoryConfigurationError fe) {

            con =null;
            
        }catch (NullPointerException ne) {

            con =null;
            
        }

        return con;

    }

    /**
     * Closes the location request's output stream, then its input stream, then disconnects and
     * clears locationConn. It runs from LocationHttpPostUpdate's finally block, so it also runs
     * after an early return or a caught error.
     */
    private void cancelUpdateLocation() {
        try {
            if (locationBos != null)
                locationBos.close();
            if (locationIs != null)
                locationIs.close();
        } catch (IOException ioe) {
        }
        if (locationConn != null) {
            locationConn.disconnect();
            locationConn = null;
        }
    }

    /**
     * Builds a ProtocolError for url with the given code. It uses enMsg when the default locale's
     * language is en and msg otherwise, then passes the error to handler.setError. The
     * HttpURLConnection paths use it for malformed URLs and parse errors.
     */
    private static void setClientError(String url, String code, String enMsg, String msg, Base handler) {
        ProtocolError error = new ProtocolError();
        error.setRequest(url);
        error.setErrorCode(code);
        if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
            error.setErrorMessage(enMsg);
        else
            error.setErrorMessage(msg);
        handler.setError(error);
    }

    /**
     * Posts an already-encoded params string over its own HttpURLConnection and SAX-parses the
     * reply. The shared client and its interceptors are not involved, so authentication, headers
     * and proxy are all set by hand. It first refuses to send when no active network is reported
     * or the network is not connected, reporting error.client.timeout in both cases.
     */
    public void LocationHttpPostUpdate(String url, String params, Base handler) {
        if (conManager != null && conManager.getActiveNetworkInfo() != null) {
            if(!conManager.getActiveNetworkInfo().isConnected()){
                ProtocolError error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
                return;           
            }
        } else {
            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.timeout");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("connectionless network service");
            else
                error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
            handler.setError(error);
            return;       
        }

        // Re-encodes username:password only when neither equals the empty string. A null value
        // passes this test and is concatenated as the text null. A skipped encode leaves encodeNAP
        // as the previous call built it.
        if (!"".equals(username) && !"".equals(password)) {
            String nameAndPass = username + ":" + password;
            encodeNAP = baseEncode(nameAndPass);
        }

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        try { 

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // params is written with the platform default charset through getBytes().
            bos.write(params.getBytes());

            byte[] sendTo = bos.toByteArray();

            URL u = new URL(url);

            if (is_ctwap) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();

                Proxy proxy = new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress(
                                proxyHost, proxyPort));
                locationConn = (HttpURLConnection) u
                        .openConnection(proxy);
            } else {
                locationConn = (HttpURLConnection) u
                        .openConnection();
            }

            if (locationConn != null) {
                locationConn.setDoOutput(true);
                locationConn.setDoInput(true);
                // Reads time out after 15 s; no connect timeout is set on this connection.
                locationConn.setReadTimeout(15000);

                // The shared client's interceptors never see HttpURLConnection traffic, so the
                // Basic header is added here directly from encodeNAP.
                locationConn.setRequestProperty("Authorization", "Basic "
                        + encodeNAP);
                locationConn.setRequestProperty("realm",
                        "Better API Auth");

                locationConn.addRequestProperty("X-Kai-Client", kai_head);
                locationConn.addRequestProperty(
                        "Accept-Language", (Locale
                                .getDefault().getLanguage()
                                + "-" + Locale.getDefault()
                                .getCountry()).toLowerCase());
                if (wapIf()) {

                    locationConn.addRequestProperty("X-Online-Host", "api.service.example:"
                            + INFO.HOST_PORT);

                }

                // Obtaining the output stream connects and commits the headers, so every request
                // property must be set above this line.
                locationBos = locationConn.getOutputStream();
                locationBos.write(sendTo);
                locationBos.flush();

                // getInputStream completes the exchange and waits for the reply. An HTTP error
                // status makes it throw an IOException, which is reported below as socket_timeout.
                locationIs = locationConn.getInputStream();
          
                // The early return needs both a null stream and an interrupted thread; otherwise
                // parsing goes ahead. The finally block releases the connection in either case.
                if(locationIs == null && Thread.currentThread().isInterrupted()){
                    return ;
                }else{
                    SAXParserFactory f = SAXParserFactory.newInstance();
                    SAXParser p = f.newSAXParser();
                    XMLReader xr = p.getXMLReader();
                    xr.setContentHandler(handler.getDefaultHandler());
                    xr.setErrorHandler(handler.getDefaultHandler());
                    xr.parse(new InputSource(locationIs));
                }

            }

        } catch (FactoryConfigurationError fe) {

        } catch (MalformedURLException ue) {
            setClientError(url, "error.client.timeout", "connectionless network service", "\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0", handler);
        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {
            setClientError(url, "error.client.parser", "SAX error", "SAX\u672A\u77E5\u9519\u8BEF", handler);
        }catch (IOException ie) { 

           // Every IOException here, including refused connections and HTTP error statuses, is
           // reported with the socket_timeout code. The HttpClient paths instead separate timeouts
           // from other failures.
           ProtocolError error = new ProtocolError();
           error.setRequest(url);
           error.setErrorCode("error.client.socket_timeout");
           if ("en".equals(Locale.getDefault().getLanguage()
                   .toLowerCase()))
               error.setErrorMessage("socket_timeout");
           else
               error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
           handler.setError(error);

       } finally {
            cancelUpdateLocation();

        }
    }


    /**
     * Downloads a URL's body as bytes, inflating gzip, without the status-and-kai-header checks of
     * the XML methods. It returns null for a non-200 status, a missing entity, an IOException or a
     * NullPointerException. Other runtime exceptions, such as a bad index when the URL has no
     * path, reach the caller.
     */
    public byte[] httpGetUrlAsByte(String url) {

        // Keeps the URL as it was before WAP rewriting, because the host of a non-API URL is
        // needed for the X-Online-Host header sent by getPhoto.
        String needTojustUrl = url;

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        try {

            HttpGet request = new HttpGet(url);
            Locale locale = Locale.getDefault();
            request.setHeader("Accept-Language",
                    (locale.getLanguage() + "-" + locale.getCountry())
                            .toLowerCase());

            if (wapIf()) {
                if (needTojustUrl.indexOf("service.example") == -1) {
                    String ho = needTojustUrl.substring(needTojustUrl
                            .indexOf("/") + 2);
                    String hos = ho.substring(0, ho.indexOf("/"));
                    return getPhoto(url, hos);
                } else {

                    request.setHeader("X-Online-Host", "api.service.example:"
                            + INFO.HOST_PORT);

                }
            }

            HttpResponse response = defaultHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            HttpEntity httpEntity = response.getEntity();

            if (null != httpEntity && statusCode == HttpStatus.SC_OK) {
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    InputStream is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));

                    return this.readInStream(is);
                } else {
                    // The unencoded branch streams straight from the entity. readInStream closes
                    // that stream, which lets the pool reuse the connection.
                    InputStream is = httpEntity.getContent();
                    return this.readInStream(is);
                }
            }
        } catch (IOException ie) {
        } catch (NullPointerException npe) {}
        return null;

    }

    /**
     * Fetches the gateway-rewritten URL through a plain URLConnection with X-Online-Host set to
     * the original host and a 10 s connect timeout, returning the body bytes. Any exception,
     * including an HTTP error status, yields null. No read timeout is set.
     */
    private byte[] getPhoto(String url, String hostStr) {

        byte[] byteArray = null;

        try {
            
            URL myFileUrl = new URL(url);
            URLConnection conn = myFileUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.addRequestProperty("X-Online-Host", hostStr);  
            conn.connect();
            InputStream in = conn.getInputStream();
            byteArray = this.readInStream(in);
            
        } catch (Exception e) {

        }

        return byteArray;

    }

    /**
     * Copies a stream into a byte array using 30 KB reads, then closes both streams. It returns
     * null when reading throws an IOException or runs out of memory, so callers must handle a null
     * result. An empty stream gives an empty array.
     */
    private byte[] readInStream(InputStream inStream) {
        ByteArrayOutputStream outStream = null;
        byte[] buffer = new byte[30 * 1024];
        byte[] data = null;

        try {
            outStream = new ByteArrayOutputStream();

            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            data = outStream.toByteArray();
            
        } catch (IOException ie) {
           
        } catch (OutOfMemoryError me) {
           
        } finally {
            try {
                outStream.close();
                inStream.close();
            } catch (IOException ie) {
            }

        }

        return data;

    }

    /**
     * Posts form fields and an optional file as multipart/form-data through the shared client,
     * then SAX-parses an XML reply into handler. Unlike callGear, it relies on the interceptors
     * for authentication and does not check for the kai header. conManager is dereferenced before
     * the try block, so getNetwork must have run first.
     */
    private void httpPostMultiPart(String url, Map<String, String> params,
            byte[] uploadFile, String filename, Base handler) {

        if (conManager.getActiveNetworkInfo() != null) {
            NetworkInfo info = conManager.getActiveNetworkInfo();
            info.getState();
            if (info.isAvailable()) {

            }
            if (info.isConnected()) {

            }

        }

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        BaseActivity.addSysLog("kaikailog","network request---->" + url);

        final String BOUNDARY = "7d96a313089c";

        HttpPost request = new HttpPost(url);

        StringBuilder sb = new StringBuilder();

        // Each field becomes one part: --7d96a313089c and CRLF, the Content-Disposition line
        // naming the key, a blank line, the value, and a closing CRLF. Map iteration order decides
        // the order of the parts.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }

        // The file part's headers end with a blank line, and the file bytes are appended after it.
        // With a filename but null uploadFile, the part is sent with an empty body.
        if (filename != null) {
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data;name=\"photo\";filename=\"");
            sb.append(filename);
            sb.append("\"\r\n");
            sb.append("Content-Type: image/pjpeg" + "\r\n\r\n");
        }

        ProtocolError error;
        try {

            // Closing delimiter; its leading CRLF ends the last part's content. Example with one
            // field a=1 and no file: --7d96a313089c, CRLF, Content-Disposition: form-data;
            // name="a", two CRLFs, 1, CRLF, then CRLF--7d96a313089c--CRLF.
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Part headers and values are encoded with the platform default charset; the file
            // bytes are copied unchanged.
            bos.write(sb.toString().getBytes());
            if (filename != null && uploadFile != null) {
                bos.write(uploadFile);
            }
            bos.write(end_data);

            byte[] sendTo = bos.toByteArray();

            // The boundary in this header must match the one written into the body above, or the
            // server cannot split the parts.
            request.setHeader("Content-Type", "multipart/form-data; boundary="
                    + BOUNDARY);

            Locale locale = Locale.getDefault();
            request.setHeader("Accept-Language",
                    (locale.getLanguage() + "-" + locale.getCountry())
                            .toLowerCase());
            if (wapIf()) {

                request.setHeader("X-Online-Host", "api.service.example:" + INFO.HOST_PORT);

            }
            request.setEntity(new ByteArrayEntity(sendTo));

            HttpResponse response = defaultHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
                return;
            } else if (response.getEntity().getContentType() != null
                    && response.getEntity().getContentType().getValue()
                            .toLowerCase().indexOf("text/xml") >= 0) {

                HttpEntity httpEntity = response.getEntity();

                InputStream is = null;
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));
                } else {
                    is = new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity));
                }

                SAXParserFactory f = SAXParserFactory.newInstance();
                SAXParser p = f.newSAXParser();
                XMLReader xr = p.getXMLReader();
                xr.setContentHandler(handler.getDefaultHandler());
                xr.setErrorHandler(handler.getDefaultHandler());

                xr.parse(new InputSource(is));
            } else {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
                return;
            }

        } catch (IOException ie) {

            error = new ProtocolError();
            if (ie instanceof SocketTimeoutException) {
                error.setRequest(url);
                error.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("socket_timeout");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
                handler.setError(error);
            } else {
                ie.printStackTrace();
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
            }

        } catch (FactoryConfigurationError fe) {

        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {

            error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("SAX error");
            else
                error.setErrorMessage("SAX\u672A\u77E5\u9519\u8BEF");
            handler.setError(error);
        }catch (NullPointerException npe) {            
            // A NullPointerException or any other Exception ends the call silently, with no error
            // set on handler.
            return ;
        }catch (Exception e) {
            return ;
        } 

    }

    /**
     * Sends the same multipart body as httpPostMultiPart, but over its own HttpURLConnection with
     * a hand-built Basic header. It first refuses to send when no connected network is reported.
     * The connection and streams live in the photo fields and are released by cancelUpdatePhoto in
     * the finally block.
     */
    public void callGear(String url, Map<String, String> params,
            byte[] uploadFile, String filename, Base handler) {

        if (conManager.getActiveNetworkInfo() != null) {
            if(!conManager.getActiveNetworkInfo().isConnected()){
                ProtocolError error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
                return;           
            }
        } else {
            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.timeout");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("connectionless network service");
            else
                error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
            handler.setError(error);
            return;       
        }

        if (!"".equals(username) && !"".equals(password)) {
            String nameAndPass = username + ":" + password;
            encodeNAP = baseEncode(nameAndPass);
        }

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        final String BOUNDARY = "7d96a313089c";

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }

        if (filename != null) {
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data;name=\"photo\";filename=\"");
            sb.append(filename);
            sb.append("\"\r\n");
            sb.append("Content-Type: image/pjpeg" + "\r\n\r\n");
        }

        try {

            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bos.write(sb.toString().getBytes());
            if (filename != null && uploadFile != null) {
                bos.write(uploadFile);
            }
            bos.write(end_data);

            byte[] sendTo = bos.toByteArray();

            URL u = new URL(url);

            if (is_ctwap) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int proxyPort = android.net.Proxy.getDefaultPort();

                Proxy proxy = new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress(
                                proxyHost, proxyPort));
                photoConn = (HttpURLConnection) u
                        .openConnection(proxy);
            } else {
                photoConn = (HttpURLConnection) u
                        .openConnection();
            }

            if (photoConn != null) {
                photoConn.setDoOutput(true);
                photoConn.setDoInput(true);

                // setRequestProperty replaces a header while addRequestProperty appends one.
                // Accept-Language and X-Kai-Client are added here because no interceptor runs for
                // this connection.
                photoConn.setRequestProperty("Authorization", "Basic "
                        + encodeNAP);
                photoConn.setRequestProperty("realm",
                        "Better API Auth");
                photoConn.addRequestProperty("Content-Type",
                        "multipart/form-data; boundary="
                                + BOUNDARY);

                photoConn.addRequestProperty("X-Kai-Client", kai_head);
                photoConn
                        .addRequestProperty(
                                "Accept-Language", (Locale
                                        .getDefault().getLanguage()
                                        + "-" + Locale.getDefault()
                                        .getCountry()).toLowerCase());
                if (wapIf()) {

                    photoConn.addRequestProperty("X-Online-Host", "api.service.example:"
                            + INFO.HOST_PORT);

                }

                // Opening the output stream commits the headers, and the whole body is then
                // written in a single call. No read or connect timeout is set on this connection.
                photoBos = photoConn.getOutputStream();
                photoBos.write(sendTo);
                photoBos.flush();

                photoIs = photoConn.getInputStream();
                if(photoIs == null && Thread.currentThread().isInterrupted()){
                    return;
                }else{
                    SAXParserFactory f = SAXParserFactory.newInstance();
                    SAXParser p = f.newSAXParser();
                    XMLReader xr = p.getXMLReader();
                    xr.setContentHandler(handler.getDefaultHandler());
                    xr.setErrorHandler(handler.getDefaultHandler());
                    xr.parse(new InputSource(photoIs));
                }

            }

        } catch (FactoryConfigurationError fe) {

        } catch (MalformedURLException ue) {
            setClientError(url, "error.client.timeout", "connectionless network service", "\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0", handler);
        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {
            setClientError(url, "error.client.parser", "SAX error", "SAX\u672A\u77E5\u9519\u8BEF", handler);
        }catch (IOException ie) {

            // As in LocationHttpPostUpdate, every IOException is reported as socket_timeout,
            // including HTTP error statuses thrown by getInputStream.
            ProtocolError error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.socket_timeout");
            if ("en".equals(Locale.getDefault().getLanguage()
                    .toLowerCase()))
                error.setErrorMessage("socket_timeout");
            else
                error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
            handler.setError(error);

        } finally {
            cancelUpdatePhoto();

        }

    }

    /**
     * Releases the photo fields shared by callGear and UpdatePicture: it closes the output stream,
     * then the input stream, then disconnects and clears photoConn. photoBos and photoIs keep
     * their references.
     */
    private void cancelUpdatePhoto() {
        try {
            if (photoBos != null)
                photoBos.close();
            if (photoIs != null)
                photoIs.close();
        } catch (IOException ioe) {
        }
        if (photoConn != null) {
            photoConn.disconnect();
            photoConn = null;
        }

    }

    /**
     * Posts uploadFile unchanged as the request entity through the shared client, labelled
     * multipart/form-data with no boundary parameter, then SAX-parses an XML reply into handler.
     * No kai header check is made here. A NullPointerException ends the call with no error set.
     */
    public void httpPostMultiPhone(String url, byte[] uploadFile, Base handler) {

        if (wapIf()) {
            url = "http://" + CMWAP_GATEWAY
                    + url.substring(url.indexOf("/", 8));
        }

        HttpPost request = new HttpPost(url);

        ProtocolError error;
        try {

            request.setHeader("Content-Type", "multipart/form-data;");
            request.setHeader("X-Kai-Client", kai_head);
            Locale locale = Locale.getDefault();
            request.setHeader("Accept-Language",
                    (locale.getLanguage() + "-" + locale.getCountry())
                            .toLowerCase());

            if (wapIf()) {

                request.setHeader("X-Online-Host", "api.service.example:" + INFO.HOST_PORT);

            }

            request.setEntity(new ByteArrayEntity(uploadFile));

            HttpResponse response = defaultHttpClient.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
                return;
            } else if (response.getEntity().getContentType() != null
                    && response.getEntity().getContentType().getValue()
                            .toLowerCase().indexOf("text/xml") >= 0) {

                HttpEntity httpEntity = response.getEntity();

                InputStream is = null;
                if (response.getEntity().getContentEncoding() != null
                        && response.getEntity().getContentEncoding().getValue()
                                .toLowerCase().indexOf("gzip") >= 0) {
                    is = new GZIPInputStream(new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity)));
                } else {
                    is = new ByteArrayInputStream(
                            EntityUtils.toByteArray(httpEntity));
                }

                SAXParserFactory f = SAXParserFactory.newInstance();
                SAXParser p = f.newSAXParser();
                XMLReader xr = p.getXMLReader();
                xr.setContentHandler(handler.getDefaultHandler());
                xr.setErrorHandler(handler.getDefaultHandler());

                xr.parse(new InputSource(is));
            } else {
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.server.response");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("server error:" + statusCode);
                else
                    error.setErrorMessage("\u670D\u52A1\u5668\u9519\u8BEF:"
                            + statusCode);
                handler.setError(error);
                return;
            }

        } catch (IOException ie) {

            error = new ProtocolError();
            if (ie instanceof SocketTimeoutException) {
                error.setRequest(url);
                error.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("socket_timeout");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
                handler.setError(error);
            } else {
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
            }

        } catch (FactoryConfigurationError fe) {

        } catch (ParserConfigurationException pe) {

        } catch (SAXException se) {

            error = new ProtocolError();
            error.setRequest(url);
            error.setErrorCode("error.client.parser");
            if ("en".equals(Locale.getDefault().getLanguage().toLowerCase()))
                error.setErrorMessage("SAX error");
            else
                error.setErrorMessage("SAX\u672A\u77E5\u9519\u8BEF");
            handler.setError(error);
        }catch (NullPointerException npe) {            
            return ;
        } 

    }

    /**
     * Overrides the stored name used by preemptiveAuth and by the hand-built Basic headers.
     * Passing null makes preemptiveAuth reload the name from preferences on its next request.
     */
    public static void setUsername(String username) {
        Network.username = username;
    }

    /**
     * Password counterpart of setUsername. preemptiveAuth reloads the password only when username
     * is null, so setting just this value keeps the new value in use.
     */
    public static void setPassword(String password) {
        Network.password = password;
    }

    public static boolean wapIf() {
        boolean ifWp = false;
        if (defaultHttpClient != null && conManager!=null) {
            // is_ctwap is recomputed on every call, so code reads it only after calling wapIf.
            is_ctwap = false;
            // android.net.Proxy's static getters report the device-wide default proxy; a null host
            // means no proxy is set.
            String proxyHost = android.net.Proxy.getDefaultHost();
            int proxyPort = android.net.Proxy.getDefaultPort();
            if (conManager.getActiveNetworkInfo() != null) {
               
                String anInfoStr = conManager.getActiveNetworkInfo()
                        .getExtraInfo();
               
                if(anInfoStr!=null){
                    apnString = anInfoStr;
                }
               
                // Networks other than WIFI go through the proxy rules below. A WIFI network clears
                // the route proxy and marks the network type instead.
                if(!"WIFI".equalsIgnoreCase(conManager.getActiveNetworkInfo().getTypeName())){
                 
                    if (null == proxyHost) {
                        ctWAPProxy = null;
                    } else {
                        CMWAP_GATEWAY = proxyHost;
                        CMWAP_GATEWAY_PORT = proxyPort;
                        if ("10.0.0.200".equals(CMWAP_GATEWAY)) {
                            if (null == ctWAPProxy) {
                                ctWAPProxy = new HttpHost(CMWAP_GATEWAY,
                                        CMWAP_GATEWAY_PORT);
                                if (defaultHttpClient.getParams() != null
                                        && !"http.route.default-proxy".equals(null)) {
                                    defaultHttpClient.getParams().setParameter(
                                            ConnRoutePNames.DEFAULT_PROXY,
                                            ctWAPProxy);
                                }
                            }
                            is_ctwap = true;
                        } else {
                            // Any other proxy host becomes the gateway that URLs are rewritten to,
                            // and the method will return true.
                            ctWAPProxy = null;
                            ifWp = true;
                        }
                    }
                }else{
                   
                    // Only this branch removes the client's default route proxy. The non-WIFI
                    // branches that clear ctWAPProxy leave the client parameter as it was.
                    if (defaultHttpClient.getParams() != null
                            && !"http.route.default-proxy".equals(null)) {
                        defaultHttpClient.getParams().removeParameter(
                                ConnRoutePNames.DEFAULT_PROXY);

                    }
                    ctWAPProxy = null;
                    apnString = "WIFI";
                    nowNetworkType = 1;
                   
                }
            } else {

                // When no active network is reported, the same proxy rules run as for a non-WIFI
                // network.
                if (null == proxyHost) {
                    ctWAPProxy = null;
                } else {
                    CMWAP_GATEWAY = proxyHost;
                    CMWAP_GATEWAY_PORT = proxyPort;
                    if ("10.0.0.200".equals(CMWAP_GATEWAY)) {
                        if (null == ctWAPProxy) {
                            ctWAPProxy = new HttpHost(CMWAP_GATEWAY,
                                    CMWAP_GATEWAY_PORT);
                            if (defaultHttpClient.getParams() != null
                                    && !"http.route.default-proxy".equals(null)) {
                                defaultHttpClient.getParams().setParameter(
                                        ConnRoutePNames.DEFAULT_PROXY,
                                        ctWAPProxy);
                            }
                        }
                        is_ctwap = true;
                    } else {
                        ctWAPProxy = null;
                        ifWp = true;
                    }
                }
            }
        }
        return ifWp;
    }

    /**
     * Returns true when the response has a header whose name equals kai in any letter case. The
     * header's value is ignored, and a response with no headers fails the check.
     */
    private boolean checkResponeHeader(HttpResponse response) {
        boolean result = false;

        Header[] headers = response.getAllHeaders();
        for (int h = 0; h < headers.length; h++) {
            Header header = headers[h];
            final String headerName = header.getName();
            if ("kai".equalsIgnoreCase(headerName)) {
                result = true;
                break;
            }

        }

        return result;
    }

    /**
     * Installs an interceptor that sends Basic credentials name and pass to INFO.HOST_PORT or the
     * gateway host, and sets the Accept-Language, gzip and X-Kai-Client headers. Each call creates
     * an instance of the same anonymous class, so removing by that class drops the interceptor
     * from an earlier call, while preemptiveAuth, a different class, stays. Inserted at index 0,
     * it runs before preemptiveAuth, which then replaces the credentials whenever the static
     * username is non-null.
     */
    public void setCredentials(final String name, final String pass) {
        HttpRequestInterceptor preemp = new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) {

                Locale locale = Locale.getDefault();
                request.setHeader("Accept-Language",
                        (locale.getLanguage() + "-" + locale.getCountry())
                                .toLowerCase());
                request.setHeader("Accept-Encoding", "gzip");
                request.setHeader("X-Kai-Client", kai_head);

                AuthState authState = (AuthState) context
                        .getAttribute(ClientContext.TARGET_AUTH_STATE);

                HttpHost targetHost = (HttpHost) context
                        .getAttribute(ExecutionContext.HTTP_TARGET_HOST);

                String hostname = targetHost.getHostName();
                if (INFO.HOST_PORT == targetHost.getPort()) { // every placeholder host name stands for the API host

                    authState.setAuthScheme(new BasicScheme());

                    Credentials credentials = new UsernamePasswordCredentials(
                            name, pass);
                    authState.setCredentials(credentials);

                } else if (CMWAP_GATEWAY.equals(targetHost.getHostName())) {

                    authState.setAuthScheme(new BasicScheme());

                    Credentials credentials = new UsernamePasswordCredentials(
                            name, pass);
                    authState.setCredentials(credentials);

                }

            }

        };

        defaultHttpClient.removeRequestInterceptorByClass(preemp.getClass());
        defaultHttpClient.addRequestInterceptor(preemp, 0);

    }

    /**
     * Base64-encodes str, treating each char as one byte value. Example ab:cd: its 5 chars are
     * padded to 6 with zero chars, giving 2 groups of 3 and 8 output chars, YWI6Y2QA. The single
     * pad char then turns the last one into '=', giving YWI6Y2Q=.
     */
    private static String baseEncode(String str) {
        char[] sourceBytes = getPaddedBytes(str);

        int numGroups = (sourceBytes.length + (3 - 1)) / 3;
        char[] dArray = new char[4];
        char[] encodedBytes = new char[numGroups * 4];

        for (int group = 0; group < numGroups; group++) {
            convert3To4(sourceBytes, group * 3, dArray);

            for (int i = 0; i < dArray.length; i++) {
                // A char above 0xFF can produce an index of 65 or more; this range check skips it,
                // and that output slot keeps the zero char.
                if (dArray[i] >= 0
                        && dArray[i] < encodingChar.length()) {
                    encodedBytes[group * 4 + i] = (char) encodingChar
                            .charAt(dArray[i]);
                }
            }
        }

        // The padding count is the number of zero chars that getPaddedBytes added, so it is 0, 1
        // or 2, and that many trailing output chars become '='.
        int numPadBytes = sourceBytes.length - str.length();
        for (int i = encodedBytes.length - numPadBytes; i < encodedBytes.length; i++) {
            encodedBytes[i] = '=';
        }

        return new String(encodedBytes);
    }

    private static void convert3To4(char[] sourceBytes, int offset, char[] encodedChars) {
        encodedChars[0] = (char) (sourceBytes[offset] >>> 2);
        encodedChars[1] = (char) ((sourceBytes[offset] & 3) << 4 | sourceBytes[offset + 1] >>> 4);
        encodedChars[2] = (char) ((sourceBytes[offset + 1] & 0xf) << 2 | sourceBytes[offset + 2] >>> 6);
        encodedChars[3] =(char) ( sourceBytes[offset + 2] & 0x3F);
    }

    /**
     * Copies str's chars into an array rounded up to a multiple of 3, leaving the extra slots as
     * zero chars. Length 5 gives 6, length 6 stays 6, and an empty string gives an empty array.
     */
    private static char[] getPaddedBytes(String str) {
        char[] strBytes = str.toCharArray();

        int requiredLength = ((strBytes.length + (3 - 1)) / 3) * 3;

        char[] paddedBytes = new char[requiredLength];

        System.arraycopy(strBytes, 0, paddedBytes, 0, strBytes.length);

        return paddedBytes;
    }

    /**
     * Creates and shows a horizontal, cancelable progress dialog on at; it must run on the UI
     * thread, which UpdatePicture ensures through runOnUiThread. Cancelling only hides the dialog
     * and the upload continues. The listener posts the download notification if createNotification
     * ever ran, then brings the most recent activity in BaseActivity.sAllActivities back to the
     * front.
     */
    @SuppressWarnings("deprecation")
    private void onCreateDialog(final Activity at) {

        mProgressDialog = new ProgressDialog(at);
        mProgressDialog.setMessage("\u6B63\u5728\u4E0B\u8F7D\u65B0\u7248\u672C");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                if (manager != null) {
                    
                    manager.notify(NOTIFICATION_ID, notification);

                    if (BaseActivity.sAllActivities.size() > 0) {
                        Activity lasta = BaseActivity.sAllActivities.getLast();
                        Intent intentToPlace = new Intent(at,
                                lasta.getClass());
                        intentToPlace
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        at.startActivity(intentToPlace);

                    }

                }

            }

        });
        mProgressDialog.show();
    }

    /**
     * Builds the download notification, whose RemoteViews layout holds a 0..100 progress bar and a
     * percent text and whose tap opens DownloadActivity, and creates the Handler that applies
     * progress messages. The Handler binds to the looper of the thread running this method. That
     * is the UI thread when DownloadNewVersion calls it through runOnUiThread.
     */
    private void createNotification(Activity activity) {

        notification = new Notification(R.drawable.arrow_down, "\u5f00\u5f00\u70b9\u8bc4\u4e0b\u8f7d", System
                .currentTimeMillis());

        notification.contentView = new RemoteViews(activity.getApplication()
                .getPackageName(), R.layout.notify_content);

        notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
                false);
        notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6" + 0 + "%");

        Intent tomain = new Intent(activity, DownloadActivity.class);
        tomain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notification.contentIntent = PendingIntent.getActivity(activity, 0,
                tomain, 0);

        manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // msg.arg1 carries the percent. DownloadActivity's static failure flag overrides
                // it with the saved percentCount. Every message reposts the notification under the
                // same id, so it updates in place.
                notification.contentView.setProgressBar(R.id.progressBar1, 100,
                        msg.arg1, false);
                notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6"
                        + msg.arg1 + "%");

                if (DownloadActivity.intoException) {
                    notification.contentView.setTextViewText(R.id.download_aler, "\u4e0b\u8f7d\u5931\u8d25\uff01");
                    notification.contentView.setProgressBar(R.id.progressBar1,
                            100, DownloadActivity.percentCount, false);
                    notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6"
                            + DownloadActivity.percentCount + "%");

                }  else if (DownloadActivity.endDownload) {
                    notification.contentView.setTextViewText(R.id.download_aler, "\u4e0b\u8f7d\u5b8c\u6210\uff01");
                }
                if (manager != null) {
                    manager.notify(NOTIFICATION_ID, notification);
                }
            }

        };

    }

    /**
     * Reposts the download notification with text chosen from DownloadActivity's static flags, in
     * priority order: failure; finished, with the bar forced to 100; retrying, with the bar reset
     * to 0; otherwise only the in-progress text. Does nothing until createNotification has set
     * manager.
     */
    public void Notifi() {

        if (manager != null) {

            if (DownloadActivity.intoException) {
                notification.contentView.setTextViewText(R.id.download_aler, "\u4e0b\u8f7d\u5931\u8d25\uff01");
                notification.contentView.setProgressBar(R.id.progressBar1, 100,
                        DownloadActivity.percentCount, false);
                notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6"
                        + DownloadActivity.percentCount + "%");

            } else if (DownloadActivity.endDownload) {
                notification.contentView.setTextViewText(R.id.download_aler, "\u4e0b\u8f7d\u5b8c\u6210\uff01");
                notification.contentView.setProgressBar(R.id.progressBar1, 100,
                        100, false);
                notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6100%");
            } else if (DownloadActivity.reDownLoadeTrying) {
                notification.contentView.setTextViewText(R.id.download_aler, "\u6b63\u5728\u4e0b\u8f7d\u65b0\u7248\u672c");
                notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
                        false);
                notification.contentView.setTextViewText(R.id.textView1, "\u8fdb\u5ea6" + 0 + "%");
            } else {
                notification.contentView.setTextViewText(R.id.download_aler, "\u6b63\u5728\u4e0b\u8f7d\u65b0\u7248\u672c");
            }
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes the download notification by its fixed id. When createNotification never ran on this
     * instance, it goes through the system service obtained from appContext.
     */
    public void cancelNotification() {

        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        } else { 
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }

    }

    /**
     * AsyncTask that uploads a multipart body like callGear while showing progress in the dialog
     * from onCreateDialog. execute takes eight arguments in order: URL string, Map of fields, file
     * bytes, file name, StatusUpdate handler, Activity, Handler for the end alert, and an extra
     * object. doInBackground returns an Object[2] whose first element is the StatusUpdate.
     */
    public class UpdatePicture extends AsyncTask<Object, Integer, Object> {
        private Handler endAlertHandler;

        @SuppressWarnings({ "deprecation", "unchecked" })
        @Override
        protected Object doInBackground(Object... params) {

            String url = (String) params[0];
            Map<String, String> nameValuePairs = (Map<String, String>) params[1];
            byte[] uploadFile = (byte[]) params[2];
            String filename = (String) params[3];
            StatusUpdate handler = (StatusUpdate) params[4];
            final Activity act = (Activity) params[5];
            endAlertHandler = (Handler)params[6];
            Object[] re = new Object[2];
            // re[1] starts as the eighth argument; onPostExecute replaces it with the handler's
            // message.
            re[1] = params[7];

            // Without a connected network, the StatusUpdate gets error.client.timeout and the task
            // ends without showing the dialog. onPostExecute still sends the end alert.
            if (conManager.getActiveNetworkInfo() != null) {
                if (!conManager.getActiveNetworkInfo().isConnected()) {
                    ProtocolError error = new ProtocolError();
                    error.setRequest(url);
                    error.setErrorCode("error.client.timeout");
                    if ("en".equals(Locale.getDefault().getLanguage()
                            .toLowerCase()))
                        error.setErrorMessage("connectionless network service");
                    else
                        error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                    handler.setError(error);
                    re[0] = handler;
                    return re;
                }
            } else {
                ProtocolError error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.client.timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("connectionless network service");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u4E0D\u901A\uff0C\u8BF7\u8BBE\u7F6E\u540E\u5C1D\u8BD5\u624B\u52A8\u5237\u65B0");
                handler.setError(error);
                re[0] = handler;
                return re;
            }

            if (!"".equals(username) && !"".equals(password)) {
                String nameAndPass = username + ":" + password;
                encodeNAP = baseEncode(nameAndPass);
            }

            if (wapIf()) {
                url = "http://" + CMWAP_GATEWAY
                        + url.substring(url.indexOf("/", 8));
            }

            final String BOUNDARY = "7d96a313089c";

            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, String> entry : nameValuePairs.entrySet()) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }

            if (filename != null) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data;name=\"photo\";filename=\"");
                sb.append(filename);
                sb.append("\"\r\n");
                sb.append("Content-Type: image/pjpeg" + "\r\n\r\n");
            }

            ProtocolError error;
            try {
                byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                bos.write(sb.toString().getBytes());
                if (filename != null && uploadFile != null) {
                    bos.write(uploadFile);
                }
                bos.write(end_data);

                byte[] sendTo = bos.toByteArray();

                URL u = new URL(url);
                if (is_ctwap) {
                    String proxyHost = android.net.Proxy.getDefaultHost();
                    int proxyPort = android.net.Proxy.getDefaultPort();

                    Proxy proxy = new Proxy(
                            Proxy.Type.HTTP, new InetSocketAddress(
                                    proxyHost, proxyPort));
                    photoConn = (HttpURLConnection) u
                            .openConnection(proxy);
                } else {
                    photoConn = (HttpURLConnection) u
                            .openConnection();
                }

                if (photoConn != null) {
                    photoConn.setDoOutput(true);
                    photoConn.setDoInput(true);

                    photoConn.setRequestProperty("Authorization", "Basic "
                            + encodeNAP);
                    photoConn.setRequestProperty("realm",
                            "Better API Auth");
                    photoConn.addRequestProperty("Content-Type",
                            "multipart/form-data; boundary="
                                    + BOUNDARY);

                    photoConn.addRequestProperty("X-Kai-Client", kai_head);
                    photoConn
                            .addRequestProperty(
                                    "Accept-Language", (Locale
                                            .getDefault().getLanguage()
                                            + "-" + Locale.getDefault()
                                            .getCountry()).toLowerCase());
                    if (wapIf()) {

                        photoConn.addRequestProperty("X-Online-Host", "api.service.example:"
                                + INFO.HOST_PORT);

                    }

                    // The headers are committed once the output stream is obtained. The dialog is
                    // then requested on the UI thread, so progress published before it appears is
                    // dropped by the null check in onProgressUpdate.
                    photoBos = photoConn.getOutputStream();

                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            onCreateDialog(act);

                        }

                    });

                    // Writes the body 256 bytes at a time, using only half of the 512-byte buffer,
                    // and flushes each chunk. Progress is scaled to 90: a 1000-byte body reports
                    // 23, 46, 69 and 90, leaving 100 for after the reply is parsed. sentCount*90
                    // exceeds the int range once more than 23,860,929 bytes have been sent.
                    int frameLen = 256;

                    byte byteArray[] = new byte[(frameLen * 2)];
                    ByteArrayInputStream Bis = new ByteArrayInputStream(sendTo);

                    int sentCount = 0;
                    int count;
                    while ((count = Bis.read(byteArray,0, frameLen))!= -1) {
                        photoBos.write(byteArray, 0, count);
                        photoBos.flush();
                        sentCount += count;

                        publishProgress(new Integer(sentCount*90 /
                                sendTo.length));
                    }

                    photoIs = photoConn.getInputStream();

                    if(photoIs == null && Thread.currentThread().isInterrupted()){
                        re[0] = handler;
                        return re;
                    }else{
                        SAXParserFactory f = SAXParserFactory.newInstance();
                        SAXParser p = f.newSAXParser();
                        XMLReader xr = p.getXMLReader();
                        xr.setContentHandler(handler.getDefaultHandler());
                        xr.setErrorHandler(handler.getDefaultHandler());
                        xr.parse(new InputSource(photoIs));
                        // 100 is published only after a parse that does not throw.
                        publishProgress(new Integer(100));
                    }

                }

            } catch (FactoryConfigurationError fe) {

            } catch (MalformedURLException ue) {
            } catch (ParserConfigurationException pe) {

            } catch (SAXException se) {

            }catch (IOException ie) {

                // Only an IOException is recorded on the StatusUpdate. MalformedURL, parser and
                // SAX failures end the task with no error set.
                error = new ProtocolError();
                error.setRequest(url);
                error.setErrorCode("error.client.socket_timeout");
                if ("en".equals(Locale.getDefault().getLanguage()
                        .toLowerCase()))
                    error.setErrorMessage("socket_timeout");
                else
                    error.setErrorMessage("\u7F51\u7EDC\u8FDE\u63A5\u8BF7\u6C42\u8D85\u65F6");
                handler.setError(error);

            } finally {
                cancelUpdatePhoto();

            }
            re[0] = handler;
            return re;

        }

        /**
         * Runs on the UI thread with the values published by doInBackground. Values that arrive
         * before the dialog exists are skipped.
         */
        protected void onProgressUpdate(Integer... progress) {
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(progress[0]);
            }
        }

        /**
         * Dismisses the dialog, then sends a message with what = 3 and no object to
         * endAlertHandler. The StatusUpdate's message is stored only in the result array.
         */
        protected void onPostExecute(Object result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            Object re[] = (Object[]) result;

            re[1] = ((StatusUpdate) re[0]).getMessage();
            
            Message endAlertMsg = Message.obtain(endAlertHandler, 3, null);
            endAlertMsg.sendToTarget();
        }

    }

    /**
     * AsyncTask that downloads a file to kaikai/cache/ktemp.kpg on external storage and, on
     * success, opens it with the package installer. execute takes the URL string, the Activity,
     * and a Handler for DownloadActivity. Progress goes to that Handler while DownloadActivity
     * reports itself on screen, and otherwise to the notification Handler created by
     * createNotification.
     */
    public class DownloadNewVersion extends AsyncTask<Object, Integer, Object> {

        /**
         * Expected byte count used for percentages. It stays 0 when the size is unknown, which
         * turns progress reporting off.
         */
        private int totalLength = 0;
        /**
         * Last percent sent to the notification, used to skip repeats of the same multiple of 5.
         */
        private int lastLen = 0;
        /**
         * Set by myCancel and checked by the copy loops after each read.
         */
        private boolean ifCancel = false;
        private Handler downHandler;
        private Activity act;

        @Override
        protected Object doInBackground(Object... params) {
   
            String url = (String) params[0];

            String needTojustUrl = url;

            act = (Activity) params[1];
            // The notification is built on the UI thread so that its Handler binds to the main
            // looper. The download itself starts without waiting for this.
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    createNotification(act);

                }

            });
            // This overwrites any Handler passed earlier through setHandler.
            downHandler = (Handler) params[2];

            if (wapIf()) {
                url = "http://" + CMWAP_GATEWAY
                        + url.substring(url.indexOf("/", 8));
            }

            try { 

                HttpGet request = new HttpGet(url);
                Locale locale = Locale.getDefault();
                request.setHeader("Accept-Language",
                        (locale.getLanguage() + "-" + locale.getCountry())
                                .toLowerCase());

                if (wapIf()) {
                    // In WAP mode only URLs in the API domain get an X-Online-Host header. Other
                    // URLs are sent to the rewritten gateway URL without it, whereas
                    // httpGetUrlAsByte sends them through getPhoto instead.
                    if (needTojustUrl.indexOf("service.example") != -1) {
                        request.setHeader("X-Online-Host", "api.service.example:"
                                + INFO.HOST_PORT);
                    }
                }

                HttpResponse response = defaultHttpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();

                HttpEntity httpEntity = response.getEntity();

                if (null != httpEntity && statusCode == HttpStatus.SC_OK) {
                    if (response.getEntity().getContentEncoding() != null
                            && response.getEntity().getContentEncoding()
                                    .getValue().toLowerCase().indexOf("gzip") >= 0) {

                        // A gzip body is inflated fully into memory first, so available() on the
                        // resulting ByteArrayInputStream gives the exact uncompressed length to
                        // use as totalLength. Running out of memory here ends the task with null.
                        InputStream is = new GZIPInputStream(
                                new ByteArrayInputStream(
                                        EntityUtils.toByteArray(httpEntity)));

                
                        is = new ByteArrayInputStream(readInStream(is));
                        totalLength = is.available();

                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            // The result of SomeUtil.isAvaiableSpace decides whether anything is
                            // written. A false result sets sdcarHaveEnoughSpace to false, and
                            // onPostExecute turns that into a toast.
                            boolean bl = SomeUtil
                                    .isAvaiableSpace(totalLength);

                            if (bl) {
                                DownloadActivity.sdcarHaveEnoughSpace = true;
                                File f = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/kaikai");

                                if (!f.exists()) {
                                    f.mkdir();

                                    File f1 = new File(
                                            Environment.getExternalStorageDirectory()
                                                    + "/kaikai/cache");

                                    if (!f1.exists()) {
                                        f1.mkdir();
                                    }
                                }

                                // Every download writes to this same path, replacing the previous
                                // file.
                                File file = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/kaikai/cache/ktemp.kpg");
                                file.getParentFile().mkdirs(); // kaikai/ may exist without cache/

                                FileOutputStream fos = new FileOutputStream(
                                        file);

                                try {
                                byte[] buffer = new byte[30 * 1024];
                                int len = 0, fileLength = 0;
                                // The loop stops at the end of the stream, or when ifCancel is
                                // seen after a read; the chunk read at that moment is not written.
                                // fileLength counts bytes written and is published as a byte
                                // count, not a percent.
                                while ((len = is.read(buffer)) != -1 && !ifCancel) {
                                    fos.write(buffer, 0, len);
                                    fos.flush();
                                    fileLength += len;

                                    if (totalLength != 0) {
                                        publishProgress(new Integer(fileLength));

                                    }
                                }

                                fos.flush();
                                } finally {
                                fos.close();
                                is.close();
                                }
                                // A cancelled download returns null, so onPostExecute takes the
                                // failure path; the partial file stays on disk.
                                if (ifCancel) {
                                    return null;
                                }
                                return file;

                            } else {
                                DownloadActivity.sdcarHaveEnoughSpace = false;
                                is.close();
                                return null;
                            }

                        } else {
                            return null;
                        }
                    } else {
                        InputStream is = httpEntity.getContent();
                     
                        // getContentLength returns -1 when the server sends no length. totalLength
                        // then stays 0, so values are still published (count is not 0) but
                        // onProgressUpdate drops them. A length above Integer.MAX_VALUE is
                        // truncated by the int cast.
                        int count = (int) httpEntity.getContentLength();
                        if (count > 0) {
                            totalLength = count;
                        }
                     
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            // With an unknown length, the space check is asked about 0 bytes.
                            boolean bl = SomeUtil
                                    .isAvaiableSpace(totalLength);

                            if (bl) {
                                DownloadActivity.sdcarHaveEnoughSpace = true;
                                File f = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/kaikai");

                                if (!f.exists()) {
                                    f.mkdir();

                                    File f1 = new File(
                                            Environment.getExternalStorageDirectory()
                                                    + "/kaikai/cache");

                                    if (!f1.exists()) {
                                        f1.mkdir();
                                    }
                                }

                                File file = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/kaikai/cache/ktemp.kpg");
                                file.getParentFile().mkdirs(); // kaikai/ may exist without cache/

                                FileOutputStream fos = new FileOutputStream(
                                        file);

                                try {
                                byte[] buffer = new byte[30 * 1024];
                                int len = 0, fileLength = 0;
                                while ((len = is.read(buffer)) != -1 && !ifCancel) {
                                    fos.write(buffer, 0, len);
                                    fos.flush();
                                    fileLength += len;

                                    if (count != 0) {
                                        publishProgress(new Integer(fileLength));
                                    }
                                }

                                fos.flush();
                                } finally {
                                fos.close();
                                is.close();
                                }
                                if (ifCancel) {
                                    return null;
                                }
                                return file;

                            } else {
                                DownloadActivity.sdcarHaveEnoughSpace = false;
                                is.close();
                                return null;
                            }

                        } else {
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            } catch (IOException ie) {
               
                // I/O errors, running out of memory and null pointers all end in null, which
                // onPostExecute reports as a failed download. sdcarHaveEnoughSpace keeps whatever
                // value it had before.
                return null;
            } catch (OutOfMemoryError me) {
              
                return null;
            } catch (NullPointerException ne) {
                return null;
            }
        }

        /**
         * Turns the bytes written into a percent: 1,000,000 of 4,000,000 gives 25. The product
         * progress*100 exceeds the int range above 21,474,836 bytes.
         */
        protected void onProgressUpdate(Integer... progress) {
          
            if (!ifCancel && totalLength > 0) {
    
                if (DownloadActivity.downloadActivityInDisplay) {
                  
                    int len = 0;
                    if (totalLength != 0) {
                        len = (progress[0].intValue() * 100) / totalLength;
                    }

                    if (downHandler != null) {

                        // DownloadActivity gets every update: arg1 is the percent, arg2 the bytes
                        // written, and what the total length.
                        Message msg = downHandler.obtainMessage();
                        msg.arg1 = len;
                        msg.arg2 = progress[0];
                        msg.what = totalLength;
                        msg.sendToTarget();
                    }
                } else {
                  
                    int len = 0;
                    if (totalLength != 0) {
                        len = (progress[0].intValue() * 100) / totalLength;
                    }

                    // The notification is updated only at each new multiple of 5, and at 1 and 3
                    // percent. With 4,000,000 bytes in total, 200,000 written gives 5 and is sent
                    // once; later reads that still give 5 are skipped. 1 and 3 bypass the lastLen
                    // test, so they are sent on every read that yields them. 0 is skipped while
                    // lastLen is 0.
                    if (((len % 5) == 0 && len != lastLen) || len == 1
                            || len == 3) {
                        lastLen = len;

                        // handler is the notification Handler created by createNotification.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = len;
                        msg.sendToTarget();
                       
                    }
                }
            }

        }

        /**
         * Runs on the UI thread. A File result marks endDownload, sends a final 100 percent update
         * to whichever Handler is active, and starts an ACTION_VIEW intent for the file with the
         * package-archive MIME type, so the system installer opens it. A null result marks
         * intoException and sends a 0 update instead.
         */
        protected void onPostExecute(Object result) {

         
            if (result != null) {
                if (result instanceof File) {
                    
                    DownloadActivity.endDownload = true;

                    if (DownloadActivity.downloadActivityInDisplay) {
                      
                        if (downHandler != null && totalLength > 0) {
                            Message msg = downHandler.obtainMessage();
                            msg.arg1 = 100;
                            msg.arg2 = totalLength;
                            msg.what = totalLength;
                            msg.sendToTarget();
                        }
                    } else {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 100;
                            msg.sendToTarget();
                        }
                    }

                    File file = (File) result;

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    act.startActivity(intent);

                }
            } else {
                // \u4E0B\u8F7D\u5931\u8D25\u4E86
              
                DownloadActivity.intoException = true;

                if (DownloadActivity.downloadActivityInDisplay) {
                  
                    if (downHandler != null && totalLength >= 0) {
                        Message msg = downHandler.obtainMessage();
                        msg.arg1 = 0;
                        msg.arg2 = 0;
                        msg.what = totalLength;
                        msg.sendToTarget();
                    }
                } else {
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 0;
                        msg.sendToTarget();
                    }
                }

                // The toast appears whenever the static space flag is false, including after
                // failures that happened before the space check ran.
                if (!DownloadActivity.sdcarHaveEnoughSpace) {
                    Toast.makeText(act, "\u6269\u5c55\u5361\u7a7a\u95f4\u4e0d\u8db3",
                            Toast.LENGTH_LONG).show();
                }
            }

        }

        /**
         * Replaces the DownloadActivity Handler. doInBackground sets it from its third argument
         * when it starts, so only a call made after that point lasts.
         */
        public void setHandler(Handler han) {
            downHandler = han;
        }

        /**
         * Marks the download as failed and asks the copy loop to stop. The task then returns null,
         * and because AsyncTask.cancel is not called, onPostExecute still runs its failure path.
         */
        public void myCancel() {

            DownloadActivity.intoException = true;
            ifCancel = true;
        }

    }

}
