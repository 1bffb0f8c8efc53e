/*
 * Relays broadcast extras to a registered callback together with a status layout and its text
 * view. The constructor looks up a progress bar and a text view inside the given layout. onReceive
 * reads four extras and hands them, with the layout and text view, to the callback set through
 * setOnReceiveCallback. Broadcasts that arrive while the device is offline, or before a callback
 * is set, are dropped.
 */
package com.bellebex.kwitki.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.kwitki.R;

public class MyServiceBroadcastReceiver extends BroadcastReceiver {

    MyServiceBroadcast serviceBroadcastListener;
    LinearLayout updatelayout;
    TextView txt;
    ProgressBar progres;

    /**
     * The layout should contain the progressUpload and txttextUpload views; if it does not,
     * findViewById leaves those fields null.
     */
    public MyServiceBroadcastReceiver(LinearLayout updatelayout) {
        this.updatelayout = updatelayout;
        progres = (ProgressBar) updatelayout.findViewById(R.id.progressUpload);
        txt = (TextView) updatelayout.findViewById(R.id.txttextUpload);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Tools.isDeviceOnline(context)) {

            // Missing extras default to -1 for both ids and null for both paths; the "value" extra
            // is passed as undone_id and "undone_remove" as upload_id.
            long id = intent.getLongExtra("value", -1);
            long upload_id = intent.getLongExtra("undone_remove", -1);
            String filePath = intent.getStringExtra("file_path");
            String thumbFilePath = intent.getStringExtra("file_thumb_path");
            if (serviceBroadcastListener != null)
                serviceBroadcastListener.setOnReceiveFromBroadcastReceiver(
                        updatelayout, txt, id, upload_id, filePath,
                        thumbFilePath);
        }
    }

    public void setOnReceiveCallback(MyServiceBroadcast object) {
        serviceBroadcastListener = object;
    }

    public interface MyServiceBroadcast {
        void setOnReceiveFromBroadcastReceiver(LinearLayout updateScanedDocument,
                TextView txtStatusProcess, long undone_id, long upload_id,
                String passed_file_path, String file_thumb_path);
    }

}
