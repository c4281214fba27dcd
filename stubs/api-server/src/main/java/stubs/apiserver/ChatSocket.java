/*
 * Stand-in for the app's chat socket server (socket.io, which MainActivity and TalkRoomActivity
 * reach with io.socket:socket.io-client 1.0.0), on netty-socketio. Started and stopped with the
 * API server, on its own port of this machine (PORT, which the app's socket URL settings name).
 * It accepts a connection whose query carries a valid access token (token=...), joins the socket to
 * the room it asks for (joinRoom {"room": wschannel}) and sends pushMessage to a member's channel
 * when a performer's message is stored, as the GirlChatData JSON the app reads.
 */
package stubs.apiserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import stubs.apiserver.ApiServer.ApiError;
import stubs.apiserver.Store.Member;
import stubs.apiserver.Store.Message;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

final class ChatSocket {

    static final int PORT = 8090;

    private final SocketIOServer io;

    ChatSocket(Store store) {
        Configuration c = new Configuration();
        c.setHostname("localhost");
        c.setPort(PORT);
        c.getSocketConfig().setReuseAddress(true);
        c.setAuthorizationListener(handshake -> {
            synchronized (store) {
                try {
                    store.auth(handshake.getSingleUrlParam("token"));
                    return true;
                } catch (ApiError e) {
                    return false;
                }
            }
        });
        io = new SocketIOServer(c);
        io.addEventListener("joinRoom", Map.class, (client, data, ack) -> client.joinRoom(String.valueOf(data.get("room"))));
    }

    void start() {
        io.start();
    }

    void stop() {
        io.stop();
    }

    /** pushMessage to the receiver's channel: the message as GirlChatData, with its sender's handle and picture. */
    void push(Message m, Member from) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("body", m.text);
        o.put("mes_kind", m.kind);
        o.put("uid", from.uid);
        o.put("sendtime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Store.ZONE).format(Instant.ofEpochSecond(m.date)));
        o.put("sendtimestamp", m.date);
        o.put("thumnai", from.picname);
        o.put("mesid", m.id);
        o.put("handle", from.handle);
        o.put("is_system", m.system);
        o.put("sys_type", m.systemType);
        o.put("room_sid", m.roomSid);
        io.getRoomOperations(Store.channel(m.to)).sendEvent("pushMessage", o);
    }
}
