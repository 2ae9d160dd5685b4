package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The dialog builder, handing on to the framework's AlertDialog. Texts come from string resources;
 * the text, settings and behaviour arguments that stand beside them, and the last number of each
 * call (which arguments the caller left at their defaults), are always absent in MainActivity's
 * calls.
 */
public final class AlertDialogBuilder {
    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(Context context, Object behavior, int defaults) {
        builder = new AlertDialog.Builder(context);
    }

    public static void title(AlertDialogBuilder dialog, int titleRes, CharSequence title, int defaults) {
        dialog.builder.setTitle(titleRes);
    }

    public static void message(AlertDialogBuilder dialog, int messageRes, CharSequence message, Object settings, int defaults) {
        dialog.builder.setMessage(messageRes);
    }

    /** negative button; click, where given, runs when it is tapped */
    public static void negativeButton(AlertDialogBuilder dialog, int textRes, CharSequence text, Function1<? super AlertDialogBuilder, Unit> click, int defaults) {
        dialog.builder.setNegativeButton(textRes, dialog.listener(click));
    }

    /** positive button; click, where given, runs when it is tapped */
    public static void positiveButton(AlertDialogBuilder dialog, int textRes, CharSequence text, Function1<? super AlertDialogBuilder, Unit> click, int defaults) {
        dialog.builder.setPositiveButton(textRes, dialog.listener(click));
    }

    private DialogInterface.OnClickListener listener(Function1<? super AlertDialogBuilder, Unit> click) {
        return click == null ? null : (shown, which) -> click.invoke(this);
    }

    /** whether back and a touch outside close the dialog */
    public void cancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void show() {
        builder.show();
    }
}
