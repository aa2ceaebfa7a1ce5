/*
 * Shows one history record that HistoryActivity passes in through the extras g_type, g_contents,
 * g_gps and g_uniqtime. Tapping the location row opens a Google Maps search for the stored gps
 * text. For records whose type is URL, tapping the info row opens ResultActivity with the contents
 * and GUBUN set to HISTORY. Both the on-screen back button and the hardware back key just finish
 * this screen.
 */
package zaltetec.cknb.com.zaltetec.history;

import Cknb.HiddenTag.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltetec.cknb.com.zaltetec.ResultActivity;
import zaltetec.cknb.com.zaltetec.util.CameraUtils;

/**
 * The extras are read once in onCreate and kept in fields, so the click handlers set up later can
 * use them.
 */
public class HistoryDetailActivity  extends Activity {
    private LinearLayout infoLayout;
    private LinearLayout locationLayout;
    private LinearLayout backButton;
    private TextView infoText;
    private TextView locationText;
    private TextView dateText;


    private String uniqueTime;
    private String contents;
    private String gps;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        infoLayout = findViewById(R.id.text_info_event);
        locationLayout = findViewById(R.id.text_location_event);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();//닫기
            }
        });

        infoText = findViewById(R.id.text_info);
        locationText = findViewById(R.id.text_location);
        dateText = findViewById(R.id.text_date);




        Intent intent = getIntent();
        type = intent.getStringExtra("g_type");
        contents = intent.getStringExtra("g_contents");
        gps = intent.getStringExtra("g_gps");
        uniqueTime = intent.getStringExtra("g_uniqtime");
        infoText.setText(contents);
        locationText.setText(gps);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gps text is concatenated straight into the q parameter, so the map search
                // uses whatever format the record was saved in.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + gps));
                startActivity(intent);
            }
        });
        dateText.setText(CameraUtils.getInstance().formatTimestamp(uniqueTime));
        // The match is exact and case-sensitive. Records of any other type show their contents
        // with no click action.
        if(type.equals("URL")) {
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The GUBUN value HISTORY tells ResultActivity that this launch comes from a
                    // history record and not from a fresh result.
                    Intent intent = new Intent(HistoryDetailActivity.this, ResultActivity.class);
                    intent.putExtra("RESULT", contents);
                    intent.putExtra("GUBUN", "HISTORY");
                    startActivity(intent);
                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the list screen, back here only finishes, which returns to the history screen
            // underneath.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
