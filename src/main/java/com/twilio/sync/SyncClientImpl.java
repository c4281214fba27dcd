/*
 * Builds a client by collecting configuration, device metadata and a PEM certificate bundle in
 * Java, then handing them to a native core that returns a long handle from nativeInit. create
 * loads the native libraries and sets the native log level before the private constructor runs.
 * The open, updateToken and shutdown calls check the disposed flag first and then delegate to
 * native methods, wrapping listeners in forwarders. Two callback objects registered on the
 * Application share the wasBackgrounded flag: a UI-hidden trim event sets it, and the next
 * activity create, start or resume clears it and calls reconnect. shutdown unregisters both
 * callbacks and releases the native side; later guarded calls throw IllegalStateException.
 */
package com.twilio.sync;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.twilio.messaging.internal.Logger;
import com.twilio.sync.internal.HandlerUtil;
import com.twilio.sync.internal.LibLoader;
import com.twilio.sync.internal.SuccessListenerForwarder;
import com.twilio.sync.internal.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SyncClientImpl implements SyncClient, Disposable {
    private static final Logger logger = Logger.getLogger(SyncClientImpl.class);
    /**
     * Set only by dispose; checkDisposed and checkForegrounded read it, so a disposed client
     * neither accepts calls nor reconnects.
     */
    private boolean isDisposed = false;
    /**
     * Handle to the native client; zero means native init failed or the client has been disposed.
     */
    private long nativeHandle;
    private LifecycleListener lifecycleListener;
    private LifecycleListener2 lifecycleListener2;
    /**
     * Holds the forwarder last passed to nativeSetListener; null until setListener is first
     * called.
     */
    private SyncClientListener listener = null;
    /**
     * Shared between the two lifecycle callbacks: set on a UI-hidden trim event, cleared when an
     * activity next appears.
     */
    private boolean wasBackgrounded = false;

    /**
     * Null context, token or properties fail fast with IllegalStateException, before any callback
     * registration or native call.
     */
    private SyncClientImpl(Context context, final String token, final Properties properties,
                           final SuccessListener<SyncClient> listener) {
        if (context == null) {
            throw new IllegalStateException("Context cannot be null in SyncClient constructor");
        }
        if (token == null) {
            throw new IllegalStateException("Token cannot be null in SyncClient constructor");
        }
        if (properties == null) {
            throw new IllegalStateException("Properties cannot be null in SyncClient constructor");
        }
        if (listener == null) {
            throw new IllegalStateException("Listener cannot be null in SyncClient constructor");
        }

        // The preferences file is named after the application package and opened in private mode;
        // it is passed to nativeInit.
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);

        // The cast requires the application context to be an Application. Both callbacks are
        // registered before the native call, so the failure path below must unregister them.
        Application app = (Application) context.getApplicationContext();
        lifecycleListener = new LifecycleListener(app);
        lifecycleListener2 = new LifecycleListener2(app);

        final String caCerts = readCertificateStore(context, properties);

        // Starts with app name and version read from the context; system properties may override
        // them below.
        ClientMetadata metadata = new ClientMetadata();
        metadata.app = Utils.getAppName(context);
        metadata.appv = Utils.getAppVersion(context);

        // Only PropertiesImpl carries system properties. env and envv are copied even when null,
        // while app and appv replace the context-derived values only when present, e.g. an "appv"
        // of "2.0" replaces the version read from the package.
        if (properties instanceof PropertiesImpl) {
            final PropertiesImpl propsImpl = (PropertiesImpl) properties;
            metadata.env = propsImpl._sysPropGet("env");
            metadata.envv = propsImpl._sysPropGet("envv");

            String tmp = propsImpl._sysPropGet("app");
            if (tmp != null) {
                metadata.app = tmp;
            }
            tmp = propsImpl._sysPropGet("appv");
            if (tmp != null) {
                metadata.appv = tmp;
            }
        }

        // Platform fields are fixed or read from Build and the JVM, so the caller's properties
        // cannot change them.
        metadata.os = "Android";
        metadata.osv = Build.VERSION.RELEASE;
        metadata.osa = System.getProperty("os.arch");
        metadata.dev = Utils.getDeviceName();
        metadata.devv = Utils.getDeviceManufacturer();
        metadata.devt = Utils.getDeviceType();
        metadata.sdk = "Android";
        metadata.sdkv = getSdkVersion();

        // Build details go to the debug log only and are not part of the metadata.
        logger.d("BOARD " + Build.BOARD);
        logger.d("BRAND " + Build.BRAND);
        logger.d("DEVICE " + Build.DEVICE);
        logger.d("DISPLAY " + Build.DISPLAY);
        logger.d("FINGERPRINT " + Build.FINGERPRINT);
        logger.d("HARDWARE " + Build.HARDWARE);
        logger.d("MANUFACTURER " + Build.MANUFACTURER);
        logger.d("MODEL " + Build.MODEL);
        logger.d("PRODUCT " + Build.PRODUCT);

        // The listener goes to the native side together with the handle request; a returned handle
        // of zero signals failure.
        nativeHandle = nativeInit(token, properties.getRegion(), getSdkVersion(), metadata,
                sharedPref, caCerts, listener);
        // Without unregistering, the Application would keep references to this half-built client
        // after the exception.
        if (nativeHandle == 0) {
            lifecycleListener.unregister();
            lifecycleListener = null;
            lifecycleListener2.unregister();
            lifecycleListener2 = null;
            // Init failed to instantiate properly
            throw new IllegalStateException("Native init failed for com.twilio.sync.SyncClient");
        }
    }

    /**
     * Entry point behind SyncClient.create; the order of steps matters because the constructor
     * calls native methods.
     */
    public static void create(final Context context, final String token, final Properties properties,
                              final SuccessListener<SyncClient> listener) {
        // Must run before nativeSetLogLevel and nativeInit, otherwise their native symbols are not
        // bound.
        LibLoader.loadNativeLibraries(context);
        dumpSdkVersion();
        nativeSetLogLevel(Logger.getLogLevel());
        // The instance is not returned here; the caller receives the client only through the
        // forwarded listener given to nativeInit.
        new SyncClientImpl(context, token, properties, new SuccessListenerForwarder<>(listener));
    }

    /**
     * Reads the PEM text bundled as the raw resource named "rootcert" and returns it unchanged.
     */
    private StringBuilder fallbackCopy(Context context) throws IOException {
        //read and return the default root PEM as used
        final int CERT_SPOOL_BLOCK = 4096;
        InputStream is = null;
        StringBuilder contents = null;

        // The resource is looked up by name at runtime in the calling package's raw resources.
        int rootcert = context.getResources()
                .getIdentifier("rootcert", "raw", context.getPackageName());
        is = context.getResources().openRawResource(rootcert);

        contents = new StringBuilder();

        try {
            char[] read_buffer = new char[CERT_SPOOL_BLOCK];
            Reader in = new InputStreamReader(is, "UTF-8");
            // Reads in blocks of 4096 chars until read returns -1; a 10000-char file arrives as
            // 4096, 4096 and 1808 chars.
            for (;;) {
                int rsz = in.read(read_buffer, 0, read_buffer.length);
                if (rsz < 0) {
                    break;
                }
                contents.append(read_buffer, 0, rsz);
            }
        } finally {
            // Closing in finally releases the resource stream even when decoding or reading
            // throws.
            is.close();
        }
        return contents;
    }

    /**
     * Returns the CA certificates as one PEM string, taken from the platform trust store when
     * deferCA is set and otherwise from the bundled file.
     */
    private String readCertificateStore(Context context, final Properties properties) {
        List<X509Certificate> builtinCertList = new ArrayList<>();
        boolean loadFailed = false;

        if (properties.getDeferCA()) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // Initialising with a null KeyStore makes the factory use the platform's default
                // trust store.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    X509TrustManager xtm = (X509TrustManager) tm;
                    if (xtm == null) {
                        continue;
                    }
                    builtinCertList.addAll(Arrays.asList(xtm.getAcceptedIssuers()));
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Only noted here; the fallback decision below reads the flag.
                loadFailed = true;
            }
        }

        StringBuilder contents = new StringBuilder();
        try {
            // The bundled file is used when deferCA is off, when loading failed, or when the
            // platform returned no issuers.
            if (builtinCertList.size() == 0 || loadFailed || !properties.getDeferCA()) {
                // catch case of trustmanagers not helping or user backing out of the feature
                contents = fallbackCopy(context);
            } else {
                try {
                    for (X509Certificate crt: builtinCertList) {
                        // Each certificate's DER bytes are Base64-encoded between BEGIN and END
                        // markers; Base64.DEFAULT ends the text with a newline, so the END marker
                        // starts its own line.
                        contents.append(
                                "\n" + "-----BEGIN CERTIFICATE-----\n" +
                                        Base64.encodeToString(crt.getEncoded(), Base64.DEFAULT) +
                                        "-----END CERTIFICATE-----\n");
                    }
                } catch (CertificateEncodingException cee) {
                    Log.e("ChatClient", "SSL CA store error - fallback to default", cee);
                    // One unencodable certificate discards the whole platform list and the bundled
                    // file is used instead.
                    contents = fallbackCopy(context);
                }
            }
        } catch (IOException ioe) {
            // On a read failure the text built so far is returned: empty when the bundled file was
            // the only source, or the PEM blocks appended before an encoding error.
            logger.e("Unable to install SSL certificate - connections will fail");
        }

        return contents.toString();
    }

    /**
     * Raises the logger to INFO just long enough to print the version, then restores the caller's
     * level; static synchronization stops two callers from interleaving the save and restore.
     */
    public static synchronized void dumpSdkVersion() {
        int currentLevel = Logger.getLogLevel();
        Logger.setLogLevel(android.util.Log.INFO);
        logger.i("Twilio Sync SDK version " + getSdkVersion());
        Logger.setLogLevel(currentLevel);
    }

    @Override
    public void updateToken(final String token, final SuccessListener<Void> listener) {
        checkDisposed("updateToken");
        // Token validation happens before the native call; unlike the open calls, the listener
        // reaches native code without a forwarder.
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Error updating token, null or empty token provided");
        }

        nativeUpdateToken(token, listener);
    }

    @Override
    public void shutdown() {
        checkDisposed("shutdown");
        // Callbacks are unregistered before the native shutdown so no lifecycle event can call
        // reconnect during teardown; dispose then finds both fields null and only releases the
        // native side.
        synchronized (this) {
            lifecycleListener.unregister();
            lifecycleListener = null;
            lifecycleListener2.unregister();
            lifecycleListener2 = null;
            nativeShutdown();
            dispose();
        }
    }

    @Override
    public void openDocument(final SyncOptions syncOptions,
                             final SyncDocumentObserver syncDocumentObserver,
                             final SuccessListener<SyncDocument> listener) {
        checkDisposed("openDocument");
        // Each open call wraps the caller's listener in a forwarder before handing it to the
        // native side.
        nativeOpenDocument(syncOptions, syncDocumentObserver,
                new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void openList(final SyncOptions syncOptions,
                         final SyncListObserver syncListObserver,
                         final SuccessListener<SyncList> listener) {
        checkDisposed("openList");
        nativeOpenList(syncOptions, syncListObserver, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void openMap(final SyncOptions syncOptions,
                        final SyncMapObserver syncMapObserver,
                        final SuccessListener<SyncMap> listener) {
        checkDisposed("openMap");
        nativeOpenMap(syncOptions, syncMapObserver, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void openStream(final SyncOptions syncOptions,
                           final SyncStreamObserver syncStreamObserver,
                           final SuccessListener<SyncStream> listener) {
        checkDisposed("openStream");
        nativeOpenStream(syncOptions, syncStreamObserver, new SuccessListenerForwarder<>(listener));
    }

    @Override
    public void setListener(final SyncClientListener syncClientListener) {
        // A null argument still installs a forwarder; it drops each event because its run-time
        // null check fails.
        listener = new SyncClientListenerForwarder(syncClientListener);
        nativeSetListener(listener);

        if (syncClientListener != null) {
            // Reports the current state once, straight on the calling thread, so the caller knows
            // the state before the first native event.
            syncClientListener.onConnectionStateChanged(getConnectionState());
        }
    }

    /**
     * Updates the Java logger first, then loads the native libraries (the overload without a
     * context) so nativeSetLogLevel is bound.
     */
    public static void setLogLevel(final int level) {
        Logger.setLogLevel(level);

        LibLoader.loadNativeLibraries();
        nativeSetLogLevel(level);
    }

    @Override
    public void dispose() {
        checkDisposed("dispose");
        if (lifecycleListener != null) {
            lifecycleListener.unregister();
            lifecycleListener = null;
        }
        if (lifecycleListener2 != null) {
            lifecycleListener2.unregister();
            lifecycleListener2 = null;
        }
        // The handle is cleared only after the native release, and the flag set last.
        nativeDispose();
        nativeHandle = 0;
        isDisposed = true;
    }

    /**
     * The method name goes into the exception message to show which call hit a disposed client.
     */
    private void checkDisposed(String methodName) {
        if (isDisposed) {
            throw new IllegalStateException(
                    "Attempt to use a disposed object in SyncClient#" + methodName);
        }
    }

    /**
     * Returns a fixed string that is also sent to nativeInit and stored as metadata.sdkv.
     */
    public static String getSdkVersion() { return "1.0.2-a1ebb99e"; }


    /**
     * Plain holder filled by the constructor and passed to nativeInit; each field has a matching
     * getter.
     */
    private static class ClientMetadata {
        public String getEnv() {
            return env;
        }

        public String getEnvv() {
            return envv;
        }

        public String getOs() {
            return os;
        }

        public String getOsv() {
            return osv;
        }

        public String getOsa() {
            return osa;
        }

        public String getDev() {
            return dev;
        }

        public String getDevv() {
            return devv;
        }

        public String getDevt() {
            return devt;
        }

        public String getApp() {
            return app;
        }

        public String getAppv() {
            return appv;
        }

        public String getSdk() {
            return sdk;
        }

        public String getSdkv() {
            return sdkv;
        }

        public String env;
        public String envv;
        public String os;
        public String osv;
        public String osa;
        public String dev;
        public String devv;
        public String devt;
        public String app;
        public String appv;
        public String sdk;
        public String sdkv;
    }

    /**
     * Immutable result of the builder, except that sysProps is the builder's own map held by
     * reference.
     */
    public static class PropertiesImpl implements Properties {
        private final boolean deferCA;
        private String region;
        /**
         * Keys such as env, envv, app and appv are read by the SyncClientImpl constructor.
         */
        private final Map<String, String> sysProps;

        protected PropertiesImpl(String region, boolean deferCA, Map<String, String> sysProps) {
            this.region = region;
            this.deferCA = deferCA;
            this.sysProps = sysProps;
        }

        public String getRegion() {
            return region;
        }

        public boolean getDeferCA() {
            return deferCA;
        }

        /**
         * Returns null for an absent key, which the constructor uses to keep its default app name
         * and version.
         */
        public String _sysPropGet(String key) {
            return sysProps.get(key);
        }

        public static Properties.Builder builder() {
            return new BuilderImpl();
        }

        /**
         * Yields region "us1", deferCA false and an empty system property map.
         */
        public static Properties defaultProperties() {
            return builder().createProperties();
        }

        /**
         * Setters return this for chaining; _sysPropSet returns nothing, so it cannot be chained.
         */
        public static class BuilderImpl implements Builder {
            public Builder setRegion(String region) {
                this.region = region;
                return this;
            }

            public Builder setDeferCertificateTrustToPlatform(boolean defer) {
                this.deferCA = defer;
                return this;
            }

            /**
             * Entries added after createProperties are still seen by Properties built earlier,
             * because the map is shared.
             */
            public void _sysPropSet(String key, String value) {
                sysProps.put(key, value);
            }

            public Properties createProperties() {
                return new PropertiesImpl(region, deferCA, sysProps);
            }

            private String region = "us1";
            private boolean deferCA = false;

            private Map<String, String> sysProps = new HashMap<>();
        }
    }

    /**
     * Re-posts each client event onto the handler from HandlerUtil, so the user listener runs
     * there rather than on the calling thread.
     */
    private class SyncClientListenerForwarder implements SyncClientListener {
        final Handler handler;
        final SyncClientListener listener;

        SyncClientListenerForwarder(final SyncClientListener listener) {
            handler = HandlerUtil.setupListenerHandler();
            this.listener = listener;
        }

        @Override
        public void onConnectionStateChanged(final ConnectionState newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, so a null listener set through setListener
                    // turns each event into a no-op.
                    if (listener != null) {
                        listener.onConnectionStateChanged(newState);
                    }
                }
            });
        }

        @Override
        public void onTokenAboutToExpire() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTokenAboutToExpire();
                    }
                }
            });
        }

        @Override
        public void onTokenExpired() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTokenExpired();
                    }
                }
            });
        }
    };

    /**
     * Detects the return to foreground: any activity created, started or resumed after a UI-hidden
     * event triggers one reconnect.
     */
    private final class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        private Application app;

        LifecycleListener(Application app) {
            this.app = app;
            app.registerActivityLifecycleCallbacks(this);
            logger.d("Subscribed to ActivityLifecycleCallbacks");
        }

        /**
         * Clears the Application reference after unregistering; shutdown and dispose null out this
         * object afterward.
         */
        void unregister() {
            app.unregisterActivityLifecycleCallbacks(this);
            app = null;
            logger.d("Unsubscribed from ActivityLifecycleCallbacks");
        }

        /**
         * Clearing the flag before reconnect makes later activity events in the same foreground
         * pass skip the reconnect.
         */
        private void checkForegrounded() {
            if (wasBackgrounded && !isDisposed) {
                logger.d("Application foregrounded");
                wasBackgrounded = false;
                reconnect();
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle bundle) {
            checkForegrounded();
        }
        @Override public void onActivityStarted(Activity activity) {
            checkForegrounded();
        }
        @Override public void onActivityResumed(Activity activity) {
            checkForegrounded();
        }
        /**
         * Pauses, stops and destruction are ignored; backgrounding is detected through trim events
         * instead.
         */
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Watches memory trim events only to notice that the app's UI has been hidden.
     */
    private final class LifecycleListener2 implements ComponentCallbacks2 {
        private Application app;

        LifecycleListener2(Application app) {
            this.app = app;
            app.registerComponentCallbacks(this);
            logger.d("Subscribed to ComponentCallbacks2");
        }

        void unregister() {
            app.unregisterComponentCallbacks(this);
            app = null;
            logger.d("Unsubscribed from ComponentCallbacks2");
        }

        /**
         * Only the exact UI_HIDDEN level sets the flag; other trim levels leave it unchanged.
         */
        @Override public void onTrimMemory(int level) {
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                wasBackgrounded = true;
                logger.d("Application backgrounded");
            }
        }
        @Override public void onConfigurationChanged(Configuration configuration) {}
        @Override public void onLowMemory() {}
    }

    /**
     * Native query used by setListener to report the current state.
     */
    @Override
    public native ConnectionState getConnectionState();

    /**
     * Returns the native client handle, or zero when initialisation fails.
     */
    private native long nativeInit(final String fpaToken,
                                   final String region,
                                   final String sdkVersion,
                                   final ClientMetadata clientMetadata,
                                   final SharedPreferences sharedPref,
                                   final String caCerts,
                                   final SuccessListener<SyncClient> listener);

    private native void nativeUpdateToken(final String token, final SuccessListener<Void> listener);

    private native void nativeOpenDocument(final SyncOptions syncOptions,
                                           final SyncDocumentObserver syncDocumentObserver,
                                           final SuccessListener<SyncDocument> listener);

    private native void nativeOpenList(final SyncOptions syncOptions,
                                       final SyncListObserver syncListObserver,
                                       final SuccessListener<SyncList> listener);

    private native void nativeOpenMap(final SyncOptions syncOptions,
                                      final SyncMapObserver syncMapObserver,
                                      final SuccessListener<SyncMap> listener);

    private native void nativeOpenStream(final SyncOptions syncOptions,
                                         final SyncStreamObserver syncStreamObserver,
                                         final SuccessListener<SyncStream> listener);

    private native void nativeShutdown();

    private native void nativeDispose();

    private native static void nativeSetLogLevel(final int logLevel);

    private native void nativeSetListener(final SyncClientListener listener);

    /**
     * Native reconnect, called only from checkForegrounded.
     */
    private native void reconnect();

    private native void simulateCrash(int type);
}
