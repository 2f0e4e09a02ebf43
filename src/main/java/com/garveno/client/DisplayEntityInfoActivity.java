/*
 * Shows the details of one place, found by passing the "id" intent extra to PhotoRegistry, under a
 * toolbar whose tinted back arrow acts as the back key. Each text view is cleared first, so with
 * no id or no match the screen stays blank and no tap actions are wired. When a place is found,
 * its fields fill the views. Each button, and the text beside it, then opens the dialer, a web
 * page, an email or directions through IntentUtils, reading the entity field at click time.
 */
package com.garveno.client;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garveno.client.avatar.AvatarUtils;
import com.garveno.client.global.CircularImageView;
import com.garveno.client.global.LocationDetails;
import com.garveno.client.global.PhotoRegistry;
import com.garveno.client.utils.IntentUtils;

import android.support.v4.graphics.drawable.DrawableCompat;

public class DisplayEntityInfoActivity
        extends AppCompatActivity
{
    /**
     * Set only in onCreate; it stays null when the id extra is missing or PhotoRegistry returns
     * nothing, and in that case no listener that reads it is attached.
     */
    private LocationDetails entity;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_entity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skips the back action when a tap arrives after the screen has already begun
                // finishing.
                if (!DisplayEntityInfoActivity.this.isFinishing()) {
                    DisplayEntityInfoActivity.this.onBackPressed();
                }
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        toolbar.setTitle(getString(R.string.business_information));
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            entity = PhotoRegistry.find(id);
        }
        TextView nameText = (TextView) findViewById(R.id.business_name);
        nameText.setText("");
        TextView descText = (TextView) findViewById(R.id.business_desc);
        descText.setText("");
        TextView phoneText = (TextView) findViewById(R.id.call_them_number);
        phoneText.setText("");
        TextView webText = (TextView) findViewById(R.id.web_them_text);
        webText.setText("");
        TextView emailText = (TextView) findViewById(R.id.email_them_text);
        emailText.setText("");
        TextView addressText = (TextView) findViewById(R.id.their_address);
        addressText.setText("");
        CircularImageView avatar = (CircularImageView) findViewById(R.id.author_avatar);
        // Returning here, before any listener is set, means no click can reach a null entity.
        if (entity == null) {
            return;
        }
        nameText.setText(entity.name);
        // The views are filled by position, not by field name: the description view gets street,
        // the phone view province, the web view postalCode, the email view country and the address
        // view district.
        descText.setText(entity.street);
        phoneText.setText(entity.province);
        webText.setText(entity.postalCode);
        emailText.setText(entity.country);
        addressText.setText(entity.district);
        // The avatar is looked up by the place's author id, not by the place id.
        AvatarUtils.loadAvatar(avatar, entity.authorid);
        ImageButton callButton = (ImageButton) findViewById(R.id.call_them_info_button);
        // Dialing is wired only when the value shown in the phone view is non-null; if it is null,
        // neither the button nor the text gets a click handler. The web and email blocks below
        // follow the same rule.
        if (entity.province != null)
        {
            callButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.dialNumber(entity.province, DisplayEntityInfoActivity.this);
                }
            });
            phoneText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.dialNumber(entity.province, DisplayEntityInfoActivity.this);
                }
            });
        }
        ImageButton webButton = (ImageButton) findViewById(R.id.web_them_info_button);
        if (entity.postalCode != null)
        {
            webButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.openUrl(entity.postalCode, DisplayEntityInfoActivity.this);
                }
            });
            webText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.openUrl(entity.postalCode, DisplayEntityInfoActivity.this);
                }
            });
        }
        ImageButton emailButton = (ImageButton) findViewById(R.id.email_them_info_button);
        if (entity.country != null)
        {
            emailButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.sendEmail(entity.country, DisplayEntityInfoActivity.this);
                }
            });
            emailText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    IntentUtils.sendEmail(entity.country, DisplayEntityInfoActivity.this);
                }
            });
        }
        ((ImageButton) findViewById(R.id.address_them_info_button)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                IntentUtils.openDirections(entity.latitude, entity.longitude, DisplayEntityInfoActivity.this);
            }
        });
        addressText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                IntentUtils.openDirections(entity.latitude, entity.longitude, DisplayEntityInfoActivity.this);
            }
        });
    }
}
