/*
 * Keeps one shared Twilio Sync document per call in step with local call events and, for video
 * calls, repeatedly posts a health check to the backend API. init creates a SyncClient, and once
 * it reports CONNECTED, openRoomState opens the document; every document update then runs
 * handleCheckData. The call-event methods write a status JSON straight to the document when it is
 * open and nothing is queued; otherwise they queue a DataSyncTask, and handleCheckData sends one
 * queued task per update it processes. A Handler re-posting a single message id drives the
 * health-check timer, and clearData resets all per-call state, listeners, queue and timer.
 */
package com.renvalin.fateyandroid.twilio.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvalin.fateyandroid.R;
import com.renvalin.fateyandroid.activity.FateyApplication;
import com.renvalin.fateyandroid.data.network.ApiManager;
import com.renvalin.fateyandroid.data.network.ApiResponse;
import com.renvalin.fateyandroid.data.network.ApiResponseCallback;
import com.renvalin.fateyandroid.twilio.network.response.HealthCheckResponse;
import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio;
import com.twilio.sync.ErrorInfo;
import com.twilio.sync.EventContext;
import com.twilio.sync.SuccessListener;
import com.twilio.sync.SyncClient;
import com.twilio.sync.SyncDocument;
import com.twilio.sync.SyncDocumentObserver;
import com.twilio.sync.SyncOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SyncTwilioImpl implements SyncTwilio {
    private final Context mContext;
    private final ApiManager apiManager;
    /**
     * Lazily created process-wide instance, built with the application context so it can outlive
     * any screen.
     */
    private static SyncTwilioImpl syncTwilio;
    private SyncClient syncClient;
    private SyncDocument document;
    private String documentName;// UniqueName for sendRequestApi
    private String documentSid;// Sid for init doc Sync Document connect
    /**
     * FIFO of events waiting for the document to open or for the next update; emptied by init and
     * clearData.
     */
    private final Queue<DataSyncTask> tasks = new ArrayDeque<>();
    private SyncTwilioListener syncTwilioListener;
    private boolean isConnected = false;
    /**
     * Told to disconnect when the document shows a terminal event or the health check returns
     * result 0. Both init and clearData empty it, so listeners must be registered after init.
     */
    private final List<HandleDataSyncListener> handleDataSyncListener = new ArrayList<>();

    private static final String INCOMING = "Incoming";
    private static final String DISCONNECT = "Disconnect";
    private static final String OUTGOING = "Outgoing";
    private static final String STATUS = "Status";
    private static final String SUCCESSFUL = "Successful";
    private static final String FAILURE = "Failure";
    private static final String CALL_DURATION = "CallDuration";
    private static final String TALKING = "Talking";
    private int durationSuccess = 0;
    /**
     * The only message id the timer Handler reacts to; every post and removal uses it.
     */
    private static final int MSG_UPDATE_REQUEST_SYNC = 134543;
    private Handler mHandler;
    private String webToken = "";
    /**
     * -1 means no active call, init sets OUTGOING_STATE and talking sets TALKING_STATE; it picks
     * both the timer delay and the health-check value.
     */
    private int callingState = -1;
    private boolean isOutgoing = false;
    private boolean isEnterRoom = false;
    /**
     * Set only through updateCallDuration; it is reported as the health value while talking and
     * chooses which endpoint onKillSystem calls.
     */
    private int callDuration = 0;
    private ConstantTwilio.CallKind callKind = ConstantTwilio.CallKind.VOICE;
    private static final int OUTGOING_STATE = 1;
    private static final int TALKING_STATE = 2;
    private HealthCheckListener healthCheckListener;

    private SyncTwilioImpl(Context context) {
        this.handleDataSyncListener.clear();
        mContext = context;
        apiManager = ApiManager.getInstance(context);
    }

    /**
     * Not synchronized, so the first call is expected from one thread, normally the main thread.
     */
    public static SyncTwilio getInstance() {
        if (syncTwilio == null) {
            syncTwilio = new SyncTwilioImpl(FateyApplication.getInstance());
        }
        return syncTwilio;
    }

    @Override
    public void init(String token, String documentName, String documentSid, String webToken, boolean isOutgoing, ConstantTwilio.CallKind callKind, boolean isEnterRoom) {
        this.isEnterRoom = isEnterRoom;
        this.callKind = callKind;
        this.isOutgoing = isOutgoing;
        this.documentName = documentName;
        this.documentSid = documentSid;
        this.callingState = OUTGOING_STATE;
        this.webToken = webToken;
        this.handleDataSyncListener.clear();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(documentName)) return;
        tasks.clear();
        if (isConnected) {
            shutdown();
        }
        isConnected = false;
        if (mHandler != null) {
            // Removing pending messages before dropping the old Handler keeps two timer loops from
            // posting at once.
            mHandler.removeMessages(MSG_UPDATE_REQUEST_SYNC);
            mHandler = null;
        }
        mHandler = getTimer();
        mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_SYNC);
        SyncClient.create(mContext, token, SyncClient.Properties.defaultProperties(),
                new SuccessListener<SyncClient>() {
                    @Override
                    public void onSuccess(final SyncClient syncClient) {
                        Timber.tag("SyncTwilio TAG").d("init Sync Success");
                        SyncTwilioImpl.this.syncClient = syncClient;
                        SyncTwilioImpl.this.syncClient.setListener(new SyncClient.SyncClientListener() {
                            @Override
                            public void onTokenAboutToExpire() {
                            }

                            @Override
                            public void onTokenExpired() {
                            }

                            @Override
                            public void onConnectionStateChanged(SyncClient.ConnectionState state) {
                                if (state == SyncClient.ConnectionState.CONNECTED) {
                                    // Runs on every transition to CONNECTED, so a reconnect opens
                                    // the document again.
                                    openRoomState(documentName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Timber.tag("SyncTwilio TAG").d("init Sync Error");
                    }
                });
    }

    private void openRoomState(final String documentName) {
        if (syncClient == null) return;
        // A known sid is preferred over the unique name; outGoing passes a null sid, so that path
        // opens by name. The document is opened with a TTL of 3600 seconds.
        final String key = TextUtils.isEmpty(documentSid) ? documentName : documentSid;
        syncClient.openDocument(SyncOptions.create().openWithSidOrUniqueName(key).withTtl(3600), new SyncDocumentObserver() {
            @Override
            public void onUpdated(EventContext eventContext, JSONObject current, JSONObject previous) {
                Timber.tag("SyncTwilio TAG").d("is local%s", eventContext.isLocal());
                // Updates are handled whether or not they are local, so each received update can
                // release one queued task.
                handleCheckData(current);
            }
        }, new SuccessListener<SyncDocument>() {

            @Override
            public void onSuccess(SyncDocument document) {
                Timber.tag("SyncTwilio TAG").d("init Doc Success");
                isConnected = true;
                SyncTwilioImpl.this.document = document;
                if (syncTwilioListener != null) {
                    syncTwilioListener.onLoadSuccess();
                }
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_UPDATE_REQUEST_SYNC);
                    mHandler = null;
                }
                // Restarting the timer here replaces the loop started in init with one tied to the
                // opened document.
                mHandler = getTimer();
                mHandler.sendEmptyMessage(MSG_UPDATE_REQUEST_SYNC);
                // Processing the current data at once lets the first queued task, such as the
                // Outgoing status from outGoing, go out without waiting for a remote update.
                handleCheckData(document.getData());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Timber.tag("SyncTwilio TAG").d("init Doc Error");
            }
        });
    }

    private void sendData(JSONObject jsonDocument) {
        // Writes made before the document opens are dropped; the public methods avoid this by
        // queueing while document is null.
        if (document == null) {
            return;
        }
        // The given JSON becomes the document's data; the success result is not used.
        document.setData(jsonDocument, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        });
    }

    /**
     * createDocument(STATUS, TALKING) yields {"Resource":"Status","Event":"Talking"}.
     */
    private JSONObject createDocument(String resource, String event) {
        JSONObject data = new JSONObject();
        try {
            data.put("Resource", resource);
            data.put("Event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same shape plus a numeric "Value"; for example, a success lasting 30 gives
     * {"Resource":"CallDuration","Event":"Successful","Value":30}.
     */
    private JSONObject createDocument(String resource, String event, int duration) {
        JSONObject data = new JSONObject();
        try {
            data.put("Resource", resource);
            data.put("Event", event);
            data.put("Value", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Missing keys count as empty strings. A Successful or Failure event, or a Disconnect resource
     * from either side, ends the call: listeners are told, state is cleared, and queued tasks are
     * discarded. Any other content releases at most one task. For example, receiving
     * {"Resource":"Status","Event":"Talking"} with task 4 at the head writes the
     * CallDuration/Successful document.
     */
    private void handleCheckData(JSONObject document) {
        Timber.tag("SyncTwilio TAG receive").d(document.toString());
        String event = "";
        String resource = "";
        try {
            if (document.has("Event")) {
                event = document.getString("Event");
            }
            if (document.has("Resource")) {
                resource = document.getString("Resource");
            }
            if (event.equals(SUCCESSFUL) || event.equals(FAILURE) || resource.equals(DISCONNECT)) {
                for (HandleDataSyncListener listener : handleDataSyncListener) {
                    if (listener == null) {
                        continue;
                    }
                    listener.disconnect();
                }
                // Clearing after the loop keeps the listener list from being modified while it is
                // iterated.
                clearData();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataSyncTask dataSyncTask = tasks.poll();
        if (dataSyncTask == null) {
            return;
        }
        // Task codes are 1 outgoing, 2 talking, 3 failed, 4 success and 5 disconnect; any other
        // code is polled and dropped.
        switch (dataSyncTask.getTask()) {
            case 1:
                Timber.tag("SyncTwilio TAG").d("OUTGOING");
                this.sendData(createDocument(STATUS, OUTGOING, 0));
                break;
            case 2:
                Timber.tag("SyncTwilio TAG").d("TALKING");
                this.sendData(createDocument(STATUS, TALKING));
                break;
            case 4:
                Timber.tag("SyncTwilio TAG").d("CALL_SUCCESS");
                this.sendData(createDocument(CALL_DURATION, SUCCESSFUL, durationSuccess));
                break;
            case 3:
                Timber.tag("SyncTwilio TAG").d("CALL_FAILED");
                this.sendData(createDocument(CALL_DURATION, FAILURE, 0));
                break;
            case 5:
                Timber.tag("SyncTwilio TAG").d("CALL_DISCONNECT");
                // A disconnect task without a direction has already been removed from the queue,
                // so it is lost.
                if (dataSyncTask.getFromOutgoing() == null) return;
                boolean fromOutgoing = dataSyncTask.getFromOutgoing();
                this.sendData(createDocument(DISCONNECT, fromOutgoing ? OUTGOING : INCOMING));
        }
    }

    @Override
    public void shutdown() {
        Timber.tag("SyncTwilio TAG").d("shutdown");
        if (syncClient != null) {
            syncClient.shutdown();
            document = null;
        }
    }

    @Override
    public void clearData() {
        Timber.tag("SyncTwilio TAG").d("clearData");
        this.isEnterRoom = false;
        this.callKind = null;
        this.callDuration = 0;
        this.documentName = null;
        this.documentSid = null;
        this.webToken = null;
        this.callingState = -1;
        tasks.clear();
        durationSuccess = 0;
        document = null;
        syncTwilioListener = null;
        healthCheckListener = null;
        handleDataSyncListener.clear();
        isConnected = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_REQUEST_SYNC);
            mHandler = null;
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void outGoing(String jsonWeb, String roomName, String webToken, ConstantTwilio.CallKind callKind) {
        // init runs first because it clears the queue; the Outgoing task added afterwards survives
        // and is sent when the document opens.
        this.init(jsonWeb, roomName, null, webToken, true, callKind, false);
        tasks.add(new DataSyncTask(1));
    }

    @Override
    public void talking() {
        // The state is set even when the event is queued, so the next timer tick already uses the
        // 15-second talking delay.
        this.callingState = TALKING_STATE;
        Timber.tag("SyncTwilio TAG").d("talking");
        // Sending directly only when the queue is empty keeps events in call order behind anything
        // still waiting.
        if (document != null && tasks.isEmpty()) {
            this.sendData(createDocument(STATUS, TALKING));
            return;
        }
        tasks.add(new DataSyncTask(2));
    }

    @Override
    public void callSuccess(int durationSuccess) {
        Timber.tag("SyncTwilio TAG").d("callSuccess");
        this.durationSuccess = durationSuccess;
        if (document != null && tasks.isEmpty()) {
            this.sendData(createDocument(CALL_DURATION, SUCCESSFUL, this.durationSuccess));
        } else {
            tasks.add(new DataSyncTask(4));
        }
        // A finished call stops the health-check timer, but a later document open would start it
        // again.
        removeSendHealthCheck();
    }

    @Override
    public void calFailed() {
        Timber.tag("SyncTwilio TAG").d("calFailed");
        if (document != null && tasks.isEmpty()) {
            this.sendData(createDocument(CALL_DURATION, FAILURE, 0));
        } else {
            tasks.add(new DataSyncTask(3));
        }
    }

    @Override
    public void handleDataSync(HandleDataSyncListener listener) {
        handleDataSyncListener.add(listener);
    }

    @Override
    public void disconnect(boolean fromOutgoing, boolean isTimeout) {
        Timber.tag("SyncTwilio TAG").d("Disconnect Timeout%s", isTimeout);
        String disconnectFrom = fromOutgoing ? OUTGOING : INCOMING;
        // Same ordering rule as talking: queue behind pending events, otherwise write now.
        if (document != null && tasks.isEmpty()) {
            this.sendData(createDocument(DISCONNECT, disconnectFrom));
        } else {
            tasks.add(new DataSyncTask(5, fromOutgoing));
        }
        removeSendHealthCheck();
    }

    /**
     * One timer tick: unless there is a webToken and the call is video, nothing is rescheduled and
     * the loop ends. Otherwise it sends a health check and re-posts after 3 seconds while outgoing
     * or 15 seconds while talking; any other state, such as -1 after clearData, also ends the
     * loop.
     */
    private void sendRequest() {
        if (TextUtils.isEmpty(webToken)) {
            Timber.tag("SyncTwilio TAG").d("don't sendRequest");
            return;
        }
        if (callKind != ConstantTwilio.CallKind.VIDEO) {
            Timber.tag("SyncTwilio TAG").d("don't sendRequest");
            return;
        }
        sendApiHealthCheck();
        if (mHandler != null) {
            if (callingState == OUTGOING_STATE) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_SYNC, 3 * 1000);
            } else if (callingState == TALKING_STATE) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_SYNC, 5 * 3 * 1000);
            }
        }
    }

    private Handler getTimer() {
        // The no-argument Handler binds to the calling thread's Looper, so init and document
        // callbacks must run on a thread that has one.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_REQUEST_SYNC) {
                    sendRequest();
                }
            }
        };
    }


    private void sendApiHealthCheck() {
        if (TextUtils.isEmpty(webToken) || TextUtils.isEmpty(documentName)) {
            Timber.tag("SyncTwilio TAG").d("health check don't sendRequest");
            return;
        }
        if (callKind != ConstantTwilio.CallKind.VIDEO) {
            Timber.tag("SyncTwilio TAG").d("health check don't sendRequest");
            return;
        }
        // The value is 0 once the room has been entered and -1 before; while talking it becomes
        // callDuration, so talking with callDuration 42 sends 42.
        int value = isEnterRoom ? 0 : -1;
        if (callingState == OUTGOING_STATE) {
            Timber.tag("SyncTwilio TAG").d("sendRequest-3000 + value = %s", value);
        } else if (callingState == TALKING_STATE) {
            Timber.tag("SyncTwilio TAG").d("sendRequest-15000 + value = %s", value);
            value = callDuration;
        } else {
            Timber.tag("SyncTwilio TAG").d("sendRequest + value = %s", value);
        }
        apiManager.sendHealthCheck(value, webToken, "HealthCheck", documentName, "Alive", new ApiResponseCallback<ApiResponse<HealthCheckResponse>>() {
            @Override
            public void onSuccess(ApiResponse<HealthCheckResponse> response) {
                Timber.tag("SyncTwilio TAG").d("sendRequest-sendHealthCheck-success : %s",
                        response.getData() != null ? response.getData().getMessage() : null);
                //Error message
                if (healthCheckListener != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getMessage())) {
                    // A non-empty message is reported as an error even when the request itself
                    // succeeded.
                    healthCheckListener.onError(response.getData().getMessage());
                }

                //Call Disconnect
                if (response.getData() != null && response.getData().getResult() == 0) {
                    // Result 0 ends the call locally in the same way a terminal document event
                    // does.
                    for (HandleDataSyncListener listener : handleDataSyncListener) {
                        if (listener == null) {
                            continue;
                        }
                        listener.disconnect();
                    }
                    clearData();
                }
            }
            @Override
            public void onError(Throwable e) {
                Timber.tag("SyncTwilio TAG").d("sendRequest-sendHealthCheck-error");
                if (healthCheckListener != null) {
                    // Transport failures are shown as the localized no-internet text, not the
                    // exception message.
                    healthCheckListener.onError(mContext.getString(R.string.not_connected_internet));
                }
            }

            @Override
            public void onErrorFromServer(int httpCode, String message) {
                Timber.tag("SyncTwilio TAG").d("sendRequest-sendHealthCheck-error-From-Server");
                if (healthCheckListener != null) {
                    healthCheckListener.onError(message);
                }
            }
        });
    }

    @Override
    public void onKillSystem() {
        if (TextUtils.isEmpty(webToken)) {
            return;
        }
        if (callKind != ConstantTwilio.CallKind.VIDEO) {
            return;
        }
        sendApiDisconnect();
    }

    private void sendApiDisconnect() {
        if (TextUtils.isEmpty(webToken) || TextUtils.isEmpty(documentName)) {
            return;
        }
        if (callKind != ConstantTwilio.CallKind.VIDEO) {
            return;
        }
        // A positive duration is sent as a successful call with that duration; otherwise a
        // Disconnect event is sent with its direction taken from init's isOutgoing. For example,
        // an outgoing call with callDuration 0 sends Disconnect/Outgoing.
        if (callDuration > 0) {
            apiManager.sendCallSuccessEvent(CALL_DURATION, SUCCESSFUL, callDuration, documentName, webToken,
                    new ApiResponseCallback<ApiResponse<HealthCheckResponse>>() {
                        @Override
                        public void onSuccess(ApiResponse<HealthCheckResponse> response) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-CallDuration-success%s",
                                    response.getData() != null ? response.getData().getMessage() : null);
                            //Error message
                            if (healthCheckListener != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getMessage())) {
                                healthCheckListener.onError(response.getData().getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-CallDuration-error");
                        }

                        @Override
                        public void onErrorFromServer(int httpCode, String message) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-CallDuration-error");
                        }
                    });
        } else {
            apiManager.sendDisconnectEvent(DISCONNECT, isOutgoing ? OUTGOING : INCOMING, documentName, webToken,
                    new ApiResponseCallback<ApiResponse<HealthCheckResponse>>() {
                        @Override
                        public void onSuccess(ApiResponse<HealthCheckResponse> response) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-Disconnect-success : %s",
                                    response.getData() != null ? response.getData().getMessage() : null);
                            //Error message
                            if (healthCheckListener != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getMessage())) {
                                healthCheckListener.onError(response.getData().getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-Disconnect-error");
                        }

                        @Override
                        public void onErrorFromServer(int httpCode, String message) {
                            Timber.tag("SyncTwilio TAG").d("sendRequest-Disconnect-error");
                        }
                    });
        }
    }

    @Override
    public void updateCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public void handleErrorHealthCheck(HealthCheckListener listener) {
        // Holds a single listener, replaced on each call and dropped by clearData.
        healthCheckListener = listener;
    }

    private void removeSendHealthCheck() {
        // Dropping the Handler as well as its pending message means the tick already running
        // cannot reschedule itself.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_REQUEST_SYNC);
            mHandler = null;
        }
    }
}
