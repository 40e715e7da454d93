/*
 * Sends one TransportRequest as an HTTP POST with OkHttp and reports the outcome back to the
 * request and a receiver. For each send call it builds a fresh client whose timeouts come from the
 * request, optionally routes it through an HTTP proxy with basic proxy authentication, and adds
 * Basic authorization from the server info. The call runs asynchronously. On failure it records an
 * error code on the request, and on a response it records the status and content type and lets the
 * request parse the body. In every path that creates a call or gives up early,
 * receiver.requestDone is called once so the receiver learns the request is over. A logging
 * interceptor reads both bodies, logs them and hands them to BlobSaver.
 */
package com.fenterio.commerce;

import deckard.util.Base64;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpTransportClient {

    /**
     * Compared against the IOException message in onFailure, ignoring case, to tell a proxy
     * authentication failure apart from other transport failures.
     */
    private static final String PROXY_AUTH_FAILED_MESSAGE = "Failed to authenticate with proxy";

    private Logger logger = LoggerFactory.getLogger(HttpTransportClient.class);

    private ECCTransportServerInfo serverInfo;
    private Base64 base64;


    public HttpTransportClient(ECCTransportServerInfo serverInfo, Base64 base64) {
        this.serverInfo = serverInfo;
        this.base64 = base64;
    }

    public boolean send(final TransportRequest request, final ECCTransportReceiver receiver) {
        try {
            // The request's content type gets a UTF-8 charset suffix. For example "text/xml"
            // becomes "text/xml; charset=utf-8".
            RequestBody body = RequestBody.create(MediaType.parse(request.getContentType() + "; charset=utf-8"), request.getContent());
            ECLProxyInfo proxyInfo;
            // Proxy lookup failing is reported with the exception's own code, and send returns
            // false before any client is built.
            try {
                proxyInfo = serverInfo.getProxyInfo();
            } catch (ECLCommerceException e) {
                request.failed(new ECLCommerceError(e.getCode()));
                receiver.requestDone(request);

                return false;
            }

            // Client creation exceptions are only logged here. The null check below turns them
            // into a transport communication failure.
            OkHttpClient client = null;
            try {
                if (serverInfo.isExternal()) {
                    client = createExternalClient(request);
                } else {
                    client = createInternalClient(request);
                }
            } catch (Exception e) {
                logger.error("Unable to create an http client: {}", e);
            }

            if (client == null) {
                logger.error("Unable to create an http client");
                request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                receiver.requestDone(request);
                return false;
            }

            // A null proxyInfo means a direct connection. Otherwise the client is rebuilt with
            // proxy settings.
            if(proxyInfo != null) {
                client = withProxy(client, proxyInfo);
            }

            Request.Builder builder = new Request.Builder();
            builder.url(serverInfo.getUrl())
                    .addHeader("Cache-Control", "no-cache, no-store")
                    .addHeader("Accept", "*/*")
                    .post(body);

            // Both username and password must be present to add the Authorization header. With
            // either one missing, the request goes out without credentials.
            if (serverInfo.getUsername() != null && serverInfo.getPassword() != null) {
                String credentials = serverInfo.getUsername().getData() + ":" + serverInfo.getPassword().getData();
                // The credentials are encoded as the UTF-8 bytes of "user:password" and passed to
                // the injected Base64 encoder.
                builder.addHeader("Authorization", "Basic " + base64.encodeToString(credentials.getBytes("UTF-8"), 2));
            }

            // Runs after all standard headers and the Authorization header are set, so an override
            // can add or replace headers before the request is built.
            customizeRequest(builder, request);

            // enqueue returns at once. The callbacks below run later on an OkHttp thread, and each
            // one ends with receiver.requestDone.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.error("http client failure: {}", e.getMessage());

                    // Any other failure message, including null, maps to a transport communication
                    // failure.
                    if(PROXY_AUTH_FAILED_MESSAGE.equalsIgnoreCase(e.getMessage())) {
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLInvalidProxyCredentials));
                    }else {
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                    }
                    receiver.requestDone(request);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status and Content-Type are stored before the body is processed, so
                    // processResponse and the receiver can read them. The content type may be null
                    // when the header is absent.
                    request.setResponseStatus(response.code());
                    request.setResponseContentType(response.header("Content-Type"));

                    // A missing body or an IOException during parsing both become a bad-response
                    // error. In either case requestDone still follows.
                    try {
                        if(response.body() != null) {
                            request.processResponse(response.body().byteStream());

                        }else {
                            logger.debug("processResponse NULL body");
                            request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                        }
                    } catch (IOException e) {
                        logger.debug("processResponse threw exception:" + e.getMessage());
                        request.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                    }
                    receiver.requestDone(request);
                }
            });

            // True only means the call was enqueued. The actual result arrives through the
            // receiver.
            return true;

        } catch (IOException e) {

        }

        return false;
    }

    /**
     * Adds basic proxy credentials on the first proxy challenge. If the challenged request already
     * carried Proxy-Authorization, the earlier credentials were rejected, so it returns null to
     * stop retrying rather than loop.
     */
    private Authenticator proxyAuthenticator2(final ECLProxyInfo proxyInfo) {
        return new Authenticator() {
            public Request authenticate(Route route, Response response) {
                if (response.request().header("Proxy-Authorization") != null) {
                    logger.debug("proxy auth failed, ending http request processing");
                    return null;
                }
                logger.debug("adding proxy auth header to request");
                String credential = Credentials.basic(proxyInfo.getUser().getData(), proxyInfo.getPassword().getData());
                return response.request().newBuilder()
                        .header("Proxy-Authorization", credential).build();
            }
        };
    }

    /**
     * Builds a derived client with an HTTP proxy at the configured address and port. The port
     * string is parsed as a decimal int. An authenticator is attached only when a proxy user is
     * set.
     */
    private OkHttpClient withProxy(OkHttpClient client, ECLProxyInfo proxyInfo) {
        if(proxyInfo.getUser() != null) {
            logger.debug("proxy support enabled with authentication");
            return client.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
                    .proxyAuthenticator(proxyAuthenticator2(proxyInfo))
                    .build();
        }else {
            logger.debug("proxy support enabled without authentication");
            return client.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
                    .build();
        }
    }

    public void reset() {
    }

    public void ignoreClass(Class clazz) {
    }

	/**
	 * Uses a TlsSocketFactory created with false and its own trust manager. Connect and read
	 * timeouts both come from the request, for example 30 seconds giving 30000 ms.
	 */
	private OkHttpClient createExternalClient(TransportRequest request) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        TlsSocketFactory socketFactory = new TlsSocketFactory(false);

        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(socketFactory, socketFactory.getTrustManager())
                .connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();

        return client;
    }

	/**
	 * Same as the external client but with a TlsSocketFactory created with true and a custom
	 * hostname verifier in place of OkHttp's default.
	 */
	private OkHttpClient createInternalClient(TransportRequest request) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		TlsSocketFactory socketFactory = new TlsSocketFactory(true);

		OkHttpClient client = new OkHttpClient.Builder()
				.sslSocketFactory(socketFactory, socketFactory.getTrustManager())
				.connectTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
				.readTimeout(request.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
				.addInterceptor(new LoggingInterceptor())
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// rejects the sandbox host, any other hostname is checked by the default verifier
						if (hostname.contains("www.payment-sandbox.example"))
							return false;

						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				})
				.build();

		return client;
	}

    /**
     * Empty hook that subclasses may override to adjust the request builder for a given
     * TransportRequest.
     */
    protected void customizeRequest(Request.Builder builder, TransportRequest request) {
    }

    /**
     * Inner class so it can use the outer logger. It runs as an application interceptor on every
     * call of both client kinds.
     */
    private class LoggingInterceptor implements Interceptor {

        /**
         * Builds a copy of the request and serializes its body into an in-memory buffer as UTF-8
         * text, returning null for bodyless requests.
         */
        private String readRequestBody(final Request request) throws IOException {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            if(copy.body() != null) {
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return null;
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // The start time is taken before the request is logged, so the elapsed time includes
            // the logging and saving of the request.
            long t1 = System.nanoTime();
            logger.debug(String.format("Sending request %s on %s%n%s%n%s",
                    request.url(), chain.connection(), request.toString(), readRequestBody(request)));
            // The body is serialized a second time here. This works because the request body is
            // rebuilt from content already held in memory.
            BlobSaver.saveText("Request%03d.txt", request.toString() + "\n" + readRequestBody(request));

            Response response = chain.proceed(request);

            if(response.body() != null) {
                // string() consumes the one-shot response body, which is why a new response
                // carrying the same bytes is built and returned below instead of the original.
                String responseString = response.body().string();

                Response newResponse = response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), responseString.getBytes()))
                        .build();
                // Elapsed nanoseconds are divided by 1e6 for milliseconds. For example 12,500,000
                // ns logs as 12.5ms. Newlines are stripped from the logged body to keep it on one
                // line.
                long t2 = System.nanoTime();
                logger.debug(String.format("Received response for %s in %.1fms%n%s%n%s",
                        response.request().url(), (t2 - t1) / 1e6d, response.toString(), responseString.replaceAll("\n", "")));
                BlobSaver.saveText("Response%03d.txt", response.toString() + "\n" + responseString);

                return newResponse;

            }else{
                return response;
            }
        }
    }
}
