package unnamed;

import com.lanredex.container.MainActivity;

/** On the UI thread: the install button's label shows the label and the percentage done. */
public final class ProgressRunnable implements Runnable {
    private final MainActivity activity;
    private final String label;
    private final int percentage;

    public ProgressRunnable(MainActivity activity, String label, int percentage) {
        this.activity = activity;
        this.label = label;
        this.percentage = percentage;
    }

    @Override
    public void run() {
        activity.views.installAppText.setText(label + " " + percentage + "%");
    }
}
