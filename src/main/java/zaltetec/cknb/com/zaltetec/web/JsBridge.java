/*
 * Exposes methods to JavaScript that act on the ResultActivity passed to the constructor: dialing
 * a number, saving the current scan to the local history database with an image loaded from a URL,
 * and choosing an SMS template. Glide loading and dialog display are posted through runOnUiThread.
 * The saved record takes its gps, type and contents from the activity's fields, not from the
 * script's arguments.
 */
package zaltetec.cknb.com.zaltetec.web;

import Cknb.HiddenTag.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import zaltetec.cknb.com.zaltetec.ResultActivity;
import zaltetec.cknb.com.zaltetec.data.HistoryDbHelper;
import zaltetec.cknb.com.zaltetec.data.HistoryRecord;
import zaltetec.cknb.com.zaltetec.util.BitmapUtils;

public class JsBridge {
    ResultActivity activity;


    public JsBridge(ResultActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        // The number is prefixed with "tel:" as given, without any checking, and handed to the
        // activity.
        activity.dialPhone("tel:" + phone);
    }

    /**
     * Marks the activity as saved, and uses the launcher icon when no bitmap arrived. The save
     * time is epoch milliseconds as a string. createTable runs before every insert, and the
     * database is closed after the insert.
     */
    private void saveRecord(Bitmap icon) {
        activity.saved = true;
        HistoryRecord record = new HistoryRecord();
        record.image = icon;
        if (record.image == null) {
            record.image = BitmapUtils.fromDrawable(activity.getResources().getDrawable(R.mipmap.ic_launcher));
        }
        record.saveTime = Long.toString(System.currentTimeMillis());
        record.saveGps = activity.gps;
        record.contentsType = activity.contentsType;
        record.saveContents = activity.contents;

        SQLiteDatabase db = HistoryDbHelper.getInstance(activity).getWritableDatabase();
        HistoryDbHelper.createTable(db);
        HistoryDbHelper.insertRecord(db, record);
        db.close();
    }

    @JavascriptInterface
    public void saveMobileDB(String contents, final String url) {
        // A pending image request on the activity makes this call do nothing.
        if (activity.imageRequest != null) {
            return;
        }
        // A null URL, or one containing the given fragment, closes the result screen without
        // saving anything.
        if (url == null || url.contains("partner.example")) {
            activity.closeResult();
            return;
        }

        // Load the image as a bitmap, then store the scan in the history database
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Glide loads the image asynchronously, and the record is written only in
                    // onResourceReady, so a failed load saves nothing.
                    Glide.with(activity).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap icon, GlideAnimation<? super Bitmap> animation) {
                            saveRecord(icon);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while posting the task are caught here; errors inside the
            // Glide load are not.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sendSms(final String phone) {
        // Choice 0 opens the messaging app with no body; choices 1 and 2 add their preset text as
        // sms_body.
        final String sms_type[] = {"0. 직접입력", "1. 경비실에 맡겼습니다.", "2. 30분 후 배달예정입니다."};
        AlertDialog.Builder dialog;
        // The dialog theme depends on the platform version: a light alert theme on M and above,
        // the dark device theme from ICE_CREAM_SANDWICH, and the default below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            } else {
                dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            }
        } else {
            dialog = new AlertDialog.Builder(activity);
        }
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(activity.getString(R.string.send_type));
        // Item 0 starts checked. Tapping any item dismisses the dialog at once and opens an
        // ACTION_SENDTO intent to "smsto:" plus the phone number.
        dialog.setSingleChoiceItems(sms_type, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri smsUri = Uri.parse("smsto:" + phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                if (which == 1) {
                    intent.putExtra("sms_body", "경비실에 맡겼습니다.");
                } else if (which == 2) {
                    intent.putExtra("sms_body", "30분 후 배달예정입니다.");
                }
                dialog.dismiss();

                activity.startActivity(intent);
            }
        });

        // Bridge calls come on a background thread; the dialog must be shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
