/*
 * Demo screen that exercises the QtJNI UDP gateway and posts one test notification. On creation it
 * registers a listener that shows each received control packet as text. It also wires the start,
 * stop and send buttons to gateway calls. Finally it creates a notification channel and posts a
 * notification that opens MainActivity when tapped.
 */
package com.gartanex.qtconnect.ui.demo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.main.MainActivity;

import java.io.IOException;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import qtjni.QtJNI;

public class TestActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        final View startButton = findViewById(R.id.startButton);
        final TextView receiveText = findViewById(R.id.receivetext);
        // post queues the setText on the TextView's UI thread, so the callback may run on any
        // thread; the packet bytes are decoded with the platform default charset.
        QtJNI.ListenForControlPacket((java.util.function.Consumer<byte[]>) packet ->
                receiveText.post(() -> receiveText.setText(new String(packet))));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The gateway listens on port 4444, while the send button targets port 4445;
                    // an IOException is only logged, and the screen stays usable.
                    QtJNI.StartUdpGateway(4444);
                    Log.e("QTJNI", "UDP Gateway Started");
                } catch (IOException e) {
                    Log.e("QTJNI", "Exception while starting UDP gateway", e);
                }
            }
        });
        findViewById(R.id.stopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QtJNI.ShutdownUdpGateway();
                Log.e("QTJNI", "UDPGateway Shutdown");
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = ((EditText) findViewById(R.id.sendText)).getText().toString();
                String ip = ((EditText) findViewById(R.id.sendIP)).getText().toString();
                try {
                    // The message is encoded with the platform default charset, and the IP text is
                    // passed exactly as typed.
                    QtJNI.SendRawPacket(ip, 4445, message.getBytes());
                } catch (IOException e) {
                    Log.e("QTJNI", "Exception occured while sending packet", e);
                }

            }
        });

        // Create a notification channel
        NotificationChannel channel = new NotificationChannel("qtconnect_message1","ABC", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("QTC");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,null);
        // The pattern alternates wait and vibrate times in milliseconds: a 100 ms wait, then 200
        // ms vibrating, a 300 ms wait, then 400 ms vibrating, and so on.
        channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Setup the pending intent
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE keeps holders of the PendingIntent from altering the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "qtconnect_message1");
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setContentTitle("GCM Notification");
        notification.setAutoCancel(true);
        notification.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("THI");
        // Link the style and the builder to each other
        notification.setStyle(bigTextStyle);
        notification.setChannelId("qtconnect_message1");
        notification.setContentText("THI");
        notification.setContentIntent(pendingIntent);

        // The channel is registered before notify, because on platforms with channels a
        // notification posted to an unregistered channel id is not shown; the fixed id 11 means a
        // later post replaces this one.
        notificationManager.createNotificationChannel(channel);

        // Show the notification
        notificationManager.notify(11, notification.build());
    }
}
