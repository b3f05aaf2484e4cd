// Stand-in for the Facebook, Twitter and Google+ sign-in SDKs (they need the providers' apps and
// servers): in place of the provider's sign-in page it asks for the account the user signs in as
// (email, name) and hands it back with an id made from the email.
package standin.signin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SocialSignIn {

    public interface Callback {
        void onSignedIn(String id, String name, String email);
    }

    public static void signIn(Context context, String provider, final Callback callback) {
        final EditText email = new EditText(context);
        email.setId(android.R.id.text1);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(context);
        name.setId(android.R.id.text2);
        name.setHint("Name");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(name);
        new AlertDialog.Builder(context)
                .setTitle("Sign in with " + provider)
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mail = email.getText().toString().trim();
                        String shown = name.getText().toString().trim();
                        if (!mail.isEmpty()) {
                            callback.onSignedIn(String.valueOf(mail.toLowerCase().hashCode() & 0x7fffffff),
                                    shown.isEmpty() ? mail.split("@")[0] : shown, mail);
                        }
                    }
                })
                .show();
    }
}
