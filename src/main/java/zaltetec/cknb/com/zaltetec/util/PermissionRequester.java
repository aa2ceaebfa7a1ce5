/*
 * Explains why permissions are needed, then asks for them. The constructor builds a ConfirmDialog
 * with only an OK button; showDialog shows it, and tapping OK dismisses it and, if camera, fine
 * location or phone state is not granted, requests all three from the Activity. context must
 * therefore be an Activity, and checkSelfPermission and requestPermissions need API 23 or later.
 */
package zaltetec.cknb.com.zaltetec.util;

import Cknb.HiddenTag.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

public class PermissionRequester {

    Context context;
    ConfirmDialog dialog;
    String title = "";
    String message = "";

    /**
     * The Activity gets this code back in onRequestPermissionsResult to match the answer to this
     * request.
     */
    final int requestCode = 123456;

    public PermissionRequester(Context context) {
        this.context = context;
        buildDialog();
    }

    /**
     * The message is please_allow_permission, a space, then important_permission.
     */
    void buildDialog() {
        title = context.getString(R.string.permission);
        message = context.getString(R.string.please_allow_permission);
        message += (" " + context.getString(R.string.important_permission));

        // Passing null as the cancel listener keeps ConfirmDialog from showing its cancel button.
        dialog = new ConfirmDialog(context, message, context.getString(R.string.ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;
                // All three are requested together even if only one is missing; already granted
                // ones are not asked again by the system.
                if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ((Activity) context).requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                    }, requestCode);
                }
                dialog = null;
            }
        }, null);
    }

    /**
     * OK sets dialog to null, so a second call throws NullPointerException, which the catch
     * absorbs; the dialog therefore appears at most once per requester.
     */
    public void showDialog() {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
    }
}
