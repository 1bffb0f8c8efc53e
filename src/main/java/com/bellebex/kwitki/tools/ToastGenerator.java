/*
 * Shows a short toast centred on screen for one of four integer codes, choosing the message string
 * resource by code. A code of -1 selects the null-response message, 6 the timeout message, 5 the
 * server-with-errors message and 4 the server-error message. Any other code shows nothing. Every
 * toast uses Gravity.CENTER with a 20 pixel vertical offset.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;

public class ToastGenerator {

    public static void showToastWithErrorId (Context context, int errorId){
        
        switch (errorId) {

        case -1:
           
            // Cases -1 and 6 pass the resource id straight to makeText, while cases 5 and 4
            // resolve the string first; the shown text is the same.
            Toast toast3 = Toast.makeText(context,
                    R.string.kwitki_response_null_from_server,
                    Toast.LENGTH_SHORT);
            toast3.setGravity(Gravity.CENTER, 0, 20);
            toast3.show();
            break;
        case 6:
            
            Toast toast4 = Toast.makeText(context,
                    R.string.kwitki_custom_httpclient_error_timeout,
                    Toast.LENGTH_SHORT);
            toast4.setGravity(Gravity.CENTER, 0, 20);
            toast4.show();
            break;            
        case 5:
          
            Toast toast = Toast.makeText(context,
                    context.getString(R.string.kwitki_response_from_server_with_errors),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 20);
            toast.show();
            break;            
        case 4:
            Toast toast2 = Toast
                    .makeText(
                            context,
                            context.getString(R.string.kwitki_response_from_server_error_message),
                            Toast.LENGTH_SHORT);
            toast2.setGravity(Gravity.CENTER, 0, 20);
            toast2.show();
            break;
        }
    }
    
}
