/*
 * Shows the contact screen, where tapping the number text opens a chat link built from it and the
 * back icon closes the screen.
 */
package com.calrodor.easylife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ContactUsActivity extends AppCompatActivity {

    private ImageView back;
    private TextView toolbar_title,whatsappno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contact_us);

        toolbar_title = findViewById(R.id.toolbar_title);
        whatsappno = findViewById(R.id.whatsappno);
        back = findViewById(R.id.back);
        toolbar_title.setText(getResources().getString(R.string.contactus));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        whatsappno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's displayed text goes into the phone parameter as is, so that text must
                // hold the number in the form the chat service accepts. ACTION_VIEW lets the
                // system pick which installed app opens the link.
                String url = "https://api.whatsapp.com/send?phone=" + whatsappno.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

    }
}
