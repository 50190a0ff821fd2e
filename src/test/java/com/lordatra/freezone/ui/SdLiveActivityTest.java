package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.ui.chat.ChatFragment;
import com.lordatra.reachall.Device;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SdLiveActivityTest {

    @Before
    public void setUp() {
        Device.start();
    }

    private static SdLiveActivity live(String deviceId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdLiveActivity.class)
                .putExtra("channelId", "class-7").putExtra("liveCount", "12 watching");
        SdLiveActivity activity = Robolectric.buildActivity(SdLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView messages(SdLiveActivity activity) {
        RecyclerView list = activity.findViewById(R.id.reyclerview_message_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void send(SdLiveActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edittext_chatbox)).setText(text);
        activity.findViewById(R.id.button_chatbox_send).performClick();
    }

    @Test
    public void theLivePageShowsItsCountThePageAndTheChat() {
        SdLiveActivity activity = live("a1b2c3d4e5f6a7b8");
        assertEquals("12 watching", ((TextView) activity.findViewById(R.id.live_count)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment) instanceof LordatraWebFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.chat_frgment) instanceof ChatFragment);
    }

    @Test
    public void twoMembersOfAChannelSeeEachOthersMessagesButNotTheirOwnEcho() throws InterruptedException {
        SdLiveActivity first = live("a1b2c3d4e5f6a7b8");
        SdLiveActivity second = live("b2c3d4e5f6a7b8c9");
        Thread.sleep(1500);

        send(first, "");
        send(first, "hello class");
        assertEquals(1, messages(first).getAdapter().getItemCount());
        assertTrue(Device.idleUntil(() -> messages(second).getAdapter().getItemCount() == 1));
        RecyclerView received = messages(second);
        assertEquals("hello class", ((TextView) received.getChildAt(0).findViewById(R.id.chat_message)).getText().toString());
        assertTrue(((TextView) received.getChildAt(0).findViewById(R.id.name_time)).getText().toString().contains(" • "));

        send(second, "hi");
        assertTrue(Device.idleUntil(() -> messages(first).getAdapter().getItemCount() == 2));
        Device.idleUntil(() -> false);
        assertEquals(2, messages(second).getAdapter().getItemCount());
    }

    @Test
    public void aSenderNameWithExtraSpacesGivesItsInitials() throws Exception {
        SdLiveActivity activity = live("a1b2c3d4e5f6a7b8");
        Thread.sleep(1500);
        WebSocket other = new WebSocketFactory().createSocket(System.getProperty("freezone.chat.url")).connect();
        other.sendText(new JSONObject().put("action", "sendMessage").put("channelId", "class-7")
                .put("name", " Ann  Lee").put("userId", "c3d4e5f6a7b8c9d0").put("content", "hi").toString());
        assertTrue(Device.idleUntil(() -> messages(activity).getAdapter().getItemCount() == 1));
        assertEquals("AL", ((TextView) messages(activity).getChildAt(0).findViewById(R.id.profile)).getText().toString());
        other.disconnect();
    }

    @Test
    public void aMessageTheChatCannotTakeStaysInTheInput() throws Exception {
        String chat = System.getProperty("freezone.chat.url");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("freezone.chat.url", "ws://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            SdLiveActivity activity = live("a1b2c3d4e5f6a7b8");
            send(activity, "hello class");
            assertEquals(0, messages(activity).getAdapter().getItemCount());
            assertEquals("hello class", ((EditText) activity.findViewById(R.id.edittext_chatbox)).getText().toString());
        } finally {
            System.setProperty("freezone.chat.url", chat);
        }
    }
}
