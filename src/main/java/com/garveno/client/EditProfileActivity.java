/*
 * Hosts the business-profile edit form by placing EditBusinessProfileFragment in the fragment
 * container, and reports the outcome of a save that arrives as an EventBus event. The activity
 * stays registered on the default bus for its whole life. An EntityInfoRequest event shows an
 * error toast; an EntityInfoAction event shows a saved toast and leaves the screen as the back key
 * would.
 */
package com.garveno.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.garveno.client.utils.ToastUtils;

import app.action.EntityInfoAction;
import app.action.EntityInfoRequest;

import android.support.v4.graphics.drawable.DrawableCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditProfileActivity
        extends AppCompatActivity
{
    /**
     * Hands results straight to the base class, which can route them on to the hosted fragment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        Drawable upArrow = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_action_navigation_arrow_back));
        DrawableCompat.setTint(upArrow.mutate(), getResources().getColor(R.color.black_heavy));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (!EditProfileActivity.this.isFinishing()) {
                    EditProfileActivity.this.onBackPressed();
                }
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_heavy));
        toolbar.setTitle(getString(R.string.edit_buisness));
        // Subscribed from here until the unregister call in onDestroy, so events posted while the screen
        // exists reach the handlers below.
        EventBus.getDefault().register(this);
        // Replace rather than add: on recreation the restored fragment is swapped for a fresh one,
        // not stacked with a second copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new EditBusinessProfileFragment()).commit();
    }

    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the main thread because it shows a toast; any EntityInfoRequest posted while
     * registered, from any sender, is treated as a failed save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEntityFailure(EntityInfoRequest request)
    {
        ToastUtils.showToastFromResource(this, R.string.error_saving_entity, Toast.LENGTH_SHORT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEntitySuccess(EntityInfoAction action)
    {
        ToastUtils.showToastFromResource(this, R.string.update_entity_saved, Toast.LENGTH_SHORT);
        // Leaves the form after a successful save, just as the toolbar's back arrow does.
        onBackPressed();
    }
}
