// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMManager: a client of the IM relay under
// {xinhuar.server}im/ (login, send, inbox, profile). Network runs on background threads; callbacks and
// listeners run on the main thread. While logged in, a thread polls the inbox every 500 ms. Local
// history is kept per user, as the SDK keeps it on the device: in memory and in a file of the app's private
// files (the context given to init), written on each change and read back at the user's first login in a
// process. An online message is handed to the listeners and not kept.
// Errors are only those the relay answers, plus 6012 when it cannot be reached for a login, a send or a
// profile request. While offline push is enabled and the
// system ranks the app's process below foreground (no visible screen), each received text message is also
// handed to the offline push listener (sender nickname, text).
package com.tencent.imsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tencent.qalsdk.service.QalService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    /** one request at a time, so sends reach the relay in order */
    static final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TIM-io");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient http = new OkHttpClient();

    private TIMUserConfig userConfig = new TIMUserConfig();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** identifier of the last login (owner of the local history), and its sig while logged in */
    private String identifier = "";
    private String userSig;
    /** changes on every login, logout and forced offline; a poller stops when it changes */
    private volatile int session;
    /** per user: peer -> local messages, oldest first */
    private final Map<String, Map<String, List<TIMMessage>>> stores = new HashMap<>();
    /** per user: last inbox seq handed to the listeners */
    private final Map<String, Long> lastSeq = new HashMap<>();
    private TIMOfflinePushToken pushToken;
    private TIMOfflinePushSettings pushSettings;
    private TIMOfflinePushListener pushListener;

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        QalService.context = context;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void login(final String id, final String sig, final TIMCallBack cb) {
        io.execute(() -> {
            try {
                post("login", "identifier", id, "usersig", sig);
                onMain(() -> {
                    identifier = id;
                    userSig = sig;
                    stores.computeIfAbsent(id, this::load);
                    final int s = ++session;
                    final long after = lastSeq.containsKey(id) ? lastSeq.get(id) : 0;
                    Thread poller = new Thread(() -> poll(s, id, sig, after), "TIM-inbox");
                    poller.setDaemon(true);
                    poller.start();
                    cb.onSuccess();
                    if (userConfig.connListener != null) userConfig.connListener.onConnected();
                });
            } catch (Exception e) {
                onMain(() -> cb.onError(errorCode(e), e.getMessage()));
            }
        });
    }

    /** the relay keeps no session: logging out stops the polling */
    public void logout(final TIMCallBack cb) {
        session++;
        userSig = null;
        onMain(cb::onSuccess);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (localStore().putIfAbsent(peer, new ArrayList<>()) == null) save();
        return new TIMConversation(type, peer);
    }

    /** stand-in internal (used by ext.message): the logged-in user's conversations, peer -> messages oldest first */
    public Map<String, List<TIMMessage>> localStore() {
        return stores.computeIfAbsent(identifier, k -> new LinkedHashMap<>());
    }

    /** stand-in internal (used by ext.message): writes the logged-in user's local history to the app's files */
    public void save() {
        JSONObject kept = new JSONObject(true);
        for (Map.Entry<String, List<TIMMessage>> c : localStore().entrySet()) {
            JSONArray messages = new JSONArray();
            for (TIMMessage m : c.getValue()) messages.add(m.toRelay());
            kept.put(c.getKey(), messages);
        }
        try {
            Files.write(historyFile(identifier).toPath(), kept.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // kept in memory only
        }
    }

    /** the user's local history as save wrote it; empty when none was written */
    private Map<String, List<TIMMessage>> load(String id) {
        Map<String, List<TIMMessage>> store = new LinkedHashMap<>();
        try {
            JSONObject kept = JSON.parseObject(new String(Files.readAllBytes(historyFile(id).toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
            for (String peer : kept.keySet()) {
                List<TIMMessage> messages = new ArrayList<>();
                for (Object m : kept.getJSONArray(peer)) messages.add(TIMMessage.fromRelay((JSONObject) m, id));
                store.put(peer, messages);
            }
        } catch (IOException e) {
            // nothing written yet
        }
        return store;
    }

    private static File historyFile(String id) {
        return new File(QalService.context.getFilesDir(), "timsdk_" + id + ".json");
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb) {
        pushToken = token;
        onMain(cb::onSuccess);
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        pushSettings = settings;
    }

    /** the listener an offline push notification is handed to */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        pushListener = listener;
    }

    void send(final TIMConversation conv, final TIMMessage msg, final boolean keep, final TIMValueCallBack<TIMMessage> cb) {
        final String id = identifier, sig = userSig == null ? "" : userSig;
        msg.sender = id;
        msg.self = true;
        msg.read = true;
        msg.conversation = conv;
        msg.time = System.currentTimeMillis() / 1000;
        JSONObject body = msg.toRelay();
        body.put("online", !keep);
        final String json = body.toJSONString();
        io.execute(() -> {
            try {
                final long seq = post("send", "identifier", id, "usersig", sig, "to", conv.getPeer(), "msg", json).getLongValue("seq");
                onMain(() -> {
                    msg.seq = seq;
                    if (keep && userConfig.storage) {
                        localStore().computeIfAbsent(conv.getPeer(), k -> new ArrayList<>()).add(msg);
                        save();
                    }
                    cb.onSuccess(msg);
                });
            } catch (Exception e) {
                onMain(() -> cb.onError(errorCode(e), e.getMessage()));
            }
        });
    }

    private void poll(final int s, final String id, String sig, long after) {
        while (session == s) {
            try {
                JSONObject r = post("inbox", "identifier", id, "usersig", sig, "after", String.valueOf(after));
                // a client logged in elsewhere since gets no more messages
                if (r.getBooleanValue("kicked")) {
                    onMain(() -> {
                        if (session != s) return;
                        session++;
                        userSig = null;
                        if (userConfig.statusListener != null) userConfig.statusListener.onForceOffline();
                    });
                    return;
                }
                final JSONArray a = r.getJSONArray("messages");
                if (a != null && !a.isEmpty()) {
                    List<String> unknown = new ArrayList<>();
                    for (int i = 0; i < a.size(); i++) {
                        String from = a.getJSONObject(i).getString("from");
                        if (!TIMFriendshipManager.getInstance().known(from) && !unknown.contains(from)) unknown.add(from);
                    }
                    try {
                        TIMFriendshipManager.getInstance().fetch(unknown);
                    } catch (Exception e) {
                        // sender profiles stay empty
                    }
                    after = a.getJSONObject(a.size() - 1).getLongValue("seq");
                    final long last = after;
                    onMain(() -> deliver(s, id, a, last));
                }
            } catch (Exception e) {
                // relay not reachable or refused: ask again
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(int s, String id, JSONArray a, long last) {
        if (session != s) return;
        List<TIMMessage> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) { // each message is stored as the listeners get it, in order
            TIMMessage m = TIMMessage.fromRelay(a.getJSONObject(i), id);
            if (m.elems.isEmpty()) continue;
            if (userConfig.storage && !a.getJSONObject(i).getBooleanValue("online")) localStore().computeIfAbsent(m.conversation.getPeer(), k -> new ArrayList<>()).add(m);
            list.add(m);
            for (TIMMessageListener l : listeners) {
                if (l.onNewMessages(Collections.singletonList(m))) break;
            }
        }
        lastSeq.put(id, last);
        if (list.isEmpty()) return;
        save(); // once a batch
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (pushListener == null || pushSettings == null || !pushSettings.enabled
                || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return;
        for (TIMMessage m : list) {
            StringBuilder text = new StringBuilder();
            for (TIMElem e : m.elems) {
                if (e instanceof TIMTextElem) text.append(((TIMTextElem) e).getText());
            }
            if (!m.self && text.length() > 0) {
                pushListener.handleNotification(new TIMOfflinePushNotification(m.getSenderProfile().getNickName(), text.toString()));
            }
        }
    }

    /** POST {xinhuar.server}im/{path}, form-encoded; a non-zero code in the answer is thrown as RelayError */
    static JSONObject post(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder()
                .url(System.getProperty("xinhuar.server", "http://127.0.0.1:8765/") + "im/" + path)
                .post(body.build()).build();
        try (Response response = http.newCall(request).execute()) {
            JSONObject o = JSON.parseObject(response.body().string());
            if (o == null) throw new IOException("im/" + path + ": HTTP " + response.code());
            if (o.getIntValue("code") != 0) throw new RelayError(o.getIntValue("code"), o.getString("msg"));
            return o;
        }
    }

    /** runs r on the main thread, after the current call */
    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static int errorCode(Exception e) {
        return e instanceof RelayError ? ((RelayError) e).code : 6012;
    }

    static class RelayError extends IOException {
        final int code;

        RelayError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
