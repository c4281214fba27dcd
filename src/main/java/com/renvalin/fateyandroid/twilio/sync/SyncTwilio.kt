package com.renvalin.fateyandroid.twilio.sync

import com.renvalin.fateyandroid.twilio.utils.ConstantTwilio

/**
 * Call state shared with the other side through a Twilio Sync document (implemented by
 * SyncTwilioImpl).
 */
interface SyncTwilio {

    /**
     * Opens the Sync document of a call.
     *
     * @param firebaseToken the Sync access token
     * @param syncToken the document's unique name
     * @param remoteAudioListener the document sid (null: opened by name)
     * @param remoteVideoListener the web token for the health checks (null: none)
     * @param isInvitingMode true on the calling side
     * @param isEnterRoom true when the call joins a room already entered
     */
    fun init(
        firebaseToken: String?,
        syncToken: String?,
        remoteAudioListener: String?,
        remoteVideoListener: String?,
        isInvitingMode: Boolean,
        callKind: ConstantTwilio.CallKind?,
        isEnterRoom: Boolean = false
    )

    fun outGoing(jsonWeb: String?, roomName: String?, webToken: String?, callKind: ConstantTwilio.CallKind?)

    fun talking()

    fun callSuccess(durationSuccess: Int)

    fun calFailed()

    fun handleDataSync(listener: HandleDataSyncListener)

    /**
     * Writes the disconnect, from the calling side when isInvitingMode.
     */
    fun disconnect(isInvitingMode: Boolean, isCallerCancel: Boolean = false)

    fun onKillSystem()

    fun updateCallDuration(callDuration: Int)

    fun handleErrorHealthCheck(listener: HealthCheckListener)

    fun shutdown()

    fun clearData()

    fun isConnected(): Boolean
}
