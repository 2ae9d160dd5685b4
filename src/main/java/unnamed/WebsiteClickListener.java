/*
 * Opens the address in string resource website_url with ACTION_VIEW, so whichever app handles that
 * link, usually a browser, shows it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanredex.container.MainActivity;

/** The website icon: a tap opens the website in a browser. */
public final class WebsiteClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public WebsiteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The address is read on each tap rather than kept in a field.
        String url = activity.getString(com.oppanagames.car.simulator.modyolo.R.string.website_url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
