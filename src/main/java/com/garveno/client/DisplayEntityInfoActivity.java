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
    private LocationDetails entity;

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.display_entity_info);
        Toolbar localToolbar = (Toolbar) findViewById(R.id.toolbar_title);
        Drawable localDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(localDrawable.mutate(), getResources().getColor(R.color.black_heavy));
        localToolbar.setNavigationIcon(localDrawable);
        localToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                // Skipped while finishing, so repeated taps do not call onBackPressed again.
                if (!DisplayEntityInfoActivity.this.isFinishing()) {
                    DisplayEntityInfoActivity.this.onBackPressed();
                }
            }
        });
        localToolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        localToolbar.setTitle(getString(R.string.business_information));
        // Without an "id" extra, or when find returns null, entity stays null.
        String localId = getIntent().getStringExtra("id");
        if (localId != null) {
            this.entity = PhotoRegistry.find(localId);
        }
        TextView localTextView = (TextView) findViewById(R.id.business_name);
        // Fields are blanked before the null check so they stay empty when no entity is found.
        localTextView.setText("");
        Object localObject1 = (TextView) findViewById(R.id.business_desc);
        ((TextView) localObject1).setText("");
        Object localObject2 = (TextView) findViewById(R.id.call_them_number);
        ((TextView) localObject2).setText("");
        Object localObject3 = (TextView) findViewById(R.id.web_them_text);
        ((TextView) localObject3).setText("");
        Object localObject4 = (TextView) findViewById(R.id.email_them_text);
        ((TextView) localObject4).setText("");
        Object localObject5 = (TextView) findViewById(R.id.their_address);
        ((TextView) localObject5).setText("");
        CircularImageView localCircularImageView = (CircularImageView) findViewById(R.id.author_avatar);
        // Returning here also leaves every button without a listener.
        if (this.entity == null) {
            return;
        }
        // Fields are used as shown: province is the call number, postalCode the web address,
        // country the email and district the address text.
        localTextView.setText(this.entity.name);
        ((TextView) localObject1).setText(this.entity.street);
        ((TextView) localObject2).setText(this.entity.province);
        ((TextView) localObject3).setText(this.entity.postalCode);
        ((TextView) localObject4).setText(this.entity.country);
        ((TextView) localObject5).setText(this.entity.district);
        AvatarUtils.loadAvatar(localCircularImageView, this.entity.authorid);
        // localObject1 now holds a button; its TextView was already filled above.
        localObject1 = (ImageButton) findViewById(R.id.call_them_info_button);
        final DisplayEntityInfoActivity localDisplayEntityInfoActivity = this;
        // Call actions are attached only when province is non-null. The web and email blocks below
        // apply the same rule to postalCode and country.
        if (this.entity.province != null)
        {
            ((ImageButton) localObject1).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    // entity is read at click time, not when the listener is created.
                    IntentUtils.dialNumber(DisplayEntityInfoActivity.this.entity.province, localDisplayEntityInfoActivity);
                }
            });
            ((TextView) localObject2).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    IntentUtils.dialNumber(DisplayEntityInfoActivity.this.entity.province, localDisplayEntityInfoActivity);
                }
            });
        }
        localObject1 = (ImageButton) findViewById(R.id.web_them_info_button);
        if (this.entity.postalCode != null)
        {
            ((ImageButton) localObject1).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    IntentUtils.openUrl(DisplayEntityInfoActivity.this.entity.postalCode, localDisplayEntityInfoActivity);
                }
            });
            ((TextView) localObject3).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    IntentUtils.openUrl(DisplayEntityInfoActivity.this.entity.postalCode, localDisplayEntityInfoActivity);
                }
            });
        }
        localObject1 = (ImageButton) findViewById(R.id.email_them_info_button);
        if (this.entity.country != null)
        {
            ((ImageButton) localObject1).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    IntentUtils.sendEmail(DisplayEntityInfoActivity.this.entity.country, localDisplayEntityInfoActivity);
                }
            });
            ((TextView) localObject4).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View paramAnonymousView)
                {
                    IntentUtils.sendEmail(DisplayEntityInfoActivity.this.entity.country, localDisplayEntityInfoActivity);
                }
            });
        }
        ((ImageButton) findViewById(R.id.address_them_info_button)).setOnClickListener(new View.OnClickListener()
        {
            // Unlike the other actions, directions are wired without a null check and use latitude
            // and longitude.
            public void onClick(View paramAnonymousView)
            {
                IntentUtils.openDirections(DisplayEntityInfoActivity.this.entity.latitude, DisplayEntityInfoActivity.this.entity.longitude, localDisplayEntityInfoActivity);
            }
        });
        ((TextView) localObject5).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                IntentUtils.openDirections(DisplayEntityInfoActivity.this.entity.latitude, DisplayEntityInfoActivity.this.entity.longitude, localDisplayEntityInfoActivity);
            }
        });
    }
}
